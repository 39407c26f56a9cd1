package com.norberel.eat.store.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norberel.common.log.Logger;

public final class OptimizeImageView$1 extends SimpleTarget {
    final OptimizeImageView val$view;
    final OptimizeImageView.BitmapCallback val$callback;

    public OptimizeImageView$1(OptimizeImageView view, OptimizeImageView.BitmapCallback bitmapCallback) {
        this.val$view = view;
        this.val$callback = bitmapCallback;
    }

    @Override
    public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        Logger.info("EatImageView", " Glide load into onResourceReady " + ((Bitmap) resource) + "," + glideAnimation);
        if (this.val$callback != null) {
            this.val$callback.onBitmapLoaded((Bitmap) resource);
        }
    }
}
