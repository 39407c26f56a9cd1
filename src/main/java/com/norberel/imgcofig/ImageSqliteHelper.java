/*
 * Opens the image config database at schema version 1, creating its single table on first open.
 */
package com.norberel.imgcofig;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.norberel.common.DebugConfig;
import com.norberel.common.log.Logger;

import java.io.File;

public class ImageSqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "image_config.db";
    private static final int VERSION = 1;

    public ImageSqliteHelper(Context context) {
        // Debug builds pass an absolute path on external storage, which SQLiteOpenHelper opens as
        // given; other builds use the app's private database directory.
        super(context, DebugConfig.isDebug() ? DB_NAME_DEBUG : DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(getClass().getSimpleName(), "  onCreate , debug = " + DebugConfig.isDebug() + ", dbName = " + DB_NAME_DEBUG);
        db.execSQL(ImageConfigTable.sqlCreateTable());
    }

    private static final String DB_NAME_DEBUG = Environment.getExternalStorageDirectory() + File.separator + DB_NAME;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades only log the versions, so a version change leaves the existing table unchanged.
        Logger.info(getClass().getSimpleName(), "  onUpgrade oldVersion = " + oldVersion + ", newVersion = " + newVersion);
    }
}
