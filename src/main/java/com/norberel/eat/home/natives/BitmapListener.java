/*
 * Callback interface that hands over a View paired with a Bitmap.
 */
package com.norberel.eat.home.natives;

import android.graphics.Bitmap;
import android.view.View;

public interface BitmapListener {
	void onBitmapReady(View view, Bitmap bitmap);
}
