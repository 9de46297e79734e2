/*
 * Keeps app-wide environment settings in static fields: channel, beta flag, country code, API and
 * service hosts, and the debug-face flag. It also keeps a lazily created singleton that caches the
 * package version code and name. loadPackageInfo reads the version from PackageManager, then reads
 * channel and beta from the Eva config. If an XML file exists at the external-storage root, it
 * then parses that file, and the parsers from ApplicationConfigureParser write straight into these
 * fields. Because the test file is read last, its channel_id and is_beta values override the Eva
 * values. The version getters rerun the whole load whenever their cached value is empty.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class AppEnvironment {
    /**
     * Only read through isDebugEnabled, which also requires the test config file to have been
     * found.
     */
    public static boolean enableDebug;
    public static boolean internalBuild;
    public static String channel = "";//当前获取的channelId
    static boolean beta = false;//是否公测版
    static boolean showDebugFace;//预览是否展示人脸点
    /**
     * Zero means "not loaded yet"; getVersionCode reloads everything while it stays zero.
     */
    private int versionCode = 0;//版本正式编码
    private String versionName = null;//版本号


    private AppEnvironment() {
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, so the singleton is
     * created once and only when first needed.
     */
    private static class InstanceHolder {
        static final AppEnvironment INSTANCE = new AppEnvironment();
    }

    public static AppEnvironment getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getChannel() {
        return channel;
    }

    public static boolean isTestConfigFound() {
        return testConfigFound;
    }

    /**
     * True only when the test config file exists and enableDebug is set; either alone gives false.
     */
    public static boolean isDebugEnabled() {
        return isTestConfigFound() && enableDebug;
    }

    public static float getDefaultRatio() {
        return 0.8f;
    }

    public void loadPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Flags 0 ask for no extra package details. If the lookup throws, the version fields
            // keep their old values, but the Eva and test-config loads below still run.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            this.versionCode = pi.versionCode;
            this.versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Order matters: the test config is loaded after Eva so its entries for the same fields
        // take precedence.
        loadEvaConfig();//加载eva配置
        loadTestConfigFile();//加载测试配置文件
    }

    /**
     * 加载eva配置
     */
    public static void loadEvaConfig() {
        com.renvozo.library.eva.EvaConfig evaManager = com.renvozo.library.eva.Eva.getConfig(BaseApplication.getApplication());
        beta = evaManager.getBoolean("is_beta", false);
        channel = evaManager.getChannel();
    }

    /**
     * 加载测试配置文件
     */
    public static void loadTestConfigFile() {
        String configPath = Environment.getExternalStorageDirectory() + "/ConfigForTest_OXYGEN.xml";
        File configFile = new File(configPath);
        if (configFile.exists()) {
            // Set before parsing, so a file that exists but fails to parse still counts as found.
            testConfigFound = true;
            FileInputStream fStream = null;
            BufferedInputStream iStream = null;
            try {
                fStream = new FileInputStream(configFile);
                // 80960-byte read buffer around the raw file stream.
                iStream = new BufferedInputStream(fStream, 80960);
                XmlPullParser mXPP = Xml.newPullParser();
                mXPP.setInput(iStream, "UTF-8");
                parseConfigXml(mXPP);
            } catch (Exception e) {
                Debug.d("ApplicationConfigure", e.getMessage());
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the first does not
                // skip the second.
                try {
                    if (fStream != null) {
                        fStream.close();
                    }
                } catch (Exception e) {
                    Debug.d("ApplicationConfigure", e.getMessage());
                    e.printStackTrace();
                }
                try {
                    if (iStream != null) {
                        iStream.close();
                    }
                } catch (IOException e) {
                    Debug.d("ApplicationConfigure", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the pull-parser events and uses the value of the first attribute of each start tag as
     * the key into the parser map; the tag name and attribute name are ignored. For example, <item
     * name="channel_id">google</item> sets channel to "google". Any exception stops the walk, and
     * fields set before it keep their new values.
     */
    public static void parseConfigXml(XmlPullParser mXPP) {
        try {
            int mEventType = mXPP.getEventType();
            HashMap<String,ApplicationConfigureParser.ConfigParser> configParsers = ApplicationConfigureParser.getConfigParsers();
            ApplicationConfigureParser.ConfigParser configParser;
            while (mEventType != XmlPullParser.END_DOCUMENT) { // 文档未结束
                switch (mEventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (mXPP.getAttributeCount() > 0) {
                            String tag = mXPP.getAttributeValue(0);
                            if (configParsers != null) {
                                configParser = configParsers.get(tag);
                                if (configParser != null) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its END_TAG, which the next() below then steps past.
                                    configParser.parse(mXPP.nextText());
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                mEventType = mXPP.next(); // 推动下一个事件
            }
        } catch (Exception e) {
            Debug.d("ApplicationConfigure", e.getMessage());
            e.printStackTrace();
        }
    }

    public int getDeviceType() {
        return com.renvozo.library.util.device.DeviceUtil.getDeviceType();
    }

    public int getVersionCode() {
        // A genuine version code of 0 would make every call reload package info and the configs.
        if (versionCode == 0) {
            loadPackageInfo(BaseApplication.getApplication());
        }
        return versionCode;
    }

    public String getVersionName() {
        // An empty or null name triggers a full reload, including the Eva and test-config reads.
        if (TextUtils.isEmpty(versionName)) {
            loadPackageInfo(BaseApplication.getApplication());
        }
        return versionName;
    }

    public static boolean isGoogleChannel() {
        return "google".equals(channel);
    }

    public static boolean isInternalBuild() {
        // Internal when the flag is set, or when the channel is "xm" (any case) and the X5 WebView
        // setting is off.
        return internalBuild || ("xm".equalsIgnoreCase(channel)&& !AppSettings.getX5WebView());
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static boolean isShowDebugFace() {
        return showDebugFace;
    }

    /**
     * Only loadTestConfigFile sets this, and nothing in this class sets it back to false.
     */
    private static boolean testConfigFound;
    /**
     * Null unless the test config supplies country_code.
     */
    static String countryCode;
    /**
     * Defaults used until a test config replaces them through api_host or service_host.
     */
    static String apiHost = "https://api.vendor.example";//接口域名
    static String serviceHost = "https://api.vendor.example";//升级与反馈接口域名

    /**
     * The host of the app's API (material lists and the like); a test configuration may name
     * another.
     */
    public static String getApiHost() {
        return apiHost;
    }

    /**
     * The host of the update and feedback servers; a test configuration may name another.
     */
    public static String getServiceHost() {
        return serviceHost;
    }

}
