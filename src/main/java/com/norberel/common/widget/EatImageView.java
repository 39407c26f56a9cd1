/*
 * Routes every way of setting an image, including the inherited setImageResource and setImageURI,
 * through a Glide request from getRM, so loads are asynchronous and pass through Glide's caches.
 * Each request caches source data on disk. The variants differ in crop, cross-fade, placeholder
 * and error drawables, and displayRoundedImage adds a corner-rounding transformation.
 * setOriginalImageResource is the one path that sets the drawable directly.
 */
package com.norberel.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norberel.common.log.Logger;
import com.norberel.common.util.BitmapUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;

public class EatImageView extends AppCompatImageView {

    public EatImageView(Context context) {
        super(context);
    }

    public EatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bypasses the Glide override below by calling the platform setImageResource.
     */
    public void setOriginalImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageResource(int resId) {
        getRM().load(resId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .fitCenter()
                .into(this);

    }

    public void setImageUrl(String url) {
        Logger.verbose("EatImageView", "[ ImgUrl ] : " + url);
        getRM()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .into(this);
    }

    @Override
    public void setImageURI(Uri uri) {
        Logger.verbose("EatImageView", "[ ImgUrl ] : " + (uri == null ? "" : uri.toString()));
        ((DrawableRequestBuilder) getRM()
                .from(Uri.class)
                .load(uri))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .fitCenter()
                .into(this);
    }

    public void displayImage(String url, int placeHolderImageId) {
        Logger.verbose("EatImageView", "[ ImgUrl ] : " + url);
        getRM()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .fitCenter()
                .placeholder(placeHolderImageId)
                .into(this);
    }

    /**
     * Uses cross-fade in place of fitCenter and adds an error drawable, which replaces the
     * placeholder when the load fails.
     */
    public final void displayImageWithPlaceholderAndError(String url, int placeHolderImageId,
                                                          int errorHolderImageId) {
        Logger.verbose("EatImageView", "[ ImgUrl ] : " + url);
        getRM()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .crossFade()
                .placeholder(placeHolderImageId)
                .error(errorHolderImageId)
                .into(this);
    }

    /**
     * The error image is fixed to list_no_pic, and no placeholder is shown while loading.
     */
    public final void setImageUrlWithError(String url) {
        Logger.verbose("EatImageView", "[ ImgUrl ] : " + url);
        getRM()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .fitCenter()
                .error(R.drawable.list_no_pic)
                .into(this);
    }

    public final void displayRoundedImage(String url, float roundPx) {
        Logger.verbose("EatImageView", "[ ImgUrl ] : " + url);
        Context context = getContext();
        // Returns without starting a load if the view has no context.
        if (context == null) {
            return;
        }
        // The transformation receives the application context rather than the view's, and roundPx
        // passes through UiUtils.dpToPx before it becomes the radius.
        final Context appContext = context.getApplicationContext();
        getRM()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .crossFade()
                .transform(new RoundedTransformation(appContext, url, UiUtils.dpToPx(appContext, roundPx)))
                .placeholder(R.drawable.cate_no_pic)
                .error(R.drawable.cate_no_pic)
                .into(this);
    }

    /**
     * Glide.with ties each request to this view's context, so loads follow that context's
     * lifecycle.
     */
    protected RequestManager getRM() {
        return Glide.with(getContext());
    }

    /**
     * Rounds each loaded bitmap's corners with BitmapUtils at a fixed pixel radius, without using
     * the pool or the target size.
     */
    static final class RoundedTransformation extends BitmapTransformation {
        private String cacheKey;
        private int radius;

        public RoundedTransformation(Context context, String cacheKey, int radius) {
            super(context);
            this.cacheKey = cacheKey;
            this.radius = radius;
        }

        @Override
        protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return BitmapUtils.roundCorners(toTransform, radius);
        }

        @Override
        public final String getId() {
            return cacheKey;
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }
}
