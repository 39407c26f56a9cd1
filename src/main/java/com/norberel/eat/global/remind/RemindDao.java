/*
 * Stores reminders in the SQLite table "ureminds" through one shared RemindDbHelper, with one row
 * per product, store and activity combination. Every public method is synchronized on the single
 * instance. Each one opens the database itself and closes it, along with any cursor, in its
 * finally block, so calls never share an open handle. Writes run inside a transaction and report a
 * thrown exception as false, while reads report one as an empty result. RemindHelper builds the
 * where clauses for deletes and uses getRemind to learn whether a reminder exists or has been
 * shown.
 */
package com.norberel.eat.global.remind;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norberel.base.BaseApplication;
import com.norberel.common.log.Logger;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * db-dao
 * sqlite数据库操作
 */
public class RemindDao {

    /**
     * Created once in the private constructor and reused by every call; it opens the database file
     * on demand.
     */
    private RemindDbHelper dbHelper;

    private static RemindDao instance;

    // 同进程默认使用单例模式
    public static RemindDao getInstance() {
        if (instance == null) {
            synchronized (RemindDao.class) {
                if (instance == null) {
                    instance = new RemindDao();
                }
            }
        }
        return instance;
    }

    private RemindDao() {
        dbHelper = new RemindDbHelper(BaseApplication.getInstance());
    }

    /**
     * Copies all eight fields of data into a new row, and the table assigns _id. The result is
     * true whenever no exception escapes the block.
     */
    public synchronized boolean insertRemind(RemindParams data) {
        Logger.i("RemindSqliteService", "addRemind");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("product_id", data.getProductId());
            values.put("product_name", data.getProductName());
            values.put("store_id", data.getStoreId());
            values.put("activity_id", data.getActivityId());
            values.put("remind_time", data.getRemindTime());
            values.put("remind_state", data.getRemindState());
            values.put("start_time", data.getStartTime());
            values.put("end_time", data.getEndTime());

            db.insert("ureminds", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                // endTransaction commits only if setTransactionSuccessful ran, so an exception
                // after beginTransaction rolls the insert back. It must run before closeDB
                // releases the handle.
                db.endTransaction();
            }
            closeDB(db);
        }
        return true;
    }

    /**
     * @param where 条件
     * @param args  参数
     * @return
     */
    public synchronized boolean deleteReminds(String where, String[] args) {
        Logger.i("RemindSqliteService", "removeRemind");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("ureminds", where, args);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeDB(db);
        }
        return true;

    }

    /**
     * Rewrites every column of the rows whose product_id, store_id and activity_id equal those of
     * data, so a caller changing one field must pass a fully filled object. If no row matches,
     * nothing is written and the result is still true.
     */
    public synchronized boolean updateRemind(RemindParams data) {
        Logger.i("RemindSqliteService", "updateRemind");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            String whereClause = "product_id = ? and store_id = ? and activity_id = ?";
            String[] whereArgs = new String[]{String.valueOf(data.getProductId()), String.valueOf(data.getStoreId()), String.valueOf(data.getActivityId())};
            ContentValues values = new ContentValues();
            values.put("product_id", data.getProductId());
            values.put("product_name", data.getProductName());
            values.put("store_id", data.getStoreId());
            values.put("activity_id", data.getActivityId());
            values.put("remind_time", data.getRemindTime());
            values.put("remind_state", data.getRemindState());
            values.put("start_time", data.getStartTime());
            values.put("end_time", data.getEndTime());

            db.update("ureminds", values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeDB(db);
        }
        return true;

    }

    /**
     * 获取指定提醒
     */
    public synchronized RemindParams getRemind(long productId, long storeId, long activityId) {
        Logger.i("RemindSqliteService", "getRemind: productId = " + productId + ", storeId = " + storeId + ", activityId = " + activityId);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        RemindParams remindParams = null;
        try {
            db = dbHelper.getWritableDatabase();
            String selection = "product_id = ? and store_id = ? and activity_id = ?";
            String[] selectionArgs = new String[]{String.valueOf(productId), String.valueOf(storeId), String.valueOf(activityId)};
            cursor = db.query("ureminds", null, selection, selectionArgs, null, null, null);
            // Only the first match is read; moveToNext on a fresh cursor moves onto it and returns
            // false on an empty result.
            if (cursor.moveToNext()) {
                remindParams = new RemindParams();
                remindParams.setProductId(productId);
                remindParams.setStoreId(storeId);
                remindParams.setActivityId(activityId);
                remindParams.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
                remindParams.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
                remindParams.setRemindState(cursor.getInt(cursor.getColumnIndex("remind_state")));
                remindParams.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                remindParams.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            closeDB(cursor);
            closeDB(db);
        }
        return remindParams;
    }

    /**
     * 获取指定条件的提醒列表
     */
    public synchronized List<RemindParams> getAllReminds(String where, String[] args) {
        Logger.i("RemindSqliteService", "getAllReminds: ");
        SQLiteDatabase db = null;
        List<RemindParams> allReminds = new ArrayList<RemindParams>();
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("ureminds", null, where, args, null, null, null);
            cursor.getCount();
            while (cursor.moveToNext()) {
                RemindParams remindParams = new RemindParams();
                remindParams.setProductId(cursor.getLong(cursor.getColumnIndex("product_id")));
                remindParams.setStoreId(cursor.getLong(cursor.getColumnIndex("store_id")));
                remindParams.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
                remindParams.setActivityId(cursor.getLong(cursor.getColumnIndex("activity_id")));
                remindParams.setRemindTime(cursor.getLong(cursor.getColumnIndex("remind_time")));
                remindParams.setRemindState(cursor.getInt(cursor.getColumnIndex("remind_state")));
                remindParams.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                remindParams.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));

                allReminds.add(remindParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor);
            closeDB(db);
        }
        return allReminds;
    }

    // 关闭DB
    private static void closeDB(Closeable db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
