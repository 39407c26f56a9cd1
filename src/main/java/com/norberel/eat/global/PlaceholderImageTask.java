/*
 * Runnable that decodes a bundled placeholder drawable and writes it as a PNG to the share-logo
 * path. It prepares the logo directory under the storage root first. All failures end the task
 * quietly.
 */
package com.norberel.eat.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norberel.eat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PlaceholderImageTask implements Runnable {
    final PlaceholderImageSaver saver;
    final Context context;

    public PlaceholderImageTask(PlaceholderImageSaver saver, Context context){
        this.saver = saver;
        this.context = context;
    }

    @Override
    public final void run() {
        Bitmap placeholderBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.eat_no_pic_120_120);
        // Stops when decoding gave no usable bitmap, so nothing is written.
        if (placeholderBit == null || placeholderBit.isRecycled()) return;

        // 创建文件夹
        File logoDir = StoragePaths.getLogoDir();
        // A plain file at the logo path would block mkdir, so it is removed first.
        if (!logoDir.isDirectory()) {
            logoDir.delete();
        }
        if (!logoDir.exists()){
            // mkdir rather than mkdirs is enough because getLogoDir goes through getRootDir, which
            // already creates the parent folders.
            logoDir.mkdir();
        }
        String logoPath = StoragePaths.getShareLogoPath();

        if (!TextUtils.isEmpty(logoPath)) {
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(logoPath);
                // PNG is lossless, so the quality value 100 has no effect; flush runs only when
                // compress reports success.
                if (placeholderBit.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                // The stream is closed in finally whether or not writing failed; IO errors are
                // printed and not rethrown.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
