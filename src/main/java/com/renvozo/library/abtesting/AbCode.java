/*
 * Holds one experiment group's state: its code, hit count, status (1 active, 5 disabled) and the
 * time of the last hourly window check. It reads two JSON shapes: the stored one written by
 * writeJson (code, count, lr) and the server one (ab_code, hit_count). Callers bump hits, reset
 * counters and ask whether a new hourly window has begun.
 */
package com.renvozo.library.abtesting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class AbCode {
    // AB Testing的编号。
    private int code;
    // 该分组命中的数目
    private int hitCount;
    //最后检查时间，用于判断是否处于同一小时内
    private long lastCheckTime = 0;
    // AB 的实时状态，默认为 1，5 表示已禁用(不再执行)
    private int status = 1;

    private AbCode() {}

    public AbCode(int code) {
        this.code = code;
        this.status = 1;
    }

    protected AbCode(int code, int hitCount, int status) {
        this.code = code;
        this.hitCount = hitCount;
        this.status = status;
    }

    /**
     * readStatistics picks the stored shape. A missing code key throws, so the result is null and
     * callers skip it. Status defaults to 1, and lastCheckTime stays 0 for the server shape.
     */
    public static AbCode fromJson(JSONObject jsonObject, boolean readStatistics) {
        AbCode abCode;
        try {
            abCode = new AbCode();
            abCode.status = jsonObject.optInt("status", 1);
            if (readStatistics) {
                abCode.code = jsonObject.getInt("code");
                abCode.hitCount = jsonObject.optInt("count", 0);
                abCode.lastCheckTime = jsonObject.optLong("lr", 0);
            } else {
                abCode.code = jsonObject.getInt("ab_code");
                abCode.hitCount = jsonObject.optInt("hit_count", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            abCode = null;
        }
        return abCode;
    }

    public int getCode() {
        return code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void writeJson(JSONStringer jsonStringer) {
        try {
            jsonStringer.object()
                    .key("code").value(code)
                    .key("count").value(hitCount)
                    .key("status").value(status)
                    .key("lr").value(lastCheckTime)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getHitCount() {
        return hitCount;
    }

    public void incrementHits() {
        this.hitCount++;
    }

    public void resetCounters() {
        this.hitCount = 0;
        this.lastCheckTime = 0;
    }

    /**
     * Returns true and moves lastCheckTime to now when more than an hour has passed or the UTC
     * hour of day differs. For example, a check at 10:59:00 then one at 11:00:30 spans hour 10 to
     * hour 11, so it is true. After resetCounters, the zero time makes the next call true.
     */
    public boolean isWindowExpired() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastCheckTime) > 3600 * 1000L) {
            this.lastCheckTime = now;
            return true;
        }

        // 整点时间戳
        if (now % 86400000 / 3600000 != lastCheckTime % 86400000 / 3600000) {
            this.lastCheckTime = now;
            return true;
        }

        return false;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDisabled() {
        return status == 5;
    }
}
