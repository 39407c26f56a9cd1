/*
 * Owns one Android Camera for barcode scanning. openDriver opens it, attaches the preview surface,
 * works out the preview resolution from the screen once, and applies the desired parameters with a
 * fallback. startPreview, stopPreview and requestPreviewFrame then drive the preview, and each
 * requested frame goes through the shared PreviewFrameCallback to a Handler. Every public method
 * that touches the camera is synchronized except getPreviewSize. The guards expect this order:
 * openDriver, startPreview, requestPreviewFrame as often as needed, stopPreview, closeDriver.
 */
package com.norberel.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.norberel.zxing.camera.open.OpenCamera;

import java.io.IOException;

public class CameraManager {
	
	private static final String TAG = CameraManager.class.getSimpleName();
	
	private final Context context;
	public final CameraConfiguration configManager;
	private Camera camera;
	private boolean initialized;
	private boolean previewing;
	/**
	 * At -1 openDriver opens the default camera; a non-negative value opens that camera id
	 * instead.
	 */
	private int cameraId = -1;
	private AutoFocusManager autoFocusManager;
	private final PreviewFrameCallback previewCallback;
	
	public CameraManager(Context context) {
		this.context = context;
		this.configManager = new CameraConfiguration(context);
		previewCallback = new PreviewFrameCallback(configManager);
	}
	
	/**
	 * 打开一个视频设备
	 */
	public final synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// An already-open camera is reused, so a repeat call only reattaches the surface and
		// reapplies the parameters.
		Camera theCamera = camera;
		if (theCamera == null) {
			if (cameraId >= 0) {
				theCamera = OpenCamera.open(cameraId);
			} else {
				theCamera = OpenCamera.open();
			}
			if (theCamera == null) {
				throw new IOException();
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);

		// initialized is only ever set to true, even across closeDriver, so the resolution is
		// computed on the first open of this instance only.
		if (!initialized) {
			initialized = true;
			// 根据屏幕分辨率选取相机预览分辨率
			CameraConfiguration config = configManager;
			Camera.Parameters initParameters = theCamera.getParameters();
			Display display = ((WindowManager) config.context.getSystemService("window")).getDefaultDisplay();
			new Point();
			config.screenResolution = CameraConfiguration.getDisplaySize(display);
			Log.i("CameraConfiguration", "Screen resolution: " + config.screenResolution);
			Point screenResolutionForCamera = new Point();
			screenResolutionForCamera.x = config.screenResolution.x;
			screenResolutionForCamera.y = config.screenResolution.y;
			// 相机分辨率按横屏方向计算
			if (config.screenResolution.x < config.screenResolution.y) {
				screenResolutionForCamera.x = config.screenResolution.y;
				screenResolutionForCamera.y = config.screenResolution.x;
			}
			config.cameraResolution = config.findBestPreviewSizeValue(initParameters, screenResolutionForCamera);
			Log.i("CameraConfiguration", "Camera resolution x: " + config.cameraResolution.x);
			Log.i("CameraConfiguration", "Camera resolution y: " + config.cameraResolution.y);
		}

		Camera.Parameters parameters = theCamera.getParameters();
		// This snapshot is taken before any changes so the camera can be restored if it rejects
		// the desired parameters.
		String parametersFlattened = parameters == null ? null : parameters.flatten();
		try {
			configManager.setDesiredParameters(theCamera, false);
		} catch (RuntimeException re) {
			Log.w(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
			Log.i(TAG, "Resetting to saved camera params: " + parametersFlattened);
			// Reset:
			if (parametersFlattened != null) {
				parameters = theCamera.getParameters();
				parameters.unflatten(parametersFlattened);
				try {
					theCamera.setParameters(parameters);
					// Retries with the second argument set to true after restoring the snapshot;
					// if either step throws, the error is only logged and openDriver returns
					// normally.
					configManager.setDesiredParameters(theCamera, true);
				} catch (RuntimeException re2) {
					Log.w(TAG, "Camera rejected even safe-mode parameters! No configuration");
				}
			}
		}
		
	}

	/**
	 * 获取一个视频设备
	 */
	public final synchronized Camera getCamera() {
		return camera;
	}

	/**
	 * 是否打开
	 */
	public final synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * 关闭视频设备
	 */
	public final synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * 开启预览
	 */
	public final synchronized void startPreview() {
		Camera theCamera = camera;
		if (theCamera != null && !previewing) {
			theCamera.startPreview();
			previewing = true;
			// A new AutoFocusManager is made on each preview start, and stopPreview stops and
			// drops it.
			autoFocusManager = new AutoFocusManager(camera);
		}
	}

	/**
	 * 停止预览
	 */
	public final synchronized void stopPreview() {
		if (autoFocusManager != null) {
			autoFocusManager.stop();
			autoFocusManager = null;
		}
		if (camera != null && previewing) {
			camera.stopPreview();
			// Clears the pending target so a frame that arrives after stopping is not delivered.
			previewCallback.setPreviewHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 请求一次预览
	 */
	public final synchronized void requestPreviewFrame(Handler handler, int message) {
		Camera theCamera = camera;
		if (theCamera != null && previewing) {
			previewCallback.setPreviewHandler(handler, message);
			// This is a one-shot callback, so each call yields at most one frame and the caller
			// must request the next one again.
			theCamera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 获取预览尺寸
	 */
	public final Camera.Size getPreviewSize() {
		// Returns null when no camera is open; unlike the other accessors, this one is not
		// synchronized.
		return camera != null ? camera.getParameters().getPreviewSize() : null;
	}
	
}
