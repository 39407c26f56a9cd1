/*
 * Provides image helpers for rounding corners, encoding to bytes and choosing a decode sample
 * size. Rounding draws an opaque rounded-rectangle mask on a new ARGB_8888 bitmap, then paints the
 * source through it with SRC_IN, so only pixels inside the mask survive. The circle variant just
 * calls the rounding path with half the width. Both encoders recycle the bitmap they are given, so
 * callers must not use it afterward.
 */
package com.norberel.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    /**
     * 圆角处理
     *
     * @param src    源图片
     * @param pixels 圆角大小
     */
    public static Bitmap roundCorners(Bitmap src, int pixels) {

        if (src == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // 使用抗锯齿，防止图片边缘出现毛刺现象
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Starts from a fully transparent layer, so everything outside the mask ends up
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);// 使所有Canvas为透明
        paint.setColor(color);
        // Only the mask's alpha matters here, since SRC_IN keeps the source's colour wherever the
        // mask is opaque.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draws the source through SRC_IN, so the output keeps its pixels only inside the rounded
        // shape.
        canvas.drawBitmap(src, rect, rect, paint);

        return output;
    }

    /**
     * 转为圆形图片
     *
     * @param src 源图片
     */
    public static Bitmap toCircle(Bitmap src) {

        // The radius is half the width, so a 100x100 image becomes a circle of radius 50, while a
        // taller image gets rounded ends instead. A null src throws here before reaching the null
        // check.
        return roundCorners(src, src.getWidth() / 2);

    }


    /**
     * Lowers quality in steps of 5 until the encoded size is at most 32768 bytes, and returns null
     * if it never gets there.
     */
    public static byte[] compressUnderLimit(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int quality = 100;
            do {
                bitmap.compress(compressFormat, quality, stream);
                bytes = stream.toByteArray();
                // Resetting the reused stream makes each attempt start empty rather than appending
                // to the last one.
                stream.reset();
                quality -= 5;
            }
            while (bytes != null && bytes.length > 32768 && quality != 10);
            if (bytes == null || bytes.length > 32768) {
                bytes = null;
            }
            // The input bitmap is recycled whether or not compression succeeded.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Encodes once at quality 100 with no size limit, then recycles the input.
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                bitmap.compress(compressFormat, 100, stream);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (stream != null) {
                // ByteArrayOutputStream keeps its buffer after close, so the bytes are still
                // readable here. If compress threw, whatever had been written, possibly nothing,
                // is returned.
                bytes = stream.toByteArray();
            }
        }
        return bytes;
    }

    /**
     * Expects Options already filled with outWidth and outHeight, for example by a bounds-only
     * decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // For example, a 4000x3000 source with a 1000x1000 target gives a height ratio of 3 and a
        // width ratio of 4, so 4 is returned. A source within the target returns 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最大的比率作为inSampleSize的值
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Matches by substring in this order, so "image/png" gives PNG and "image/jpg" gives JPEG. An
     * empty or unrecognised type such as "image/gif" returns null.
     */
    public static Bitmap.CompressFormat parseCompressFormat(String mime) {
        Bitmap.CompressFormat compressFormat = null;
        if (!TextUtils.isEmpty(mime)) {
            if (mime.contains("png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            } else if (mime.contains("jpeg") || mime.contains("jpg")) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            } else if (mime.contains("webp")) {
                compressFormat = Bitmap.CompressFormat.WEBP;
            }
        }
        return compressFormat;
    }

}
