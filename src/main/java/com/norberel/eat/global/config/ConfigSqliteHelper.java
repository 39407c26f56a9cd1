/*
 * Opens the SQLite database file for configuration and creates the single config table when the
 * file is new. When HostConfig.DEBUG is set, the file lives under the storage root path instead of
 * the app's default database location. Version 1 defines no upgrade steps.
 */
package com.norberel.eat.global.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norberel.common.log.Logger;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.StoragePaths;

import java.io.File;

public class ConfigSqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME             = "ue_config.db";
    /**
     * Computed once when the class loads, so a later change to the root path is not picked up.
     */
    private static final String DB_NAME_SDCARD      = StoragePaths.getRootDirPath() + File.separator + DB_NAME;
    /**
     * Raising this triggers onUpgrade, which only logs, so the schema would stay the same.
     */
    private static final int    VERSION = 1;

    public ConfigSqliteHelper(Context context) {
        super(context, HostConfig.DEBUG
                ? DB_NAME_SDCARD
                : DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(getClass().getSimpleName(), "  onCreate ");
        // Runs only when the database file does not exist yet; IF NOT EXISTS also makes the
        // statement harmless on an existing table.
        db.execSQL(ConfigTable.sqlCreateTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(getClass().getSimpleName(), "  onUpgrade oldVersion = " + oldVersion
                + ", newVersion = " + newVersion);
    }

}
