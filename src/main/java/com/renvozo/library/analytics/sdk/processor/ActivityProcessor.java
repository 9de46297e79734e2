/*
 * Registers activity lifecycle callbacks when loaded and, for activities annotated with
 * AnalyticsPage, records a type 2 event on resume with subtype 1 and on pause with subtype 2.
 * Activities without the annotation are ignored.
 */
package com.renvozo.library.analytics.sdk.processor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.analytics.annotation.AnalyticsPage;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;

/**
 * 标注了 @AnalyticsPage 的 Activity 在可见时记录页面开始、离开时记录页面结束
 */
public class ActivityProcessor implements SdkPlugin {

    @Override
    public void onPluginLoaded(final SdkConfig config) {
        ((Application) config.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                recordPage(config, activity, 1);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                recordPage(config, activity, 2);
            }

            // The remaining lifecycle stages record nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * @param subtype 1 页面开始，2 页面结束
     */
    private static void recordPage(SdkConfig config, Activity activity, int subtype) {
        AnalyticsPage page = activity.getClass().getAnnotation(AnalyticsPage.class);
        if (page != null) {
            // pageId wins when non-empty, otherwise name is used; pageId "" and name "home"
            // records "home".
            String name = TextUtils.isEmpty(page.pageId()) ? page.name() : page.pageId();
            // Goes through the event recorder so the page event passes the same pipeline as any
            // other.
            config.getEventRecorder().record(2, subtype, name);
        }
    }
}
