/*
 * Plugin interface that requires onResume and onPause rather than using SdkPlugin's empty
 * defaults.
 */
package com.renvozo.library.analytics.sdk.observer;

import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;

public interface LifecycleListener extends SdkPlugin {
    void onResume();

    void onPause();
}
