/*
 * Shared setup and public API for the analytics client, built once per process through a subclass.
 * The constructor registers the client in a static holder, sets log levels and reads an optional
 * XML config file. It then builds an SdkConfig with a fixed list of processors, letting the
 * subclass adjust the builder and react to the finished config. After that it installs lifecycle
 * callbacks and a crash handler. Event and setting calls then go to that SdkConfig.
 */
package com.renvozo.library.analytics;

import android.support.annotation.Nullable;
import android.util.Xml;

import com.renvozo.library.analytics.cloudcontrol.AnalyticsControl;
import com.renvozo.library.analytics.cloudcontrol.CrashReporter;
import com.renvozo.library.analytics.sdk.event.EventListenerHolder;
import com.renvozo.library.analytics.sdk.event.EventParamMixture.EventParamMixtureListener;
import com.renvozo.library.analytics.sdk.event.EventRecorder;
import com.renvozo.library.analytics.sdk.content.PathConfig;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.db.EventContentProvider;
import com.renvozo.library.analytics.sdk.device.IoUtils;
import com.renvozo.library.analytics.sdk.logging.DebugLog;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param;
import com.renvozo.library.analytics.gid.GidProvider;
import com.renvozo.library.analytics.sdk.processor.SessionProcessor;
import com.renvozo.library.analytics.sdk.processor.StatisticsProcessor;
import com.renvozo.library.analytics.core.CoreStore;
import com.renvozo.library.analytics.core.CoreRouter;
import com.renvozo.library.analytics.core.CoreCleaner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 初始化Analytics基本信息
 */
@SuppressWarnings("WeakerAccess")
abstract class BaseTeemoClient implements AnalyticsControl, SdkConfig.Listener {

    /**
     * Volatile, so a holder set on one thread is seen by the others.
     */
    private static volatile ClientHolder instance;

    final SdkConfig core;

    @SuppressWarnings("deprecation")
    BaseTeemoClient(TeemoCore.Builder args) {
        //防止重复初始化
        if (instance != null && instance.getClient() != null) {
            // Only one client per process is allowed: if the holder already has a client, any
            // later construction throws.
            throw new UnsupportedOperationException("Teemo should be initialized for once only.");
        }

        //创建实例
        instance = args.clientHolder;
        // The client is set on the holder before the builder runs, so getInstance already returns
        // it while the SdkConfig is being built and the subclass hooks run.
        instance.setClient(this);

        DebugLog.setLogLevel(args.debugLogLevel.level, args.fileLogLevel.level);
        //从自定义路径读取配置数据
        Map<String, String> configMap = readConfigMap(args);
        // When no config file is found, configMap is null and is passed on unchanged.
        SdkConfig.Builder coreBuilder = new SdkConfig.Builder(args.application, args.clientHolder)
                .setConfigMap(configMap)
                .setDataConfig(args.dataConfig)
                .setListener(this)
                .setGidProvider(GidProvider.getInstance())
                .setAbCodeListener(createListener(args.abCodeCallback))
                .addProcessor(new SessionProcessor())
                .addProcessor(new StatisticsProcessor())
                .addProcessor(new CoreStore(args.coreConfig))
                .addProcessor(new CoreRouter())
                .addComponent(new CoreCleaner())
                .setCloudListener(args.cloudListener);

        // The subclass hook runs after all the common settings and before build, which is the last
        // point where the builder can be changed.
        configure(coreBuilder);

        core = coreBuilder.build();
        // core is assigned before onSdkConfigReady, so the subclass can use the field inside that
        // hook.
        onSdkConfigReady(core);

        // Lifecycle callbacks and the crash handler are installed only after the config is fully
        // built. The crash handler replaces whatever default handler was set before.
        args.application.registerActivityLifecycleCallbacks(core.getLifecycleCallbacks());
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }

    /**
     * 创建公参监听
     */
    EventParamMixtureListener createListener(@Nullable AbCodeCallback abCodeCallback) {
        // The base class provides no A/B listener, so the callback passed in is dropped;
        // MainTeemoClient overrides this method.
        return null;
    }

    static AnalyticsControl getInstance() {
        // If the static field is still null, for example in a process where the constructor never
        // ran, the holder kept by EventContentProvider is reused. Its client must still be set, or
        // the check below throws.
        if (instance == null && EventContentProvider.holder != null) {
            instance = (ClientHolder) EventContentProvider.holder.clientHolder;
        }

        if (instance == null || instance.getClient() == null) {
            throw new UnsupportedOperationException(
                    "Please, initialize Teemo by calling 'Teemo.setup(Application).start()' " +
                            "before this invocation!"
            );
        }
        return instance.getClient();
    }

    /**
     * @return 返回Map数据使用存储
     * 用于存储用户外部配置
     */
    private static Map<String, String> readConfigMap(TeemoCore.Builder args) {
        // Reads the file only when a config directory has been set. Returns null when the
        // directory or AnalyticsConfig.xml is missing, or when parsing fails.
        String dir = PathConfig.DirHolder.dir;
        if (dir == null) {
            return null;
        }

        String filePath = dir + File.separator + "AnalyticsConfig.xml";
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        // The flag is set as soon as the file exists and before parsing, so it stays true even if
        // parsing fails.
        PathConfig.xmlConfigEnabled = true;
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));

            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            Map<String, String> map = new HashMap<>(16);

            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                // Each start tag that has attributes maps its first attribute's value to the tag's
                // text, so <item name="k">v</item> gives k -> v, and a repeated key keeps the
                // later text. nextText throws on a tag that holds child elements, which sends
                // control to the catch and returns null.
                if (evtType == XmlPullParser.START_TAG) {
                    if (xmlParser.getAttributeCount() > 0) {
                        String key = xmlParser.getAttributeValue(0);
                        String text = xmlParser.nextText();
                        map.put(key, text);
                    }
                }
                evtType = xmlParser.next();
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after a parse failure.
            IoUtils.close(is);
        }

        return null;
    }

    abstract void configure(SdkConfig.Builder builder);

    abstract void onSdkConfigReady(SdkConfig core);

    abstract protected boolean isMainProcess();

    @Override
    public void onInitialized(SdkConfig core) {
    }

    @Override
    @Deprecated
    public void setSessionId(String sessionId) {
        // The value is stored under the key "ab" through DbHelper.
        DbHelper.putString(core.getContext(), "ab", sessionId);
    }

    @Override
    public void setChannel(String channel) {
        DbHelper.putString(core.getContext(), "channel", channel);
    }

    @Override
    public void onEvent(String eventId, Param... params) {
        // Events are dropped without notice when the config has no recorder; the tagged variant
        // below follows the same rule.
        EventRecorder evtRecorder = core.getEventRecorder();
        if (evtRecorder == null) {
            return;
        }
        evtRecorder.record(eventId, params);
    }

    @Override
    public void onEventWithTag(String eventId, Param... params) {
        EventRecorder evtRecorder = core.getEventRecorder();
        if (evtRecorder == null) {
            return;
        }
        evtRecorder.recordWithTag(eventId, params);
    }

    @Override
    public void setSwitcher(boolean enabled, Switcher... switcher) {//自定义实现
    }

    @Override
    public void setSwitcherLocal(boolean enabled, Switcher... switcher) {//自定义实现
    }

    @Override
    public String getSessionId() {
        // A session id is generated on each call, passing whether this client runs in the main
        // process.
        return core.getSessionIdGenerator().generate(core, isMainProcess()).getSessionId();
    }

    @Override
    public void setListener(TeemoEvent event) {
        EventListenerHolder holder = core.getEventListenerHolder();
        if (holder == null) {
            return;
        }
        holder.setListener(event);
    }
}
