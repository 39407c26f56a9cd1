/*
 * Reads and replaces configuration groups kept in one SQLite table, with one row per group and
 * that group's items stored as a JSON string. Every public method is synchronized on the service
 * instance, opens the database through the helper, and closes the cursor and database in finally
 * before returning. A write replaces the whole table inside one transaction, and a read rebuilds
 * ConfigGroup objects from the rows. Exceptions are printed, not thrown, and are reported as
 * false, an empty list or null.
 */
package com.norberel.eat.global.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class ConfigDataService {

    private ConfigSqliteHelper mHelper;

    public ConfigDataService(Context context) {
        mHelper = new ConfigSqliteHelper(context);
    }

    /**
     * 更新所有的配置
     *
     * @param dataList
     * @return
     */
    public synchronized boolean processUpdateData(List<ConfigGroup> dataList) {
        SQLiteDatabase db = null;
        boolean b = false;
        try {
            // The delete and all inserts share one transaction, so a failure partway through
            // leaves the previous rows in place.
            db = mHelper.getWritableDatabase();
            db.beginTransaction();
            // Delete old Data
            db.delete(ConfigTable.TABLE_NAME, null, null);
            // Insert New Data
            for (int i = 0; i < dataList.size(); i++) {
                ConfigGroup data = dataList.get(i);
                ContentValues values = new ContentValues();
                // groupName is unique and not null in the table. SQLiteDatabase.insert returns -1
                // rather than throwing, so a duplicate or null name drops only that group while
                // the method still returns true.
                values.put(ConfigTable.C_GROUPNAME, data.groupName);
                values.put(ConfigTable.C_CONFIGLIST, data.getConfigListStr());
                db.insert(ConfigTable.TABLE_NAME, null, values);
            }

            // endTransaction commits only if this call was reached; any exception before it makes
            // the finally block roll back every change.
            db.setTransactionSuccessful();

            // b stays false on any exception, so false means the earlier rows were left unchanged.
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Guarded because db stays null if getWritableDatabase itself failed.
            if (db != null)
                db.endTransaction();
            closeDB(db);
        }
        return b;
    }

    /**
     * 获取所有Group
     *
     * @return
     */
    public synchronized List<ConfigGroup> getAllGroup() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Created before the try, so callers get an empty list and never null when the query
        // fails; groups read before a failure are kept.
        List<ConfigGroup> dataList = new ArrayList<ConfigGroup>();
        try {
            db = mHelper.getReadableDatabase();
            cursor = db.query(ConfigTable.TABLE_NAME, null, null, null, null, null, null);
            cursor.getCount();
            while (cursor.moveToNext()) {
                ConfigGroup data = new ConfigGroup();
                data.groupName = cursor.getString(cursor.getColumnIndex(ConfigTable.C_GROUPNAME));
                // The configList column is parsed from JSON. Null or unparsable text leaves the
                // group's configList null.
                data.setConfigListStr(cursor
                        .getString(cursor.getColumnIndex(ConfigTable.C_CONFIGLIST)));
                dataList.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor);
            closeDB(db);
        }
        return dataList;
    }

    /**
     * 根据分组名 获取一个特定的Group
     *
     * @param group
     * @return
     */
    public synchronized ConfigGroup getGroup(String group) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays null when no row matches or when the query fails.
        ConfigGroup data = null;
        try {
            db = mHelper.getReadableDatabase();
            cursor =
                    db.query(ConfigTable.TABLE_NAME, null, ConfigTable.C_GROUPNAME + " = ? ",
                            new String[] {
                                group
                            }, null, null, null);
            // groupName is unique in the table, so at most one row can match and only that row is
            // read.
            if (cursor.moveToNext()) {
                data = new ConfigGroup();
                data.groupName = cursor.getString(cursor.getColumnIndex(ConfigTable.C_GROUPNAME));
                data.setConfigListStr(cursor
                        .getString(cursor.getColumnIndex(ConfigTable.C_CONFIGLIST)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor);
            closeDB(db);
        }
        return data;
    }

    /**
     * Accepts either a Cursor or a database and skips null. Errors from close are printed and
     * swallowed so cleanup never throws out of a finally block.
     */
    private void closeDB(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
