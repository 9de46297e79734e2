/*
 * Event processor that turns each event into JSON and inserts it into the events table with its
 * type and time, then trims the oldest rows by id.
 */
package com.renvozo.library.analytics.core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.logging.DebugLog;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent;

import org.json.JSONException;

/**
 * 把事件存入 events 表，只保留最新的 maxEvents 条
 */
public class CoreStore implements SdkConfig.EventProcessor {
    private final int maxEvents;

    public CoreStore(int maxEvents) {
        this.maxEvents = maxEvents;
    }

    @Override
    public void process(SdkConfig config, BaseEvent event) {
        ContentValues values = new ContentValues();
        values.put("event_type", event.type);
        values.put("time", event.happenTime);
        try {
            values.put("data", event.toJson().toString());
        } catch (JSONException e) {
            DebugLog.warn("CoreStore", "Drop event " + event.eventId + ": " + e);
            return;
        }
        SQLiteDatabase db = DbHelper.get(config.getContext()).getWritableDatabase();
        long id = db.insert("events", null, values);
        // Keeps ids above id minus maxEvents. With maxEvents 5000 and a new id of 5003, rows 1 to
        // 3 go. If insert fails it returns -1, and the bound becomes -5001.
        db.delete("events", "_id <= ?", new String[]{String.valueOf(id - maxEvents)});
    }
}
