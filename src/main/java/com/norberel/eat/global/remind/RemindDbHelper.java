/*
 * Opens the reminder database at schema version 1 and creates the single "ureminds" table that
 * RemindDao reads and writes.
 */
package com.norberel.eat.global.remind;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norberel.common.log.Logger;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.StoragePaths;

import java.io.File;

/**
 * 设置提醒-数据库帮助类
 */
public final class RemindDbHelper extends SQLiteOpenHelper {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Built once when the class loads; in debug builds the database file lives under the app's
     * storage root.
     */
    private static final String DB_NAME_SDCARD = StoragePaths.getRootDirPath() + File.separator + "ue_remind.db";
    private static final int DB_VERSION = 1;

    public RemindDbHelper(Context context) {
        // An absolute path as the name makes SQLiteOpenHelper open that exact file, while the bare
        // "ue_remind.db" puts it in the app's private database directory.
        super(context, HostConfig.DEBUG ? DB_NAME_SDCARD : "ue_remind.db", null, DB_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        Logger.i(TAG, "  onCreate ");
        paramSQLiteDatabase
                .execSQL("create table IF NOT EXISTS " + "ureminds"
                        + " (_id integer primary key autoincrement, "
                        + "product_id" + "  bigint not null, "
                        + "product_name" + "  varchar, "
                        + "store_id" + " bigint not null, "
                        + "activity_id" + " bigint not null, "
                        + "remind_time" + " bigint, "
                        + "remind_state" + " integer, "
                        + "start_time" + " bigint, "
                        + "end_time" + " bigint, "
                        + "ext1" + " varchar, "
                        + "ext2" + " varchar, "
                        + "ext3" + "  varchar )");

    }

    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
                                int paramInt1, int paramInt2) {
        Logger.i(TAG, "  onUpgrade oldVersion = " + paramInt1
                + ", newVersion = " + paramInt2);
    }

}
