/*
 * Remembers up to the 15 most recent distinct device tokens and reports whether one is new,
 * rejecting empty ones; synchronized so concurrent callers share one list.
 */
package com.renvozo.pushkit;

import android.text.TextUtils;

import java.util.LinkedList;

public class TokenDeduplicator {
    private LinkedList<String> recentTokens = new LinkedList<>();

    public synchronized boolean addIfAbsent(String deviceToken) {
        if (TextUtils.isEmpty(deviceToken)) {
            return false;
        }
        if (recentTokens.contains(deviceToken)) {
            return false;
        }
        recentTokens.add(deviceToken);
        if (recentTokens.size() > 15) {
            recentTokens.remove(0);
        }
        return true;
    }
}
