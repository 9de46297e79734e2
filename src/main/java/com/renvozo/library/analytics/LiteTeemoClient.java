/*
 * Client for processes other than the main one: it sets the SDK to run asynchronously, reports
 * itself as not the main process, and adds nothing once the config is ready.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.content.SdkConfig;

@SuppressWarnings("WeakerAccess")
final class LiteTeemoClient extends BaseTeemoClient {

    LiteTeemoClient(TeemoCore.Builder builder) {
        super(builder);
    }

    @Override
    void configure(SdkConfig.Builder builder) {
        builder.setSynchronous(false);
    }

    @Override
    void onSdkConfigReady(SdkConfig core) {

    }

    @Override
    protected boolean isMainProcess() {
        return false;
    }

}
