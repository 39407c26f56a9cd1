package com.norberel.eat.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.b_2;
import com.norberel.common.log.Logger;
import com.norberel.common.widget.EatImageView;

/**
 * Logs every bitmap and drawable set on the view, after passing it to the parent, so each image
 * change can be traced.
 */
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
		super.setImageBitmap(bm);

		Logger.info(this.getClass().getSimpleName(), " setImageBitmap "+bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		Logger.info(this.getClass().getSimpleName(), " setImageDrawable "+drawable);
	}
	
	@Override
	public final void displayImage(String url, int defaultImage) {
		// -1 means no default image: this branch skips bE(defaultImage). Any other value is passed
		// on as the default image resource.
		if(defaultImage == -1) {
			g_2.as(getContext()).T(url).c(b_2.SOURCE).im().iq().a(OptimizeImageView.this);
		} else {
			g_2.as(getContext()).T(url).c(b_2.SOURCE).im().bE(defaultImage).iq().a(OptimizeImageView.this);
		}
	}

	/**
	 * Used by OptimizeImageView$1 to hand over a loaded bitmap.
	 */
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}
}
