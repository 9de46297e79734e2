/*
 * Static entry point of the analytics SDK. setup returns a Builder that gathers options, and start
 * creates this process's client. After that, channel, event and switch calls are forwarded to
 * BaseTeemoClient.getInstance(). The page and GID methods read the SdkConfig singleton directly.
 * getGid returns null while no config exists, but the page methods dereference it with no check.
 */
package com.renvozo.library.analytics;

import android.app.Application;
import android.os.Environment;

import com.renvozo.library.analytics.cloudcontrol.AnalyticsControl;
import com.renvozo.library.analytics.sdk.content.PathConfig;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.observer.ResultCallback;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计 SDK 入口：TeemoCore.setup(application)...start() 初始化，之后记录事件和页面。
 */
public final class TeemoCore {

    /**
     * Private, so the class is only used through its static methods.
     */
    private TeemoCore() {
    }

    public static Builder setup(Application application) {
        return new Builder(application);
    }

    private static AnalyticsControl client() {
        return BaseTeemoClient.getInstance();
    }

    public static String getGid() {
        SdkConfig config = SdkConfig.getInstance();
        // Before any SdkConfig is built this returns null; after that, the provider reads or
        // creates the stored id.
        return config == null ? null : config.getGidProvider().getGid(config.getContext());
    }

    /**
     * 统计设备标识即 GID
     */
    public static String getDeviceId() {
        return getGid();
    }

    public static void setChannel(String channel) {
        client().setChannel(channel);
    }

    public static void onEvent(String eventId, Param... params) {
        client().onEvent(eventId, params);
    }

    public static void setSwitcher(boolean enabled, Switcher... switchers) {
        client().setSwitcher(enabled, switchers);
    }

    /**
     * 页面开始（类型 2，子类型 1）
     */
    public static void startPage(String pageName, Param... params) {
        // Unlike onEvent, this goes straight to the recorder with no null check, so it throws if
        // no SdkConfig has been built yet.
        SdkConfig.getInstance().getEventRecorder().record(2, 1, pageName, params);
    }

    /**
     * 页面结束（类型 2，子类型 2）
     */
    public static void stopPage(String pageName, Param... params) {
        // Pairs with startPage; only the subtype differs.
        SdkConfig.getInstance().getEventRecorder().record(2, 2, pageName, params);
    }

    public static final class Builder {
        final Application application;
        final ClientHolder clientHolder = new ClientHolder.DefaultClientHolder();
        /**
         * Both log levels default to HIGHEST unless a setter changes them.
         */
        LogLevel debugLogLevel = LogLevel.HIGHEST;
        LogLevel fileLogLevel = LogLevel.HIGHEST;
        /**
         * 初始化时设置的配置值（测试配置文件中的同名值优先）
         */
        final Map<String, String> dataConfig = new HashMap<>();
        /**
         * 最多保存的未上传事件数
         */
        int coreConfig = 5000;
        AbCodeCallback abCodeCallback;
        ResultCallback<String> cloudListener;
        /**
         * Defaults to false, so start builds the lite client unless setMainProcess(true) is
         * called.
         */
        private boolean mainProcess;

        Builder(Application application) {
            this.application = application;
        }

        /**
         * 主进程负责采集设备信息、上传和云控；其它进程只记录事件
         */
        public Builder setMainProcess(boolean mainProcess) {
            this.mainProcess = mainProcess;
            return this;
        }

        public Builder setDebugLogLevel(LogLevel level) {
            this.debugLogLevel = level;
            return this;
        }

        public Builder setFileLogLevel(LogLevel level) {
            this.fileLogLevel = level;
            return this;
        }

        /**
         * 攒够多少条事件即上传（云控可覆盖）
         */
        public Builder setUploadBatchSize(int size) {
            // Kept as text under upload_batch_size; for example, 50 is stored as "50".
            dataConfig.put("upload_batch_size", String.valueOf(size));
            return this;
        }

        /**
         * 初始化完成即上传上次运行留下的事件
         */
        public Builder setUploadOnStart(boolean uploadOnStart) {
            // Stored as "true" or "false" under upload_on_start.
            dataConfig.put("upload_on_start", String.valueOf(uploadOnStart));
            return this;
        }

        /**
         * 同一进程再次以新的 Application 启动时，先前的客户端随旧 Application 作废
         */
        public void start() {
            SdkConfig previous = SdkConfig.getInstance();
            // Compared by reference: only a config built for a different Application object has
            // its holder's client cleared. A repeat start with the same Application leaves it
            // alone.
            if (previous != null && previous.getContext() != application) {
                ((ClientHolder) previous.clientHolder).setClient(null);
            }
            // Set before the client is built, to the path of the external storage root.
            PathConfig.DirHolder.dir = Environment.getExternalStorageDirectory().getPath();
            // The client object is constructed for its effects and is not kept here.
            if (mainProcess) {
                new MainTeemoClient(this);
            } else {
                new LiteTeemoClient(this);
            }
        }
    }
}
