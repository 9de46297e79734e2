/*
 * Main-process analytics client: it runs the SDK synchronously and passes switcher calls to the
 * SdkConfig. Once the config reports it is initialized, the client fills in missing device ids and
 * registers the plugins, listeners and components for migration, id collection, upload, cloud
 * control and device data. It also serves as the upload callback, forwarding each result to an
 * event listener when one is set. An optional A/B callback is wrapped so that it hears only
 * changed codes.
 */
package com.renvozo.library.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.analytics.cloudcontrol.CloudControlRequester;
import com.renvozo.library.analytics.cloudcontrol.EmergencyCloudControlRequester;
import com.renvozo.library.analytics.sdk.content.ConfigObserver.ConfigChangeListener;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.event.EventParamMixture.AbCodeResult;
import com.renvozo.library.analytics.sdk.event.EventParamMixture.EventParamMixtureListener;
import com.renvozo.library.analytics.sdk.utils.ObjectUtils;
import com.renvozo.library.analytics.sdk.utils.DeviceUtils.DeviceIdUtil;
import com.renvozo.library.analytics.sdk.utils.DeviceUtils.NetworkUtil;
import com.renvozo.library.analytics.sdk.property.PropertyKeys;
import com.renvozo.library.analytics.sdk.property.PropertyStore;
import com.renvozo.library.analytics.sdk.logging.DebugLog;
import com.renvozo.library.analytics.sdk.net.HttpClient.HttpResponse;
import com.renvozo.library.analytics.sdk.plugin.SdkEventListener;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;
import com.renvozo.library.analytics.sdk.processor.DeviceProcessor;
import com.renvozo.library.analytics.sdk.processor.ErrorProcessor;
import com.renvozo.library.analytics.sdk.processor.ActivityProcessor;
import com.renvozo.library.analytics.core.CoreDispatcher;
import com.renvozo.library.analytics.gid.GidCollector;
import com.renvozo.library.analytics.migrate.DataMigrator;
import com.renvozo.library.analytics.migrate.LegacyMigrator;
import com.renvozo.library.analytics.upload.EventUploader;
import com.renvozo.library.analytics.upload.UploadCallback;

@SuppressWarnings("WeakerAccess")
final class MainTeemoClient extends BaseTeemoClient implements UploadCallback {

    /**
     * Receives upload results; while it is null, no result is forwarded.
     */
    private EventCallback eventListener;

    MainTeemoClient(TeemoCore.Builder builder) {
        super(builder);
    }

    /**
     * 把ID信息放置到SdkConfig中
     */
    private void fillDeviceInfo(SdkConfig core) {
        PropertyStore properties = core.getProperties();
        Context context = core.getContext();

        // In test mode, all device id collection is skipped.
        if (core.isTestMode()) {
            return;
        }

        // Each id is fetched and stored only when the current property is null or empty, so a
        // value that is already stored is never overwritten.
        if (TextUtils.isEmpty((String) properties.get(PropertyKeys.imei))) {
            String imeiData = DeviceIdUtil.getImei(context, "");
            properties.put(PropertyKeys.imei, imeiData);
        }

        if (TextUtils.isEmpty((String) properties.get(PropertyKeys.simSerialNumber))) {
            String imeiData = DeviceIdUtil.getSimSerialNumber(context, "");
            properties.put(PropertyKeys.simSerialNumber, imeiData);
        }

        if (TextUtils.isEmpty((String) properties.get(PropertyKeys.androidId))) {
            String androidId = DeviceIdUtil.getAndroidId(context, "");
            properties.put(PropertyKeys.androidId, androidId);
        }

        if (TextUtils.isEmpty((String) properties.get(PropertyKeys.wifiMacAddress))) {
            String macAddress = NetworkUtil.getWifiMacAddress(context, "");
            properties.put(PropertyKeys.wifiMacAddress, macAddress);
        }
    }

    @Override
    void configure(SdkConfig.Builder builder) {
        // Synchronous mode, whereas LiteTeemoClient sets asynchronous mode.
        builder.setSynchronous(true);
    }

    @Override
    void onSdkConfigReady(SdkConfig core) {

    }

    @Override
    EventParamMixtureListener createListener(@Nullable AbCodeCallback abCodeCallback) {
        return abCodeCallback == null ? null : new AbCodeReporter(abCodeCallback);
    }

    @Override
    protected boolean isMainProcess() {
        return true;
    }

    @Override
    public void setSwitcher(boolean enabled, Switcher... switcher) {
        core.setSwitcher(enabled, switcher);
    }

    @Override
    public void setSwitcherLocal(boolean enabled, Switcher... switcher) {
        core.setSwitcherLocal(enabled, switcher);
    }

    @Override
    public void onInitialized(SdkConfig core) {
        // Device ids are filled first, before the base hook and before any registration.
        fillDeviceInfo(core);
        super.onInitialized(core);
        Context context = core.getContext();

        SdkConfig.Registry registry = core.getRegistry();
        // Registration happens in the order of these lines. GidCollector, DeviceProcessor and both
        // cloud-control requesters are each registered twice, once for each role, and the casts
        // choose the matching register overload.
        registry.register(new DataMigrator());

        GidCollector gidCollector = new GidCollector();
        registry.register((SdkPlugin) gidCollector);
        registry.register((SdkEventListener) gidCollector);

        registry.register(new LegacyMigrator());
        registry.register(new ErrorProcessor());
        // This client is passed in as the UploadCallback for the uploader.
        registry.register(new EventUploader(this));
        registry.register(new ActivityProcessor());

        CoreDispatcher coreDispatcher = new CoreDispatcher(core.getContext());
        // The dispatcher is registered as a component, and its processor is registered separately.
        registry.registerComponent(coreDispatcher);
        registry.register(coreDispatcher.getProcessor());

        // The config's listener holder and event recorder are registered as components as well.
        // These are the same objects that onEvent and setListener in the base class read.
        registry.registerComponent(core.getEventListenerHolder());
        registry.registerComponent(core.getEventRecorder());

        DeviceProcessor deviceProcessor = new DeviceProcessor(context);
        registry.register((SdkPlugin) deviceProcessor);
        registry.register((ConfigChangeListener) deviceProcessor);

        CloudControlRequester cloudControlRequester = new CloudControlRequester();
        registry.register((SdkPlugin) cloudControlRequester);
        registry.register((SdkEventListener) cloudControlRequester);

        EmergencyCloudControlRequester emergencyRequester = new EmergencyCloudControlRequester();
        registry.register((SdkPlugin) emergencyRequester);
        registry.register((SdkEventListener) emergencyRequester);


        DebugLog.info("SetupMainClient", "On initialized done!");
    }


    @Override
    public void onUploadResult(long logPk, @NonNull HttpResponse result) {
        // With a listener set, the body is decoded using the platform default charset. A null body
        // gives null text and a length of 0.
        if (eventListener != null) {
            eventListener.onEventUploaded(
                    result.getStatusCode(),
                    result.getBody() == null ? null : new String(result.getBody()),
                    logPk, result.getBody() == null ? 0 : result.getBody().length, result.getErrorCode()
            );
        }
    }


    /**
     * Filters A/B results so the callback fires only when something changes. A null result counts
     * as value null with code 0.
     */
    private static class AbCodeReporter implements EventParamMixtureListener {
        @NonNull
        private final AbCodeCallback callback;
        private String lastValue;
        private int lastCode;

        AbCodeReporter(@NonNull AbCodeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(AbCodeResult result) {
            String code = result == null ? null : result.getValue();
            int abCode = result == null ? 0 : result.getCode();
            // Starts with lastValue null and lastCode 0, so a first result that is null, or is
            // (null, 0), is never reported. For example, the results ("a", 1), ("a", 1), ("a", 2)
            // fire the callback twice.
            if (ObjectUtils.equals(lastValue, code) && lastCode == abCode) {
                return;
            }
            this.lastValue = code;
            this.lastCode = abCode;
            this.callback.onAbCodeChanged(code, abCode);
        }
    }

}
