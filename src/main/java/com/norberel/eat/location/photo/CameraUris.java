/*
 * Creates an empty image row in the platform media store so that the camera app has a content URI
 * to write a new picture into.
 */
package com.norberel.eat.location.photo;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraUris {
    /**
     * The row is named "<packageName>_<yyyy-MM-dd HH:mm:ss>". Its datetaken is the same instant in
     * epoch milliseconds. It goes into the external image collection when storage reports
     * "mounted", and into the internal collection otherwise.
     */
    public static Uri insertImageUri(Context context) {
        String state = Environment.getExternalStorageState();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date();
        Long date2 = date.getTime();
        date = new Date(date2);
        String entered = String.format("%s_%s", context.getPackageName(), simpleDateFormat.format(date));
        ContentValues contentValues = new ContentValues(3);
        contentValues.put("_display_name", entered);
        contentValues.put("datetaken", date2);
        contentValues.put("mime_type", "image/jpg");
        Uri uri;
        if (state.equals("mounted")) {
             // The URI of the new row is returned. PhotosAdapter keeps it as cameraPhotoPath and
             // passes it to the camera as EXTRA_OUTPUT.
             uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
        }
        return uri;

    }
}
