/*
 * Glide target that receives a decoded resource, logs it under the tag EatImageView and passes it
 * on as a Bitmap to the BitmapCallback when one was given. With a null callback the bitmap is only
 * logged.
 */
package com.norberel.eat.store.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norberel.common.log.Logger;

public final class BitmapCallbackTarget extends SimpleTarget {
    final OptimizeImageView view;
    final OptimizeImageView.BitmapCallback callback;

    public BitmapCallbackTarget(OptimizeImageView view, OptimizeImageView.BitmapCallback bitmapCallback) {
        this.view = view;
        this.callback = bitmapCallback;
    }

    @Override
    public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        // The Bitmap cast requires the load to have been requested as a bitmap.
        Logger.info("EatImageView", " Glide load into onResourceReady " + ((Bitmap) resource) + "," + glideAnimation);
        if (this.callback != null) {
            this.callback.onBitmapLoaded((Bitmap) resource);
        }
    }
}
