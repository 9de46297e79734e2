package com.renvozo.oxygen.common.helper;

import com.renvozo.library.abtesting.b_2;
import com.renvozo.library.abtesting.e;
import com.renvozo.library.analytics.f;
import com.renvozo.library.analytics.j;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;

public class AnalyticsInitializer {
    private static final String TAG = AnalyticsUtils.class.getSimpleName();

    private static boolean initialized = true;


    /**
     * 初始化统计 SDK
     */
    public static void initAnalytics() {
        // 是否展示了电影级启动动画
        boolean isMovieShow = OxygenSuitSpHelper.isNeedShowMovieSplash();
        j.a(OxygenApplication.getApplication()).a(true).a(f.a).b(f.a)
                .a(17).b(!isMovieShow).a();

        j.b(AppEnvironment.getChannel());
        boolean isCnCountry = CountryLocationHelper.isChina();
        if (isCnCountry) {
            Debug.c(TAG, "onCreate: isCnCountry");
            j.a(Switcher.LOCATION);
            j.a(Switcher.APP_LIST);
            j.a(Switcher.WIFI);
        } else {
            Debug.c(TAG, "onCreate: is not CnCountry");
            j.b(Switcher.LOCATION);
            j.b(Switcher.APP_LIST);
            j.b(Switcher.WIFI);
        }
    }

    /**
     * 初始化A/B Testing
     */
    public static void initAbTesting() {
        if (initialized) {
            initialized = false;
        } else {
            return;
        }
        com.renvozo.library.analytics.extend.c.a();
        com.renvozo.library.analytics.extend.c.a(true, null);

        e.a(new b_2() {
            @Override
            public void a(String s) {
                // 首次启动的用户记录 AB code 已完成
                if (LaunchFlags.isFirstLaunch()) {
                    LaunchFlags.markAbCodeComplete();
                }
            }

            @Override
            public void b(String s) {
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
