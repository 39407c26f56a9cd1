/*
 * Focuses once when built and again two seconds after each autofocus callback, so the loop runs on
 * the main looper until stop. A failed autoFocus call also retries after two seconds. Every method
 * is synchronized, so stop and a callback cannot overlap, and once stopped, nothing new is posted.
 */
package com.norberel.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 预览期间每隔两秒自动对焦一次, 直到 stop; 相机不是自动对焦模式时什么也不做
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusManager.class.getSimpleName();
	private static final long INTERVAL_MS = 2000L;

	private final Camera camera;
	private final boolean useAutoFocus;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean stopped;

	private final Runnable focusTask = new Runnable() {
		@Override
		public void run() {
			focus();
		}
	};

	AutoFocusManager(Camera camera) {
		this.camera = camera;
		String focusMode = camera.getParameters().getFocusMode();
		// Only these two modes use autoFocus calls; in any other mode the manager does nothing.
		useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
				|| Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
		focus();
	}

	private synchronized void focus() {
		if (useAutoFocus && !stopped) {
			try {
				camera.autoFocus(this);
			} catch (RuntimeException e) {
				Log.w(TAG, "Unexpected exception while focusing", e);
				handler.postDelayed(focusTask, INTERVAL_MS);
			}
		}
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		if (!stopped) {
			handler.postDelayed(focusTask, INTERVAL_MS);
		}
	}

	synchronized void stop() {
		stopped = true;
		handler.removeCallbacks(focusTask);
		if (useAutoFocus) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException e) {
				Log.w(TAG, "Unexpected exception while cancelling focusing", e);
			}
		}
	}
}
