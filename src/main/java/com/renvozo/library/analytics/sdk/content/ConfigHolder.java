/*
 * Holds one SdkConfig; SdkConfig.Builder.build hands the new config to setConfig.
 */
package com.renvozo.library.analytics.sdk.content;

public interface ConfigHolder {
    void setConfig(SdkConfig config);

    SdkConfig getConfig();
}
