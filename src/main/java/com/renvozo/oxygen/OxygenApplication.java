/*
 * Sets up the whole process when the application starts. Multidex is installed as the base context
 * attaches. onCreate then records start-up, flags a first launch, loads package info and
 * initializes shared libraries on the main thread. Heavier work goes to two tasks on a pooled
 * executor: one sets up the face detector, and one prepares the GL engine, database, web,
 * ad-attribution, push and crash-reporting SDKs in a fixed order. Most settings turn debug logging
 * on only when AppEnvironment reports a test configuration.
 */
package com.renvozo.oxygen;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.renvozo.core.MTRtEffectConfigJNI;
import com.renvozo.core.MteApplication;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.common.api.AdConfigApi;
import com.renvozo.oxygen.common.component.camera.support.GlEngineHelper;
import com.renvozo.oxygen.common.helper.AnalyticsInit;
import com.renvozo.oxygen.common.helper.AnalyticsInitializer;
import com.renvozo.oxygen.common.helper.LaunchFlags;
import com.renvozo.oxygen.common.helper.UpdateChecker;
import com.renvozo.oxygen.common.support.face.FaceDetectorHelper;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.util.StartUpTracker;
import com.renvozo.oxygen.setting.util.UpdateController;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.webcore.MTWebSdk;
import com.renvozo.webview.core.CommonWebView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;
import java.util.Map;

public class OxygenApplication extends BaseApplication {

	/**
	 * Reports crashes under the current channel and version name, with a report delay of 20 * 1000
	 * = 20,000 ms; the reporter's debug mode follows whether a test configuration is present. It
	 * is called last inside the background start-up task, after DBHelper and the other SDKs.
	 */
	public static void initCrashReport() {
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplication());
		strategy.setAppChannel(AppEnvironment.getChannel());
		strategy.setAppVersion(AppEnvironment.getInstance().getVersionName());
		strategy.setAppReportDelay(20 * 1000);
		CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", AppEnvironment.isTestConfigFound(), strategy);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Multidex is installed here, before onCreate, so classes held in secondary dex files can
		// be loaded by everything that runs later.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		StartUpTracker.trackStartUp();

		// checkForUpdate returning 1 counts as a first launch; any other value leaves both the
		// update-checking state and the launch flag off.
		boolean firstLaunch = UpdateChecker.checkForUpdate(this, true) == 1;
		UpdateController.setChecking(firstLaunch);
		if (firstLaunch) {
			LaunchFlags.markFirstLaunch();
		}

		Debug.setDebugLevel(Debug.DebugLevel.ERROR);
		// Package info is loaded here, before any of the SDK setup below reads the version name.
		AppEnvironment.getInstance().loadPackageInfo(this);

		// 全局公用类库初始化
		MteApplication.getInstance().init(this);
		AnalyticsInitializer.initAnalytics();

		// 初始化 PushSdk, 只初始化 Context, small icon
		MeituPush.initContextAndSmallIcon(this, R.drawable.common_notification_small_ic);

		// 初始化SDKWebview
		initCommonWebView();
		initFaceLib();
		MTPermission.init(this);
		AnalyticsInit.initAnalytics();

	}

	private void initCommonWebView() {
		// The task is queued on a pooled executor, so onCreate returns without waiting. The steps
		// inside run one after another on that worker thread, and main-thread code can reach the
		// database or these SDKs before the steps finish.
		TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("initCommonWebView") {
			@Override
			public void execute() {
				GlEngineHelper.getEngine();
				MTRtEffectConfigJNI.setLogLevel(MTRtEffectConfigJNI.MTRtEffectLogLevel.MTRTEFFECT_LOG_LEVEL_WARN);
				initPlaceholder();
				DBHelper.init(getApplicationContext());
				initWebSdk();
				initFacebook();
				initAnalytics();
				initPush();
				initCrashReport();
				new AdConfigApi().apiClient();
			}
		});
	}

	private void initPlaceholder() {
	}

	/**
	 * 初始化人脸识别SDK
	 */
	private void initFaceLib() {
		TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("Init_FaceLib") {
			@Override
			public void execute() {
				FaceDetectorHelper.getInstance().initDetector();
			}
		});
	}

	private void initPush() {
		final boolean debug = AppEnvironment.isTestConfigFound();

		InitOptions initOptions = new InitOptions();
		initOptions.setFlavor(AppEnvironment.getChannel());
		initOptions.setCountry(CountryLocationHelper.getCountryCode());
		initOptions.setShowLog(debug);
		initOptions.setAppLang(LanguageTagUtils.getShortLanguageCode());
		initOptions.setGID(AnalyticsUtils.getAnalyticsId());
		// Before Android 6.0 (M) the permission is granted at install time, so the IMEI is read
		// directly. From M on it is read only when READ_PHONE_STATE has been granted; otherwise
		// the options carry no IMEI.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| MTPermission.hasPermission(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
			initOptions.setImei(DeviceUtil.getImei());
		}
		MeituPush.initAsync(initOptions, debug);
	}

	private void initWebSdk() {
		MTWebSdk.forceWebType(this, MTWebSdk.WebType.SYSTEM);

		CommonWebView.setSoftId(58);
		CommonWebView.setIsForTest(AppEnvironment.isTestConfigFound());
		CommonWebView.setWriteLog(AppEnvironment.isTestConfigFound());
		CommonWebView.setIsForDeveloper(AppEnvironment.isDebugEnabled());
	}

	private void initAnalytics() {
		// Any exception from the attribution SDK is caught and only printed, so a failure here
		// does not stop the remaining steps of the start-up task.
		try {
			AppsFlyerLib.getInstance().setDebugLog(AppEnvironment.isTestConfigFound());
			AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerNoOpListener(), getApplicationContext());
			AppsFlyerLib.getInstance().setCurrencyCode(Locale.getDefault().getISO3Country());
			AppsFlyerLib.getInstance().startTracking(getApplication());
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	private void initFacebook() {
		// Facebook SDK start-up and app activation happen only for the google channel.
		if ("google".equals(AppEnvironment.getChannel())) {
			FacebookSdk.sdkInitialize(this);
			AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
		}
	}

	/**
	 * Conversion and attribution listener whose four callbacks all do nothing, so conversion
	 * results are ignored.
	 */
	private static class AppsFlyerNoOpListener implements AppsFlyerConversionListener {

		@Override
		public void onConversionDataSuccess(Map<String, Object> map) {
		}

		@Override
		public void onConversionDataFail(String s) {
		}

		@Override
		public void onAppOpenAttribution(Map<String, String> map) {
		}

		@Override
		public void onAttributionFailure(String s) {
		}
	}
}
