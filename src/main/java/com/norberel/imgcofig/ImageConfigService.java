/*
 * Stores page resources in a local SQLite table and reads them back, one row per page type with
 * its resource list kept as a string. Each method opens the database through ImageSqliteHelper and
 * closes it, along with any cursor, before returning, so no connection is held between calls.
 * Errors are printed and turned into false, an empty list or null.
 */
package com.norberel.imgcofig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class ImageConfigService {

    private ImageSqliteHelper mHelper;

    public ImageConfigService(Context context) {
        this.mHelper = new ImageSqliteHelper(context);
    }

    public boolean processUpdateData(List<PageResource> pageResources) {

        SQLiteDatabase db = null;

        try {

            // Null or empty input returns false before the database is opened, leaving the stored
            // rows as they are.
            if (pageResources == null || pageResources.isEmpty()) {
                return false;
            }

            db = mHelper.getWritableDatabase();

            db.beginTransaction();

            // Every row is deleted and rewritten inside one transaction, so a thrown exception
            // rolls back to the previous set instead of leaving the table half filled.
            db.delete(ImageConfigTable.TABLE_NAME, null, null);

            int size = pageResources.size();

            for (int i = 0; i < size; i++) {
                PageResource item = pageResources.get(i);
                ContentValues values = new ContentValues();
                values.put(ImageConfigTable.C_PAGETYPE, item.pageType);
                values.put(ImageConfigTable.C_RESOURCELIST, item.getResourceListStr());
                // insert returns -1 instead of throwing when a row breaks the unique pageType
                // column, so a repeated page type keeps only its first entry and the batch still
                // commits.
                db.insert(ImageConfigTable.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // endTransaction runs after the return value is chosen and commits only when
                // setTransactionSuccessful was reached.
                db.endTransaction();
            }
            closeDB(db);
        }

        return false;
    }

    public List<PageResource> getAllPageResource() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<PageResource> list = new ArrayList<>();

        try {
            db = mHelper.getReadableDatabase();
            cursor = db.query(ImageConfigTable.TABLE_NAME, null, null, null, null, null, null);
            int count = cursor.getCount();
            // No rows give an empty list, and a failure partway through keeps the rows read so
            // far.
            while (cursor.moveToNext()) {
                PageResource item = new PageResource();
                item.pageType = cursor.getInt(cursor.getColumnIndex(ImageConfigTable.C_PAGETYPE));
                String listStr = cursor.getString(cursor.getColumnIndex(ImageConfigTable.C_RESOURCELIST));
                item.setResourceListStr(listStr);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor);
            closeDB(db);
        }

        return list;
    }

    public PageResource getPageResource(int type) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        PageResource item = null;

        try {
            db = mHelper.getReadableDatabase();
            cursor = db.query(ImageConfigTable.TABLE_NAME, null, ImageConfigTable.C_PAGETYPE + " = ? ", new String[]{String.valueOf(type)}, null, null, null);
            int count = cursor.getCount();
            // Only the first matching row is read, and no match returns null.
            if (cursor.moveToNext()) {
                item = new PageResource();
                item.pageType = cursor.getInt(cursor.getColumnIndex(ImageConfigTable.C_PAGETYPE));
                String listStr = cursor.getString(cursor.getColumnIndex(ImageConfigTable.C_RESOURCELIST));
                item.setResourceListStr(listStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor);
            closeDB(db);
        }

        return item;
    }

    private void closeDB(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
