/*
 * Keeps image and video rows in two SQLite tables with the same columns. The table comes from the
 * second path segment, and a fourth segment narrows the call to that row id. Insert copies the
 * values and, when _data names a file, fills columns that are absent from that file. Every change
 * notifies the URI. The database lives only in memory, so rows last as long as this provider
 * object, unlike the device's media provider, which keeps them.
 */
package com.renvozo.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media provider (authority "media"), which the host has not: image and
 * video rows of external storage kept in SQLite. Like the system's, an insert fills what it reads
 * from the file (bucket id and name, size, dates, image size); selections are wrapped in
 * parentheses as SQLiteQueryBuilder does, so the app's ") GROUP BY (" selections work. A test
 * registers it under MediaStore.AUTHORITY.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
            + "_display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, "
            + "date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, "
            + "width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
        return true;
    }

    /** content://media/external/images/media[/id] → "images", …/video/media → "video". */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The first segment, the volume, is ignored, so internal and external URIs share one
        // table, unlike the device's provider, which keeps the volumes apart.
        String type = segments.size() > 1 ? segments.get(1) : "";
        if (type.equals("images") || type.equals("video")) {
            return type;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String withId(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return selection;
        }
        String id = "_id=" + Long.parseLong(segments.get(3));
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        Cursor cursor = builder.query(db, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            File parent = file.getParentFile();
            long now = System.currentTimeMillis() / 1000;
            putIfAbsent(row, "_display_name", file.getName());
            putIfAbsent(row, "title", file.getName().replaceFirst("\\.[^.]*$", ""));
            putIfAbsent(row, "_size", file.length());
            putIfAbsent(row, "date_added", now);
            putIfAbsent(row, "date_modified", file.exists() ? file.lastModified() / 1000 : now);
            if (parent != null) {
                putIfAbsent(row, "bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                putIfAbsent(row, "bucket_display_name", parent.getName());
            }
            if (table(uri).equals("images")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                putIfAbsent(row, "width", options.outWidth);
                putIfAbsent(row, "height", options.outHeight);
                putIfAbsent(row, "mime_type", options.outMimeType);
            }
        }
        long id = db.insert(table(uri), null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putIfAbsent(ContentValues row, String key, Object value) {
        if (!row.containsKey(key) && value != null) {
            row.put(key, String.valueOf(value));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), withId(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, withId(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("images") ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
    }
}
