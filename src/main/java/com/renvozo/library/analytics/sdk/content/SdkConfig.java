/*
 * Holds the analytics SDK's runtime settings and event pipeline as a process-wide singleton that
 * Builder.build publishes. A recorded event passes through the processors in the order they were
 * added, and each gets this config. The inner Registry keeps plugins, change listeners and type
 * listeners: it calls onPluginLoaded on registration and fans out change and type notifications.
 * Cloud control documents live Base64-encoded in the teemo_prefs SharedPreferences. Switch states
 * are kept in DbHelper storage, with an in-memory override for each process.
 */
package com.renvozo.library.analytics.sdk.content;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.renvozo.library.analytics.R;
import com.renvozo.library.analytics.gid.GidProvider;
import com.renvozo.library.analytics.sdk.constants.CloudControlKeys;
import com.renvozo.library.analytics.sdk.content.ConfigObserver.ConfigChangeListener;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.db.EventContentProvider;
import com.renvozo.library.analytics.sdk.event.EventListenerHolder;
import com.renvozo.library.analytics.sdk.event.EventParamMixture;
import com.renvozo.library.analytics.sdk.event.EventRecorder;
import com.renvozo.library.analytics.sdk.observer.ResultCallback;
import com.renvozo.library.analytics.sdk.observer.TypeListener;
import com.renvozo.library.analytics.sdk.plugin.SdkEventListener;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent;
import com.renvozo.library.analytics.sdk.processor.SessionProcessor;
import com.renvozo.library.analytics.sdk.property.PropertyStore;
import com.renvozo.library.analytics.sdk.settings.UploadSettings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计 SDK 的运行配置与事件管线：事件依次经过各 EventProcessor（会话、公参、存储、路由），
 * 插件经 Registry 登记，随应用前后台切换得到通知。
 * 配置值依次取测试配置文件 AnalyticsConfig.xml、初始化时设置的值、默认值。
 */
public class SdkConfig {
    /**
     * volatile, so a config published by build on one thread is seen by the others; it stays null
     * until the first build.
     */
    private static volatile SdkConfig instance;

    /**
     * 持有本进程统计客户端的 ClientHolder
     */
    public final ConfigHolder clientHolder;
    private final Application application;
    /**
     * Consulted before dataConfig; either map may be null, and is then skipped.
     */
    private final Map<String, String> configMap;
    private final Map<String, String> dataConfig;
    private final Listener listener;
    private final GidProvider gidProvider;
    /**
     * Passed unchanged to every SdkEventListener on each change notification, and may be null.
     */
    private final ResultCallback<String> cloudListener;
    private final List<EventProcessor> processors;
    private final Registry registry = new Registry();
    private final EventRecorder eventRecorder = new EventRecorder(this);
    private final EventListenerHolder eventListenerHolder = new EventListenerHolder();
    private final EventParamMixture paramMixture;
    /**
     * Per-process overrides that take precedence over stored switch values.
     */
    private final Map<Switcher, Boolean> localSwitchers = new EnumMap<>(Switcher.class);
    /**
     * Backed by the private teemo_prefs SharedPreferences file.
     */
    private final Prefs prefs;

    public interface Listener {
        void onInitialized(SdkConfig config);
    }

    /**
     * 处理经 EventContentProvider 送来的动作，返回 null 表示未处理
     */
    public interface ActionHandler {
        Bundle handle(SdkConfig config, String action, String value, Bundle args);
    }

    /**
     * One stage of the pipeline; process runs once for every event, in the order the stages were
     * added.
     */
    public interface EventProcessor {
        void process(SdkConfig config, BaseEvent event);
    }

    /**
     * A handler stored under the empty-string key serves as the fallback for any action without
     * its own handler.
     */
    private final Map<String, ActionHandler> actionHandlers = new ConcurrentHashMap<>();

    /**
     * The builder's processors list is shared, not copied, so a processor added to the builder
     * after build also joins this pipeline.
     */
    private SdkConfig(Builder builder) {
        application = builder.application;
        clientHolder = builder.clientHolder;
        configMap = builder.configMap;
        dataConfig = builder.dataConfig;
        listener = builder.listener;
        gidProvider = builder.gidProvider;
        cloudListener = builder.cloudListener;
        processors = builder.processors;
        // The A/B code listener may be null when the builder never set one.
        paramMixture = new EventParamMixture(builder.abCodeListener);
        prefs = new Prefs(application.getSharedPreferences("teemo_prefs", Context.MODE_PRIVATE));
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return application;
    }

    /**
     * Asks the Application for its application context instead of returning the Application
     * itself.
     */
    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    // ---- 配置值 ----

    private String getValue(String key, String defaultValue) {
        // containsKey is checked rather than a null result from get, so a key mapped to null
        // returns null instead of falling through to the next source.
        if (configMap != null && configMap.containsKey(key)) {
            return configMap.get(key);
        }
        if (dataConfig != null && dataConfig.containsKey(key)) {
            return dataConfig.get(key);
        }
        return defaultValue;
    }

    private boolean isTrue(String key) {
        // Only the text "true", in any letter case, counts as true; a missing key reads as
        // "false".
        return Boolean.parseBoolean(getValue(key, "false"));
    }

    public String getAppKey() {
        // Read from the app's resources on every call.
        return application.getString(R.string.teemo_app_key);
    }

    public String getAesKey() {
        return application.getString(R.string.teemo_ab_aes_key);
    }

    public int getAppKeyVersion() {
        return application.getResources().getInteger(R.integer.teemo_ab_aes_version);
    }

    /**
     * 统计、云控与 A/B 服务器；系统属性 teemo.server 可指向其它服务器（测试用）
     */
    private static String server() {
        // Default base for the four URLs below; each URL can also be replaced through its own
        // config key.
        return System.getProperty("teemo.server", "https://teemo.vendor.example");
    }

    public String getUploadUrl() {
        return getValue("upload_url", server() + "/upload");
    }

    public String getCloudControlUrl() {
        return getValue("cloud_control_url", server() + "/cloud_control");
    }

    public String getEmergencyControlUrl() {
        return getValue("emergency_control_url", server() + "/emergency_control");
    }

    public String getAbTestingUrl() {
        return getValue("ab_url", server() + "/ab");
    }

    /**
     * 测试模式不读取设备标识
     */
    public boolean isTestMode() {
        return isTrue("test_mode");
    }

    public boolean isDebugMode() {
        return isTrue("debug");
    }

    /**
     * 每次触发都立即上传
     */
    public boolean isImmediateDebugMode() {
        return isTrue("immediate_debug");
    }

    /**
     * 连接正式环境（A/B 实验取线上编号）
     */
    public boolean isOnline() {
        // Only the exact text "false" turns this off; a missing key or any other value, such as
        // "no", keeps it on.
        return !"false".equals(getValue("online", "true"));
    }

    public boolean isDeviceIdAllowed() {
        return !isTestMode();
    }

    /**
     * 紧急云控下发 {"disable":true} 时停止联网
     */
    public boolean isDisabled() {
        // With no emergency document stored, getControl returns an empty object, so this reports
        // false.
        return getControl(CloudControlKeys.EMERGENCY_CONTROL_KEY).optBoolean("disable", false);
    }

    public JSONObject getControl(String key) {
        String encoded = prefs.getSharedPreferences().getString(key, null);
        try {
            // The stored value is Base64 text of a JSON object.
            return encoded == null ? new JSONObject() : new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT)));
        } catch (Exception e) {
            // Bad Base64 and bad JSON both yield an empty object, so callers fall back to their
            // defaults.
            return new JSONObject();
        }
    }

    public UploadSettings getUploadSettings() {
        // The batch size comes from the config sources and defaults to "0"; text that is not a
        // number makes parseInt throw NumberFormatException.
        return new UploadSettings(getControl(CloudControlKeys.CLOUD_CONTROL_KEY),
                Integer.parseInt(getValue("upload_batch_size", "0")));
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public PropertyStore getProperties() {
        // A new store is created on each call.
        return new PropertyStore(application);
    }

    public GidProvider getGidProvider() {
        return gidProvider;
    }

    public EventParamMixture getParamMixture() {
        return paramMixture;
    }

    // ---- 开关 ----

    public boolean isSwitchOn(Switcher switcher) {
        // An override set through setSwitcherLocal wins over the stored value.
        Boolean local = localSwitchers.get(switcher);
        if (local != null) {
            return local;
        }
        // Otherwise the value stored under "switch_" plus the enum name is read, defaulting to
        // "1". Only "0" means off, so a switch never set is on.
        return !"0".equals(DbHelper.getString(application, "switch_" + switcher.name(), "1"));
    }

    /**
     * 保存开关并通知监听者
     */
    public void setSwitcher(boolean enabled, Switcher... switchers) {
        for (Switcher switcher : switchers) {
            // Dropping the local override lets the saved value take effect; for example,
            // setSwitcherLocal(false, X) followed by setSwitcher(true, X) leaves X on.
            localSwitchers.remove(switcher);
            DbHelper.putString(application, "switch_" + switcher.name(), enabled ? "1" : "0");
        }
        // Listeners are notified once, after all switches are written, even when the array is
        // empty.
        registry.notifyChanged();
    }

    /**
     * 只在本进程生效，不保存
     */
    public void setSwitcherLocal(boolean enabled, Switcher... switchers) {
        for (Switcher switcher : switchers) {
            // Only memory changes, so a new process starts again from the stored values.
            localSwitchers.put(switcher, enabled);
        }
        registry.notifyChanged();
    }

    // ---- 动作 ----

    /**
     * 以 "" 登记的处理者处理所有未单独登记的动作
     */
    public void registerListener(String action, ActionHandler handler) {
        // ConcurrentHashMap rejects null keys and values, so a null action or handler throws
        // NullPointerException. A second handler for the same action replaces the first.
        actionHandlers.put(action, handler);
    }

    public Bundle handleAction(String action, String value, Bundle args) {
        // A null action skips the lookup, because ConcurrentHashMap.get throws on null, and goes
        // straight to the fallback handler.
        ActionHandler handler = action == null ? null : actionHandlers.get(action);
        if (handler == null) {
            handler = actionHandlers.get("");
        }
        // With neither a specific handler nor a fallback handler, the result is null.
        return handler == null ? null : handler.handle(this, action, value, args);
    }

    // ---- 事件管线 ----

    public void process(BaseEvent event) {
        // Stages run on the caller's thread, in the order added to the builder; an exception from
        // one stage stops the ones after it.
        for (EventProcessor processor : processors) {
            processor.process(this, event);
        }
    }

    public EventRecorder getEventRecorder() {
        return eventRecorder;
    }

    public EventListenerHolder getEventListenerHolder() {
        return eventListenerHolder;
    }

    public SessionProcessor getSessionIdGenerator() {
        // Returns the pipeline's own SessionProcessor when one was added.
        for (EventProcessor processor : processors) {
            if (processor instanceof SessionProcessor) {
                return (SessionProcessor) processor;
            }
        }
        // With none in the pipeline, every call returns a fresh instance that nothing else shares.
        return new SessionProcessor();
    }

    public Registry getRegistry() {
        return registry;
    }

    /**
     * 第一个 Activity 启动时应用进入前台，最后一个停止时进入后台
     */
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            // Number of activities started and not yet stopped; each returned callbacks object
            // keeps its own count.
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the step from 0 to 1 fires onResume.
                if (started++ == 0) {
                    // The list is rebuilt on each call: registered plugins first, then processors
                    // that are also plugins.
                    for (SdkPlugin plugin : registry.lifecyclePlugins()) {
                        plugin.onResume();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: only the step from 1 to 0 fires onPause.
                if (--started == 0) {
                    for (SdkPlugin plugin : registry.lifecyclePlugins()) {
                        plugin.onPause();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    private void initialize() {
        // Order: the listener sees the finished config first, then change listeners and event
        // listeners run, and last, type 101 is announced when upload_on_start is true.
        if (listener != null) {
            listener.onInitialized(this);
        }
        registry.notifyChanged();
        if (isTrue("upload_on_start")) {
            // This is the same code that CoreRouter reports for the session marker -101; a type
            // listener gets only the int and cannot tell the two apart.
            registry.notifyType(101);
        }
    }

    /**
     * 插件登记处
     */
    public class Registry {
        /**
         * Copy-on-write lists let notifications iterate over a snapshot while another thread
         * registers, since build may initialize on a background thread.
         */
        private final List<SdkPlugin> plugins = new CopyOnWriteArrayList<>();
        private final List<SdkEventListener> eventListeners = new CopyOnWriteArrayList<>();
        private final List<ConfigChangeListener> configListeners = new CopyOnWriteArrayList<>();
        private final List<TypeListener> typeListeners = new CopyOnWriteArrayList<>();

        public void register(SdkPlugin plugin) {
            // The plugin is listed before onPluginLoaded runs, so it stays listed even if loading
            // throws.
            plugins.add(plugin);
            plugin.onPluginLoaded(SdkConfig.this);
        }

        /**
         * Same as register(SdkPlugin); build uses it for the builder's components.
         */
        public void registerComponent(SdkPlugin component) {
            register(component);
        }

        /**
         * Registering a listener triggers no callback; listeners are reached only through
         * notifyChanged.
         */
        public void register(SdkEventListener eventListener) {
            eventListeners.add(eventListener);
        }

        public void register(ConfigChangeListener configListener) {
            configListeners.add(configListener);
        }

        public void register(TypeListener typeListener) {
            typeListeners.add(typeListener);
        }

        /**
         * Snapshot used by the lifecycle callbacks; a processor that is also registered as a
         * plugin appears in it twice.
         */
        List<SdkPlugin> lifecyclePlugins() {
            List<SdkPlugin> all = new ArrayList<>(plugins);
            for (EventProcessor processor : processors) {
                if (processor instanceof SdkPlugin) {
                    all.add((SdkPlugin) processor);
                }
            }
            return all;
        }

        void notifyChanged() {
            // Config listeners run before event listeners, and every event listener receives the
            // same cloud listener.
            for (ConfigChangeListener configListener : configListeners) {
                configListener.onConfigChanged(SdkConfig.this);
            }
            for (SdkEventListener eventListener : eventListeners) {
                eventListener.onChanged(cloudListener);
            }
        }

        public void notifyType(int type) {
            for (TypeListener typeListener : typeListeners) {
                typeListener.onType(type);
            }
        }
    }

    /**
     * Writes go through apply, so they finish asynchronously and report no failure.
     */
    public static class Prefs {
        private final SharedPreferences preferences;

        Prefs(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public SharedPreferences getSharedPreferences() {
            return preferences;
        }

        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static class Builder {
        private final Application application;
        private final ConfigHolder clientHolder;
        private Map<String, String> configMap;
        private Map<String, String> dataConfig;
        private Listener listener;
        private GidProvider gidProvider;
        private EventParamMixture.EventParamMixtureListener abCodeListener;
        private ResultCallback<String> cloudListener;
        /**
         * False by default, so build initializes on a background thread unless
         * setSynchronous(true) is called.
         */
        private boolean synchronous;
        private final List<EventProcessor> processors = new ArrayList<>();
        private final List<SdkPlugin> components = new ArrayList<>();

        public Builder(Application application, ConfigHolder clientHolder) {
            this.application = application;
            this.clientHolder = clientHolder;
        }

        public Builder setConfigMap(Map<String, String> configMap) {
            this.configMap = configMap;
            return this;
        }

        public Builder setDataConfig(Map<String, String> dataConfig) {
            this.dataConfig = dataConfig;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setGidProvider(GidProvider gidProvider) {
            this.gidProvider = gidProvider;
            return this;
        }

        public Builder setAbCodeListener(EventParamMixture.EventParamMixtureListener abCodeListener) {
            this.abCodeListener = abCodeListener;
            return this;
        }

        public Builder addProcessor(EventProcessor processor) {
            processors.add(processor);
            return this;
        }

        public Builder addComponent(SdkPlugin component) {
            components.add(component);
            return this;
        }

        public Builder setCloudListener(ResultCallback<String> cloudListener) {
            this.cloudListener = cloudListener;
            return this;
        }

        /**
         * 同步时 build 返回前完成初始化，否则在后台线程初始化
         */
        public Builder setSynchronous(boolean synchronous) {
            this.synchronous = synchronous;
            return this;
        }

        public SdkConfig build() {
            // build publishes the singleton and the provider's holder, hands the config to the
            // client holder, loads the components, then initializes. Components therefore already
            // see getInstance() return this config.
            final SdkConfig config = new SdkConfig(this);
            // Replaces any earlier instance.
            instance = config;
            EventContentProvider.holder = config;
            clientHolder.setConfig(config);
            for (SdkPlugin component : components) {
                // Components load on the caller's thread, in the order added, before initialize
                // runs.
                config.registry.registerComponent(component);
            }
            if (synchronous) {
                config.initialize();
            } else {
                // The thread is not joined, so build returns while the listener and the first
                // notifications may still be running.
                new Thread("Teemo-Setup") {
                    @Override
                    public void run() {
                        config.initialize();
                    }
                }.start();
            }
            return config;
        }
    }
}
