/*
 * Opens the common web view screen, forcing the top bar visible after the base onCreate, and sets
 * showTitle false when the launching intent carries a non-empty EXTRA_ACCEPT_STRING.
 */
package com.renvozo.oxygen.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 用户协议页面
 */
public class UserProtocolWebViewActivity extends CommonWebviewActivity {
    private static final String CLASS_NAME = "com.renvozo.oxygen.common.activity.UserProtocolWebViewActivity";
    private boolean showTitle = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so this visibility wins over any set during base creation.
        setTopBarVisible(true);

        Intent intent = getIntent();
        String sdkAccept = intent.getStringExtra(CommonWebviewActivity.EXTRA_ACCEPT_STRING);
        if (!TextUtils.isEmpty(sdkAccept)) {
            showTitle = false;
        }
    }
}
