/*
 * Renders text as a QR code bitmap. ZXing's QRCodeWriter builds a BitMatrix with UTF-8 as the
 * character set. Each module then becomes one opaque black or white ARGB pixel. The bitmap is
 * sized to the matrix, not to the width and height that were asked for.
 */
package com.norberel.zxing.encode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public final class QrCodeEncoder {

	private QrCodeEncoder() {
	}

	/**
	 * 黑色模块白色底; 内容为空、尺寸不合法或内容太长时返回 null
	 */
	public static Bitmap createBitmap(String content, int width, int height, Bitmap.Config config) {
		if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		}
		// The matrix is larger than asked for when the code does not fit in width x height.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Rows are stored back to back, so row y starts at index y * w.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// The stride is w because the pixel array has no padding between rows.
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
