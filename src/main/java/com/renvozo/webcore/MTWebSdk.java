/*
 * Chooses between the system WebView and the TBS (X5) core, keeping the choice in static state.
 * forceWebType and applyWebType set currentWebType and toggle QbSdk. For TBS they start X5
 * initialization, whose callback reads the configuration held by ConfigReader and may switch back
 * to the system view. That happens when the configured web view is not TBS or when the loaded core
 * version matches a forbidden-version pattern.
 */
package com.renvozo.webcore;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.webview.utils.WebLogger;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTWebSdk {

    private static final WebType DEFAULT_WEB_TYPE = WebType.TBS;

    private static WebType currentWebType = DEFAULT_WEB_TYPE;

    private static TbsConfig webConfig = new TbsConfig();

    private static volatile boolean initialized = false;

    protected static String getCorePackageName(Context context) {
        Properties coreInfo = CoreInfoLoader.loadCoreInfo(context);
        if (coreInfo != null && !coreInfo.isEmpty()) {
            // Gives an empty string when the file is absent, empty or lacks the core_packagename
            // key; it only feeds a log line.
            return coreInfo.getProperty("core_packagename", "");
        }
        return "";
    }

    public static void forceWebType(Context context, WebType webType) {
        WebLogger.d("MTWebSdk", String.format("Force %s view.", webType.name()));
        applyWebType(context, webType);
    }

    public static int getCoreVersion(Context context) {
        return WebView.getTbsCoreVersion(context);
    }

    private static void applyWebType(final Context context, WebType webType) {
        currentWebType = webType;
        WebLogger.i("MTWebSdk", "Init WebView with " + currentWebType.name());

        // 初始化 WebView 相关属性
        if (currentWebType == WebType.SYSTEM) {
            // Choosing SYSTEM does not start X5 initialization, so forcing it from the init
            // callback cannot start another callback.
            QbSdk.forceSysWebView();
        } else if (currentWebType == WebType.TBS) {
            QbSdk.unForceSysWebView();
            initTbsEnvironment(context);
        }

    }

    private static void initTbsEnvironment(final Context context) {
        // 初始化 x5 Core
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                WebLogger.i("MTWebSdk", "init finished, web core from pkg :" + getCorePackageName(context));
                String cachedWebView = webConfig.getCachedWebView();
                //后台配置当前版本是系统内核时强制使用系统内核
                if (!WebType.TBS.name().equalsIgnoreCase(cachedWebView)) {
                    forceWebType(context, WebType.SYSTEM);
                    return;
                }

                //后台配置当前TBS版本为禁止使用的版本时强制使用系统内核
                String forbiddenVersion = webConfig.getForbiddenVersion();
                // An empty or missing forbidden_version leaves TBS in use.
                if (TextUtils.isEmpty(forbiddenVersion)) {
                    return;
                }
                // The setting is a regular expression that must match the whole decimal core
                // version. For example "43.*" matches version 43903 and forces the system view. An
                // invalid pattern makes Pattern.compile throw PatternSyntaxException inside this
                // callback.
                Pattern pattern = Pattern.compile(forbiddenVersion);
                Matcher matcher = pattern.matcher(String.valueOf(getCoreVersion(context)));
                if (matcher.matches()) {
                    forceWebType(context, WebType.SYSTEM);
                    WebLogger.e("MTWebSdk", "Server disable current core version !");
                }
            }

            @Override
            public void onViewInitFinished(boolean b) {
                WebLogger.i("MTWebSdk", "x5 view init result : " + b);
            }
        });
    }

    public enum WebType {
        SYSTEM, TBS
    }

    private static class TbsConfig {

        public String getCachedWebView() {
            // Both settings come from the tbs_webview_config group, read fresh on every call.
            return ConfigReader.getString("tbs_webview_config", "cached_webview", DEFAULT_WEB_TYPE.name());
        }

        public String getForbiddenVersion() {
            return ConfigReader.getString("tbs_webview_config", "forbidden_version", "");
        }

    }

}
