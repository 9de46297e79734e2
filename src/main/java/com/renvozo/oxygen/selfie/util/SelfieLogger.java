/*
 * Writes debug messages under the selfie_dev tag only when AppEnvironment reports a test
 * configuration.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

public class SelfieLogger {
    public static String TAG = "selfie_dev";

    public static void logDebug(String msg) {

        boolean setting = AppEnvironment.isTestConfigFound();
        if (setting) {
            Debug.debug(TAG, msg);
        }
    }
}
