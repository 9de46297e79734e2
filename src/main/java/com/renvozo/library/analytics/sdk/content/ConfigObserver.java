/*
 * Namespace for the listener that the registry calls with the config after a change.
 */
package com.renvozo.library.analytics.sdk.content;

public class ConfigObserver {
    /**
     * 开关等配置改变后调用
     */
    public interface ConfigChangeListener {
        void onConfigChanged(SdkConfig config);
    }
}
