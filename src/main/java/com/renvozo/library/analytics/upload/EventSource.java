/*
 * Batch source interface, implemented by EventCursor.
 */
package com.renvozo.library.analytics.upload;

/**
 * 分批取出待上传的事件。next 返回下一批（同时确认上一批已上传），discard 丢弃当前批。
 */
interface EventSource {
    byte[] next();

    void discard();
}
