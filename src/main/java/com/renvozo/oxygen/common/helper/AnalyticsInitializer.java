/*
 * Starts the analytics SDK and the A/B testing SDK for the application. initAnalytics configures
 * and starts TeemoCore, then turns location, app-list and Wi‑Fi collection on or off by country.
 * initAbTesting runs its setup once per flag cycle. When a code arrives for a first-launch user,
 * it records that in LaunchFlags. resetInitFlag arms initAbTesting again.
 */
package com.renvozo.oxygen.common.helper;

import com.renvozo.library.abtesting.ABTestingCodeListener;
import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.LogLevel;
import com.renvozo.library.analytics.TeemoCore;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;

public class AnalyticsInitializer {
    private static final String TAG = AnalyticsUtils.class.getSimpleName();

    /**
     * True means initAbTesting has not run since class load or since the last resetInitFlag.
     */
    private static boolean initialized = true;


    /**
     * 初始化统计 SDK
     */
    public static void initAnalytics() {
        // 是否展示了电影级启动动画
        boolean isMovieShow = OxygenSuitSpHelper.isNeedShowMovieSplash();
        // Nothing is uploaded on start when the movie splash is to be shown. Events go up in
        // batches of 17 and are logged at the highest level to both debug output and file.
        TeemoCore.setup(BaseApplication.getApplication()).setMainProcess(true)
                .setDebugLogLevel(LogLevel.HIGHEST).setFileLogLevel(LogLevel.HIGHEST)
                .setUploadBatchSize(17).setUploadOnStart(!isMovieShow).start();

        TeemoCore.setChannel(AppEnvironment.getChannel());
        boolean isCnCountry = CountryLocationHelper.isChina();
        // The same three switches are enabled for China and disabled everywhere else.
        if (isCnCountry) {
            Debug.e(TAG, "onCreate: isCnCountry");
            TeemoCore.setSwitcher(true, Switcher.LOCATION, Switcher.APP_LIST, Switcher.WIFI);
        } else {
            Debug.e(TAG, "onCreate: is not CnCountry");
            TeemoCore.setSwitcher(false, Switcher.LOCATION, Switcher.APP_LIST, Switcher.WIFI);
        }
    }

    /**
     * 初始化A/B Testing
     */
    public static void initAbTesting() {
        // Only the first call after load or after resetInitFlag gets past this guard.
        if (initialized) {
            initialized = false;
        } else {
            return;
        }
        ABTestingManager.setApplication(BaseApplication.getApplication());
        ABTestingManager.init(null);

        ABTestingManager.setListener(new ABTestingCodeListener() {
            @Override
            public void onCodeReceived(String s) {
                // 首次启动的用户记录 AB code 已完成
                if (LaunchFlags.isFirstLaunch()) {
                    LaunchFlags.markAbCodeComplete();
                }
            }

            @Override
            public void onCodeChanged(String s) {
            }
        });
    }


    /**
     * 重置标志，使 {@link #initAbTesting()} 可以再次执行初始化。
     */
    public static void resetInitFlag() {
        initialized = true;
    }
}
