/*
 * Tests QrActivity end to end. The test registers a back camera with ShadowCamera, starts the
 * activity, and fires surfaceCreated on the preview's fake holder. It then encodes a string with
 * QrCodeEncoder, paints it into a synthetic NV21 frame of the camera's preview size, and delivers
 * that frame through the preview callback. Finally it polls until the activity finishes and checks
 * the result intent's "result" extra.
 */
package com.norberel.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norberel.eat.R;
import com.norberel.zxing.camera.CameraManager;
import com.norberel.zxing.encode.QrCodeEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** A preview frame showing a QR code made by QrCodeEncoder is decoded and handed back as the result. */
@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {

    /** An NV21 frame of the given size: white, with the code's modules drawn at the top left. */
    private static byte[] frameShowing(Bitmap code, int width, int height) {
        // NV21 is a full-size luma plane followed by interleaved chroma at half resolution on both
        // axes; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Every byte is set to 0xFF, which makes the luma plane white; only luma bytes are written
        // below.
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The low byte of an ARGB pixel is blue, and below 0x80 counts as a dark module;
                // the code must fit inside width and height, or its rows would spill into the next
                // frame row.
                if ((code.getPixel(x, y) & 0xFF) < 0x80) {
                    frame[y * width + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void decodedCodeIsTheResult() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0, facing back, gives the activity a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        QrActivity activity = Robolectric.buildActivity(QrActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.qr_preview)).getFakeSurfaceHolder();
        // Every registered callback runs as though the preview surface had just appeared.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // Reads the private cameraManager field through reflection to get the Camera the activity
        // opened.
        Camera camera = ReflectionHelpers.<CameraManager>getField(activity, "cameraManager").getCamera();
        // The frame is built at the preview size so its byte layout matches what the callback
        // expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = QrCodeEncoder.createBitmap("eat://member?code=8866", 200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(camera).invokePreviewCallback(frameShowing(code, size.width, size.height));
        // Up to 500 rounds of 10 ms, about five seconds: each sleeps in real time, then idles the
        // main looper so work posted there runs, and stops as soon as the activity finishes.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("eat://member?code=8866", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
