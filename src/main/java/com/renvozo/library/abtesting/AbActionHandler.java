/*
 * Answers two action strings. One returns the current A/B code string under RESULT_KEY_ABINFO. The
 * other enters the experiments described by the arguments and returns the entered code. Any other
 * action yields null.
 */
package com.renvozo.library.abtesting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.analytics.sdk.content.SdkConfig;

class AbActionHandler implements SdkConfig.ActionHandler {
    protected AbActionHandler() {
    }

    @Override
    public Bundle handle(SdkConfig config, @NonNull String action, @Nullable String value,
                         @Nullable Bundle args) {
        if ("absdk_getAbInfo".equals(action)) {
            Bundle bundle = new Bundle();
            bundle.putString("RESULT_KEY_ABINFO",
                    ABTestingManager.getCodes(config.getContext()));
            return bundle;
        }

        if ("absdk_enterResult".equals(action)) {
            // Entering needs arguments; without them the action returns null instead of a result
            // bundle.
            if (args == null) {
                return null;
            }

            // Missing keys fall back to Bundle defaults: a null array, code 0 and dry run false.
            int[] codeInOneTest = args.getIntArray("EXTRA_KEY_ALL_CODES_IN_ONE_TEST");
            int defaultCode = args.getInt("EXTRA_KEY_DEFAULT_CODE");
            boolean dryRun = args.getBoolean("EXTRA_KEY_DRY_RUN");
            int result = ABTestingManager
                    .joinExperiments(config.getContext(), codeInOneTest, defaultCode, dryRun);
            Bundle bundle = new Bundle();
            bundle.putInt("RESULT_KEY_ENTERED_CODE", result);
            return bundle;
        }

        return null;
    }
}
