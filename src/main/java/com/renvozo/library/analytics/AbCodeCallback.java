/*
 * Callback that receives a changed A/B code as a string value paired with its int code.
 */
package com.renvozo.library.analytics;

public interface AbCodeCallback {
    void onAbCodeChanged(String code, int abCode);
}
