package com.norberel.eat.store.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.f.b.g;
import com.norberel.common.log.Logger;

public final class OptimizeImageView$1 extends g {
    final OptimizeImageView val$view;
    final OptimizeImageView.BitmapCallback val$callback;

    public OptimizeImageView$1(OptimizeImageView view, OptimizeImageView.BitmapCallback bitmapCallback) {
        this.val$view = view;
        this.val$callback = bitmapCallback;
    }

    @Override
    public final void a(Object resource, c_2 glideAnimation) {
        Logger.info("EatImageView", " Glide load into onResourceReady " + ((Bitmap) resource) + "," + glideAnimation);
        if (this.val$callback != null) {
            this.val$callback.onBitmapLoaded((Bitmap) resource);
        }
    }
}
