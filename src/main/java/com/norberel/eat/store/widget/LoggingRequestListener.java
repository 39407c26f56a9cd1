/*
 * Glide request listener that logs successes and failures under the EatImageView tag without ever
 * consuming the event, so Glide's normal handling always follows.
 */
package com.norberel.eat.store.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norberel.common.log.Logger;

public final class LoggingRequestListener implements RequestListener {
    final OptimizeImageView view;

    public LoggingRequestListener(OptimizeImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onResourceReady(Object bitmap, Object s, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        Logger.info("EatImageView", " Glide load onResourceReady " + ((Bitmap) bitmap) + "," + ((String) s) + "," + target + "," + isFromMemoryCache + "," + isFirstResource);
        // Returning false leaves Glide to set the resource on the target as usual.
        return false;
    }

    @Override
    public final boolean onException(Exception e, Object s, Target target, boolean isFirstResource) {
        Logger.info("EatImageView", " Glide load onException " + e + "," + ((String) s) + "," + target + "," + isFirstResource);
        // Returning false lets Glide go on with its usual failure handling, such as showing an
        // error drawable.
        return false;
    }
}
