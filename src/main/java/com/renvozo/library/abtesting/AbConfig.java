/*
 * Shared base for the local and remote A/B configurations: an array of AbCode entries, a session
 * clock (lastAccessTime, timeoutMillis) and a cached pair of JSON strings. Changes set
 * needsRebuild, so subclasses regenerate cachedJson lazily through buildJsonPair. resolveCode
 * matches candidate codes against the entries, counting hits and restarting the session when it
 * has timed out.
 */
package com.renvozo.library.abtesting;

import org.json.JSONException;
import org.json.JSONStringer;

abstract class AbConfig {

    protected final String version;

    /**
     * Dirty flag for cachedJson. Methods that change codes or the clock set it, and subclasses
     * clear it after rebuilding.
     */
    protected boolean needsRebuild = true;
    /**
     * Index 0 holds every code; index 1 holds only codes that are not disabled.
     */
    protected String[] cachedJson = new String[2];

    //ab实验编号数组
    protected AbCode[] codes = null;
    //最后访问时间
    protected long lastAccessTime = 0;
    //会话过期的毫秒数，0或负数表示数据不会过期
    protected long timeoutMillis = 0;

    AbConfig() {
        version = "3.8.3";
    }

    /**
     * Builds both strings in one pass: each code goes into the full form and, unless disabled,
     * into the reported form. Session fields come from the remote config when one is given, else
     * from the local one. On a JSONException the slots not yet filled stay null.
     */
    protected static String[] buildJsonPair(RemoteAbConfig remoteAbConfig, LocalAbConfig localAbConfig) {
        JSONStringer jsonStringer1 = new JSONStringer();
        JSONStringer jsonStringer2 = new JSONStringer();

        String[] result = new String[2];
        try {
            jsonStringer1.object().key("ab_codes").array();
            jsonStringer2.object().key("ab_codes").array();

            if (remoteAbConfig != null && remoteAbConfig.codes != null) {
                for (int j = 0; j < remoteAbConfig.codes.length; j++) {
                    remoteAbConfig.codes[j].writeJson(jsonStringer1);

                    //只有没有结束的实验分组才会被上报。
                    if (!remoteAbConfig.codes[j].isDisabled()) {
                        remoteAbConfig.codes[j].writeJson(jsonStringer2);
                    }
                }
            }

            if (localAbConfig != null && localAbConfig.codes != null) {
                for (int j = 0; j < localAbConfig.codes.length; j++) {
                    localAbConfig.codes[j].writeJson(jsonStringer1);

                    //只有没有结束的实验分组才会被上报。
                    if (!localAbConfig.codes[j].isDisabled()) {
                        localAbConfig.codes[j].writeJson(jsonStringer2);
                    }
                }
            }

            jsonStringer1.endArray();
            jsonStringer2.endArray();

            if (remoteAbConfig != null) {
                jsonStringer1.key("last_access").value(remoteAbConfig.lastAccessTime);
                jsonStringer1.key("timeout").value(remoteAbConfig.timeoutMillis);
                jsonStringer1.key("version").value(remoteAbConfig.version);
                jsonStringer2.key("last_access").value(remoteAbConfig.lastAccessTime);
                jsonStringer2.key("timeout").value(remoteAbConfig.timeoutMillis);
                jsonStringer2.key("version").value(remoteAbConfig.version);
            } else if (localAbConfig != null) {
                jsonStringer1.key("last_access").value(localAbConfig.lastAccessTime);
                jsonStringer1.key("timeout").value(localAbConfig.timeoutMillis);
                jsonStringer1.key("version").value(localAbConfig.version);
                jsonStringer2.key("last_access").value(localAbConfig.lastAccessTime);
                jsonStringer2.key("timeout").value(localAbConfig.timeoutMillis);
                jsonStringer2.key("version").value(localAbConfig.version);
            }

            jsonStringer1.endObject();
            jsonStringer2.endObject();
            result[0] = jsonStringer1.toString();
            result[1] = jsonStringer2.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void markAccessed() {
        lastAccessTime = System.currentTimeMillis();
        needsRebuild = true;
    }

    /**
     * Returns four flags: matched, first hit ever for the matched code, matched or session reset,
     * and new hourly window. Candidate codes are tried in order before defaultCode. The first
     * entry found gets a hit, and its code is written to realCode[0], which the caller sees only
     * when it passed a non-empty array. Disabled entries still count the hit but report no first
     * hit or window.
     */
    public boolean[] resolveCode(int[] probableCodes, int defaultCode, int[] realCode) {
        if (realCode == null || realCode.length < 1) {
            realCode = new int[] {
                    defaultCode
            };
        }

        // With no entries nothing can match, so all four flags are false and the session clock is
        // untouched.
        if (codes == null || codes.length == 0) {
            return new boolean[4];
        }

        boolean reset;
        // An expired session zeroes all counters first, so a match right after reports a first
        // hit; otherwise the access refreshes the clock.
        if (isExpired()) {
            resetHits();
            //重置了之后不认为成功，只认为创建了一个新的会话（实验命中从0开始）
            reset = true;
        } else {
            lastAccessTime = System.currentTimeMillis();
            needsRebuild = true;
            reset = false;
        }

        for (int i = 0; i < probableCodes.length; i++) {
            for (int j = 0; j < codes.length; j++) {
                if (codes[j].getCode() == probableCodes[i]) {
                    codes[j].incrementHits();
                    realCode[0] = probableCodes[i];
                    if (codes[j].isDisabled()) {
                        return new boolean[] {
                                true, false, true, false
                        };
                    } else {
                        // Example: a fresh entry with hitCount 0 becomes 1 after incrementHits, so
                        // firstHit is true; later calls see 2 or more.
                        boolean firstHit = codes[j].getHitCount() == 1;
                        boolean firstHitThisDay = codes[j].isWindowExpired();
                        return new boolean[] {
                                true, firstHit, true, firstHitThisDay
                        };
                    }
                }
            }
        }

        for (int i = 0; i < codes.length; i++) {
            if (codes[i].getCode() == defaultCode) {
                codes[i].incrementHits();
                realCode[0] = defaultCode;
                if (codes[i].isDisabled()) {
                    return new boolean[] {
                            true, false, true, false
                    };
                } else {
                    boolean firstHit = codes[i].getHitCount() == 1;
                    boolean firstHitToday = codes[i].isWindowExpired();
                    return new boolean[] {
                            true, firstHit, true, firstHitToday
                    };
                }
            }
        }

        // No entry matched; the third flag still tells whether the session was just reset.
        return new boolean[] {
                false, false, reset, false
        };
    }

    /**
     * Expired only when a positive timeout has elapsed since lastAccessTime. For example, a
     * timeout of 1800000 with the last access 31 minutes ago gives true.
     */
    public boolean isExpired() {
        return timeoutMillis > 0 &&
                System.currentTimeMillis() - lastAccessTime > timeoutMillis;
    }

    /**
     * 此配置是否有过期时间，如果返回false，那么此配置一旦生效就永不过期。
     */
    public boolean hasTimeout() {
        return timeoutMillis > 0;
    }

    /**
     * Restarts the session: each entry's hits and window time are zeroed, and the clock starts
     * now.
     */
    public void resetHits() {
        if (this.codes != null) {
            for (AbCode code : this.codes) {
                code.resetCounters();
            }
        }
        lastAccessTime = System.currentTimeMillis();
        needsRebuild = true;
    }
}
