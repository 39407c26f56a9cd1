/*
 * Runs a QR scan: the camera opens once the preview surface exists, and each frame requested from
 * CameraManager is decoded on the qr-decode thread. That thread posts either the text or a
 * not-found message to the main-thread handler, which either finishes with the text or requests
 * the next frame, so only one frame is handled at a time. onPause clears both queues and closes
 * the camera, onResume starts again, and releaseResources ends the decode thread.
 */
package com.norberel.zxing.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.eat.R;
import com.norberel.zxing.camera.CameraManager;

import java.io.IOException;

/**
 * 扫一扫: 相机预览, 逐帧解码二维码, 解出的文字以 "result" 返回给调用者
 */
public class QrActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * MSG_DECODE carries a frame to the decode thread; the other two carry its outcome back to the
	 * main thread.
	 */
	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODED = 2;
	private static final int MSG_NOT_FOUND = 3;

	private CameraManager cameraManager;
	private SurfaceView previewView;
	/**
	 * Set by the surface callbacks; onResume uses it to start at once or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/**
	 * Main thread: a decoded text ends the scan, a frame without a code asks for the next frame.
	 */
	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DECODED) {
				Intent data = new Intent();
				// The caller reads the decoded text from the "result" extra.
				data.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == MSG_NOT_FOUND) {
				// The next frame is requested only after this one held no code, so frames never
				// pile up.
				cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
			}
		}
	};

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_qr);
		previewView = findViewById(R.id.qr_preview);
		cameraManager = new CameraManager(getApplicationContext());
		// Frames are decoded off the main thread; arg1 x arg2 is the frame size.
		decodeThread = new HandlerThread("qr-decode");
		decodeThread.start();
		// msg.obj holds the frame bytes.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				if (text != null) {
					resultHandler.obtainMessage(MSG_DECODED, text).sendToTarget();
				} else {
					resultHandler.sendEmptyMessage(MSG_NOT_FOUND);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		if (hasSurface) {
			startScan(holder);
		} else {
			// The camera opens once the surface exists.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Queued results are dropped, so a late decode cannot finish the activity or request a
		// frame from a closed camera.
		resultHandler.removeCallbacksAndMessages(null);
		decodeHandler.removeCallbacksAndMessages(null);
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		// Without a surface, the callback added in onResume is removed; with one, it stays so
		// surfaceDestroyed can clear hasSurface.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void releaseResources() {
		// quit drops any frames still queued and ends the thread's looper.
		decodeThread.quit();
	}

	private void startScan(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
		} catch (IOException | RuntimeException e) {
			Logger.e("QrActivity", "camera failed: " + e);
			showToast(R.string.qr_camera_error);
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			startScan(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Decodes the QR code in one preview frame (NV21: the first width x height bytes are the
	 * luminance). Returns null when the frame holds none.
	 */
	static String decode(byte[] data, int width, int height) {
		// The crop is the whole frame from 0,0, with no horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// HybridBinarizer turns luminance into black and white; a ReaderException covers
			// frames with no code and unreadable ones.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
