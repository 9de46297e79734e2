/*
 * Stores download resume state in a SQLite table keyed by url, holding each file's total size and
 * the bytes written so far. getRecord hands these back as JSON, which LoggingInterceptor reads to
 * build a Range header.
 */
package com.renvozo.grace.http.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 断点续传记录：每个下载地址对应文件总大小和已写入的字节数
 */
public class DownloadRecord extends SQLiteOpenHelper {

    public DownloadRecord(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number would leave the existing
        // table unchanged.
        super(context, "grace_download_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url as primary key allows at most one row per address.
        db.execSQL("CREATE TABLE record (url TEXT PRIMARY KEY, filesize INTEGER, write INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return {"filesize":..,"write":..}，没有记录时为 null
     */
    public JSONObject getRecord(String url) {
        try (Cursor c = getReadableDatabase().query("record", new String[]{"filesize", "write"},
                "url=?", new String[]{url}, null, null, null)) {
            // No row for the url gives null, and the try block closes the cursor either way.
            if (!c.moveToFirst()) {
                return null;
            }
            return new JSONObject().put("filesize", c.getLong(0)).put("write", c.getLong(1));
        } catch (JSONException e) {
            return null;
        }
    }

    public void insertRecord(String url, long fileSize, long write) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("filesize", fileSize);
        values.put("write", write);
        // Replaces the whole row when the url already exists, so inserting also works as an
        // upsert.
        getWritableDatabase().insertWithOnConflict("record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateRecord(String url, long fileSize, long write) {
        ContentValues values = new ContentValues();
        values.put("filesize", fileSize);
        values.put("write", write);
        // Changes nothing when no row has this url; insertRecord creates rows.
        getWritableDatabase().update("record", values, "url=?", new String[]{url});
    }

    public void removeRecord(String url) {
        getWritableDatabase().delete("record", "url=?", new String[]{url});
    }
}
