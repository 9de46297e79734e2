/*
 * Opens the common web view screen with its top bar forced visible after the base onCreate, and
 * clears showTitle when the launching intent carries a non-empty accept string.
 */
package com.renvozo.oxygen.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class LicenseWebViewActivity extends CommonWebviewActivity {
    private boolean showTitle = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopBarVisible(true);
        Intent intent = getIntent();
        String sdkAccept = intent.getStringExtra(CommonWebviewActivity.EXTRA_ACCEPT_STRING);
        if (!TextUtils.isEmpty(sdkAccept)) {
            showTitle = false;
        }
    }
}
