/*
 * Opens a camera and returns null when none can be opened, instead of throwing. The no-argument
 * open() scans the camera infos for the first back-facing camera and passes its index to
 * open(int). open(int) checks the index against the camera count before it calls Camera.open.
 */
package com.norberel.zxing.camera.open;

import android.hardware.Camera;
import android.util.Log;

/**
 * 打开相机; 打不开时返回 null
 */
public final class OpenCamera {

	private static final String TAG = OpenCamera.class.getSimpleName();

	private OpenCamera() {
	}

	/**
	 * 打开第一个后置相机, 没有后置相机时打开第一个相机
	 */
	public static Camera open() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return open(i);
			}
		}
		// When there are no cameras this passes 0, which open(int) rejects as out of range, so the
		// result is null.
		return open(0);
	}

	public static Camera open(int cameraId) {
		if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
			Log.w(TAG, "No camera " + cameraId);
			return null;
		}
		try {
			return Camera.open(cameraId);
		} catch (RuntimeException e) {
			// In use by another app, or no permission.
			Log.w(TAG, "Camera " + cameraId + " failed to open", e);
			return null;
		}
	}
}
