/*
 * Holds one share page address, chosen once at class load: the test host when a test configuration
 * is found, otherwise the production host.
 */
package com.renvozo.oxygen.framework.common.share;

import com.renvozo.oxygen.framework.common.util.AppEnvironment;

/**
 * 提供一些url
 */

public class ShareUrls {
    public static final String ibonUrl = AppEnvironment.isTestConfigFound() ? "http://test.example/h5/ibon/?showUserImg=1 " : "https://h5.example/h5/ibon";
}
