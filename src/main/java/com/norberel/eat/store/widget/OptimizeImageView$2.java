package com.norberel.eat.store.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.f.f;
import com.norberel.common.log.Logger;

public final class OptimizeImageView$2 implements f {
    final OptimizeImageView val$view;

    public OptimizeImageView$2(OptimizeImageView view) {
        this.val$view = view;
    }

    @Override
    public final boolean a(Object bitmap, Object s, j target, boolean isFromMemoryCache, boolean isFirstResource) {
        Logger.info("EatImageView", " Glide load onResourceReady " + ((Bitmap) bitmap) + "," + ((String) s) + "," + target + "," + isFromMemoryCache + "," + isFirstResource);
        return false;
    }

    @Override
    public final boolean a(Exception e, Object s, j target, boolean isFirstResource) {
        Logger.info("EatImageView", " Glide load onException " + e + "," + ((String) s) + "," + target + "," + isFirstResource);
        return false;
    }
}
