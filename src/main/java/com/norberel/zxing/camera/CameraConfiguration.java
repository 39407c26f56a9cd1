/*
 * Holds the screen size and the chosen preview size for one camera and applies them.
 * findBestPreviewSizeValue picks a preview size from the camera's list. cameraResolution must be
 * set before setDesiredParameters, which reads it and writes it to the camera along with auto
 * focus and a 90-degree display rotation.
 */
package com.norberel.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;

import java.util.List;

/**
 * 屏幕分辨率, 选定的相机预览分辨率, 以及打开相机时设置的参数
 */
public final class CameraConfiguration {

	final Context context;
	/** 屏幕分辨率 */
	Point screenResolution;
	/** 相机预览分辨率(横屏方向) */
	Point cameraResolution;

	CameraConfiguration(Context context) {
		this.context = context;
	}

	static Point getDisplaySize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * 选取宽高比与屏幕最接近的预览尺寸, 比例相同时取像素多的; 相机不列出尺寸时用它当前的预览尺寸
	 */
	Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = parameters.getPreviewSize();
		if (sizes != null && !sizes.isEmpty()) {
			double screenRatio = (double) screenResolution.x / screenResolution.y;
			double bestDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				double diff = Math.abs((double) size.width / size.height - screenRatio);
				// Ratios within 0.001 of the best count as equal, and then the one with more
				// pixels wins: against a 1.778 screen, 1920x1080 replaces 1280x720 because both
				// have the same ratio.
				if (diff < bestDiff - 0.001 || (diff <= bestDiff + 0.001 && size.width * size.height > best.width * best.height)) {
					best = size;
					bestDiff = Math.min(diff, bestDiff);
				}
			}
		}
		return new Point(best.width, best.height);
	}

	/**
	 * 设置预览尺寸和竖屏显示方向; safeMode 时不设对焦模式
	 */
	void setDesiredParameters(Camera camera, boolean safeMode) {
		Camera.Parameters parameters = camera.getParameters();
		if (!safeMode) {
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
		camera.setDisplayOrientation(90);
	}
}
