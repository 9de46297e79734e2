/*
 * Exposes the current process's SdkConfig action handlers to other processes through a
 * ContentProvider. call forwards method, arg and extras as given, while delete rebuilds the same
 * three arguments from a URI: its last path segment is the action, its key parameter the value,
 * and every query parameter becomes a Bundle entry. Both give an empty result until holder is set.
 */
package com.renvozo.library.analytics.sdk.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.library.analytics.sdk.content.SdkConfig;

/**
 * 进程间入口：call(动作, 值, 参数) 与 delete(content://.../动作?key=..&..) 都交给 SdkConfig 登记的动作处理者。
 * CrashReporter 以 delete 送达崩溃报告。
 */
public class EventContentProvider extends ContentProvider {
    /**
     * 本进程的 SdkConfig，SdkConfig.Builder.build 时设置
     */
    public static volatile SdkConfig holder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Reads the volatile field once so a concurrent change cannot turn it null between the
        // check and the use.
        SdkConfig config = holder;
        return config == null ? null : config.handleAction(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SdkConfig config = holder;
        if (config == null) {
            return 0;
        }
        Bundle args = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            args.putString(name, uri.getQueryParameter(name));
        }
        return config.handleAction(uri.getLastPathSegment(), uri.getQueryParameter("key"), args) == null ? 0 : 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Query, type, insert and update are not supported and return empty results.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
