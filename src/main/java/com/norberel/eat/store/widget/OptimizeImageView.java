/*
 * An image view that logs every bitmap or drawable handed to it, tagged with the runtime class
 * name. It loads remote images through Glide into itself. Glide keeps only the original downloaded
 * data in its disk cache and center-crops the result. It cross-fades the image in and shows a
 * resource placeholder while loading unless -1 is passed.
 */
package com.norberel.eat.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norberel.common.log.Logger;
import com.norberel.common.widget.EatImageView;

public class OptimizeImageView extends EatImageView {
	
	public OptimizeImageView(Context context) {
		super(context);
	}

	public OptimizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The superclass call comes first, so the log entry is written only after the bitmap has
		// actually been applied. A null bitmap is logged as the text "null".
		super.setImageBitmap(bm);

		Logger.info(this.getClass().getSimpleName(), " setImageBitmap "+bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Glide's view target applies loaded images and placeholders through this method, so each
		// Glide load and placeholder change shows up here in the log.
		super.setImageDrawable(drawable);

		Logger.info(this.getClass().getSimpleName(), " setImageDrawable "+drawable);
	}
	
	/**
	 * Final, so subclasses cannot change how images are loaded. Both branches build the same
	 * request and differ only in the placeholder.
	 */
	@Override
	public final void displayImage(String url, int defaultImage) {
		// -1 means no default image: this branch skips placeholder(defaultImage). Any other value is passed
		// on as the default image resource.
		if(defaultImage == -1) {
			Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade().into(OptimizeImageView.this);
		} else {
			Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(defaultImage).crossFade().into(OptimizeImageView.this);
		}
	}

	/**
	 * Used by BitmapCallbackTarget to hand over a loaded bitmap.
	 */
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}
}
