/*
 * Holds one message as plain public fields. It is Serializable so that it can travel as an intent
 * extra, as InnerReceiver reads "pushInfo".
 */
package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

/**
 * One push message, as PushServerApi.parsePushInfo reads it from its JSON payload.
 */
public class PushInfo implements Serializable {
    public String id;
    public String taskType;
    public String sdk_uri;
    public String title;
    public String desc;
    public String uri;
    public String url;
    public String sound;
    public String attachment;
    public String bigPicture;
    public String extra;
    public long expire;
    public String pkg;
    public String scheme;
    public PopInfo popInfo;
    public String payload;

    @Override
    public String toString() {
        // Shows only id, title, desc and uri, so logs leave out the other fields.
        return "PushInfo{id=" + id + ", title=" + title + ", desc=" + desc + ", uri=" + uri + "}";
    }
}
