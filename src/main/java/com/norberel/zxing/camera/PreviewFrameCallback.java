/*
 * Forwards one camera preview frame to a Handler. setPreviewHandler stores the target and the
 * message code. onPreviewFrame sends the frame bytes with the camera width and height as arg1 and
 * arg2.
 */
package com.norberel.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class PreviewFrameCallback implements Camera.PreviewCallback {
	
	private static final String TAG = PreviewFrameCallback.class.getSimpleName();
	
	private final CameraConfiguration configManager;
	private Handler previewHandler;
	private int previewMessage;
	
	public PreviewFrameCallback(CameraConfiguration configManager) {
		this.configManager = configManager;
	}
	
	public final void setPreviewHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.cameraResolution;
		Handler thePreviewHandler = previewHandler;
		// A frame that arrives before the resolution is known, or with no handler set, is dropped
		// and only logged.
		if (cameraResolution != null && thePreviewHandler != null) {
			Message message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x,
					cameraResolution.y, data);
			message.sendToTarget();
			// Clearing the handler means each setPreviewHandler call delivers at most one frame.
			previewHandler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler or resolution available");
		}
	}
	
}
