/*
 * Reads stored events up to a time cutoff in _id order, 50 per batch, as one JSON array, and
 * deletes a batch only when the next one is asked for or discard runs.
 */
package com.renvozo.library.analytics.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;

/**
 * 按存入顺序读取 maxId（上传开始的时间）之前的事件，每批至多 50 条，组成 JSON 数组。
 */
class EventCursor implements EventSource {
    private final String maxTime;
    private final SQLiteDatabase db;
    /**
     * _id of the last row in the pending batch, or -1 when there is none.
     */
    private long lastId = -1;

    EventCursor(long maxId, SdkConfig config) {
        this.maxTime = String.valueOf(maxId);
        this.db = DbHelper.get(config.getContext()).getWritableDatabase();
    }

    @Override
    public byte[] next() {
        // Asking for a new batch first deletes the previous one, treating it as uploaded.
        discard();
        StringBuilder batch = new StringBuilder("[");
        try (Cursor c = db.query("events", new String[]{"_id", "data"}, "time <= ?", new String[]{maxTime},
                null, null, "_id", "50")) {
            while (c.moveToNext()) {
                // A comma goes before every row but the first, so rows a and b give [a,b].
                batch.append(batch.length() > 1 ? "," : "").append(c.getString(1));
                lastId = c.getLong(0);
            }
        }
        // null once no rows remain, which tells the caller to stop.
        return lastId == -1 ? null : batch.append(']').toString().getBytes();
    }

    @Override
    public void discard() {
        if (lastId != -1) {
            db.delete("events", "_id <= ?", new String[]{String.valueOf(lastId)});
            lastId = -1;
        }
    }
}
