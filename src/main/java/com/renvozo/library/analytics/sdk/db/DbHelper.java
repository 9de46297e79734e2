/*
 * Keeps one SQLite database with an events table for events waiting to upload and a settings
 * key-value table, reached through static helpers that each call get for the shared helper. get
 * rebuilds the singleton whenever a different application context arrives, so callers may pass any
 * context. Settings reads fall back to a default when the key is absent, and writing null deletes
 * the key, so a stored value is never null.
 */
package com.renvozo.library.analytics.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

/**
 * Teemo 数据库：events 表存待上传的事件，settings 表存键值设置。
 */
public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        super(context, "teemo.db", null, 1);
        this.context = context;
    }

    public static synchronized DbHelper get(Context context) {
        Context app = context.getApplicationContext();
        // Compares against the application context, so activity contexts from the same app reuse
        // the one instance.
        if (instance == null || instance.context != app) {
            instance = new DbHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // EventCursor selects rows by time and deletes them by _id; data holds each event's JSON
        // text.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_type INTEGER, time INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static long queryCount(Context context, String selection, String[] selectionArgs) {
        // A null selection counts every row in events.
        return DatabaseUtils.queryNumEntries(get(context).getReadableDatabase(), "events", selection, selectionArgs);
    }

    public static String getString(Context context, String key, String defaultValue) {
        try (Cursor c = get(context).getReadableDatabase().query("settings", new String[]{"value"},
                "key=?", new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : defaultValue;
        }
    }

    public static void putString(Context context, String key, String value) {
        SQLiteDatabase db = get(context).getWritableDatabase();
        if (value == null) {
            db.delete("settings", "key=?", new String[]{key});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Replace on conflict turns the insert into an upsert on the key primary key.
        db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getMeituAccount() {
        SdkConfig config = SdkConfig.getInstance();
        // Returns null instead of failing when no SdkConfig exists yet.
        return config == null ? null : getString(config.getContext(), StorageKeys.ACCOUNT, null);
    }
}
