/*
 * Builds the settings screen: it loads four stored switches from AppSettings, writes each toggle
 * back with a statistics report, and routes row clicks to feedback, app rating, web pages and an
 * update check. The update check goes through the presenter from createPresenter, which calls back
 * into showLoading, hideLoading and showUpdateDialog. Test configurations also show a block of
 * device debug text under the version.
 */
package com.renvozo.oxygen.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.library.analytics.annotation.AnalyticsPage;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.common.activity.CommonWebviewActivity;
import com.renvozo.oxygen.common.activity.LicenseWebViewActivity;
import com.renvozo.oxygen.common.activity.UserProtocolWebViewActivity;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.common.helper.MarketUtils;
import com.renvozo.oxygen.common.helper.UpdateDialogs;
import com.renvozo.oxygen.common.support.face.FaceDetectorHelper;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.ksw.SwitchButton;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.analytics.PushStatistics;
import com.renvozo.oxygen.framework.selfie.analytics.SettingStatistics;
import com.renvozo.oxygen.selfie.util.StatusBarUtil;
import com.renvozo.oxygen.setting.bean.UpdateData;
import com.renvozo.oxygen.setting.contract.UpdateContract;
import com.renvozo.oxygen.setting.presenter.UpdatePresenterImpl;

/**
 * The class serves as click listener, switch listener and UpdateView, so every widget and the
 * presenter report back to this one object.
 */
@AnalyticsPage(pageId = "settingpage")
public class SettingActivity extends AbsOxygenMvpBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, UpdateContract.UpdateView {

    private static final String TAG = "SettingActivity";

    /**
     * Created fresh on each showLoading call and set to null once hideLoading dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds the last update dialog so a new one can replace it instead of stacking on top.
     */
    private CommonDialog updateDialog;

    private void exitPage() {
        finish();
    }

    private void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private void openPrivacyPolicy() {
        // createPrivacyIntent returns null only for a null context, so the check only matters if
        // that argument changes.
        Intent intent = createPrivacyIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void openTermsOfUse() {
        Intent intent = createTermsIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns null for a null context. Otherwise it targets UserProtocolWebViewActivity with the
     * agreement URL and the privacy title. The title comes from this activity's resources, not
     * from the passed context.
     */
    public Intent createPrivacyIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, UserProtocolWebViewActivity.class);

        String agreementUrl = OxygenApplication.getApplication().getString(R.string.about_user_agreement_url);
        // An empty string resource falls back to the built-in agreement URL, so the web page
        // always gets a link.
        if (TextUtils.isEmpty(agreementUrl)) {
            agreementUrl = "https://api.vendor.example/agreements/o2cam/v1.html?lang=en";
        }

        intent.putExtra(CommonWebviewActivity.EXTRA_LINK_URL, agreementUrl);
        intent.putExtra(CommonWebviewActivity.EXTRA_TITLE, getResources().getString(R.string.setting_privacy));
        return intent;
    }

    @Override
    public void showUpdateDialog(final UpdateData updateData, final Runnable onConfirm) {
        // All dialog work is posted to the UI thread, so the presenter may call this from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading is hidden before the null check, so the spinner goes away even when
                // there is nothing to show.
                hideLoading();
                if (updateData == null) {
                    return;
                }

                // A dialog that is still showing is dismissed first, so two update prompts never
                // stack.
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }

                // The confirm action is the presenter's runnable; no cancel action is passed.
                updateDialog = UpdateDialogs.createUpdateDialog(SettingActivity.this, updateData.getContent(),
                        onConfirm, null);

                // The popup-show event is reported with an empty first argument and the update id
                // as text.
                PushStatistics.reportUpdatePopupShow("", String.valueOf(updateData.id));
                updateDialog.show();
            }
        });
    }

    /**
     * Like createPrivacyIntent, it returns null only for a null context. It opens
     * LicenseWebViewActivity on a fixed page with the terms-of-use title.
     */
    public Intent createTermsIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, LicenseWebViewActivity.class);
        intent.putExtra(CommonWebviewActivity.EXTRA_LINK_URL, "http://api.vendor.example/public/libraries_we_use.html");
        intent.putExtra(CommonWebviewActivity.EXTRA_TITLE, getResources().getString(R.string.setting_terms_of_use));
        return intent;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        StatusBarUtil.setStatusBarColor(this, R.color.white_1);
        StatusBarUtil.setStatusBarDarkMode(this, true);
    }

    @Override
    public MvpPresenter createPresenter() {
        // Returns the UpdatePresenterImpl from newPresenter; onClick relies on this when it casts
        // getPresenter() to UpdatePresenter.
        return newPresenter();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.setting_activity);
    }

    @Override
    protected void initData2() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Each switch gets its stored value through setCheckedImmediately before the listener is
        // attached. Setting that starting state therefore cannot reach onCheckedChanged and cause
        // a repeat save or report.
        SwitchButton toggleAcne = (SwitchButton) findViewById(R.id.setting_beauty_acne);
        toggleAcne.setCheckedImmediately(AppSettings.getAcneSwitch());
        toggleAcne.setOnCheckedChangeListener(this);

        SwitchButton toggleNevus = (SwitchButton) findViewById(R.id.setting_beauty_nevus);
        toggleNevus.setCheckedImmediately(AppSettings.getNevusSwitch());
        toggleNevus.setOnCheckedChangeListener(this);


        SwitchButton toggleWatermark = (SwitchButton) findViewById(R.id.sbtn_setting_add_water_marker);
        toggleWatermark.setCheckedImmediately(AppSettings.getAutoAddWatermark());
        toggleWatermark.setOnCheckedChangeListener(this);

        // The save-original row is made visible every time, whatever its layout default.
        findViewById(R.id.rl_setting_original).setVisibility(View.VISIBLE);
        SwitchButton isSaveOri = (SwitchButton) findViewById(R.id.setting_if_save_ori);
        isSaveOri.setCheckedImmediately(AppSettings.getSaveOriginalImage());
        isSaveOri.setOnCheckedChangeListener(this);

        // The version text is the formatted string resource with the app version name filled in.
        String version = getResources()
                .getString(R.string.setting_version_name, AppEnvironment.getInstance().getVersionName());
        if (AppEnvironment.isTestConfigFound()) {
            version = version + "";
            // Test builds additionally show device capability details
            TextView skeletonSupportInfo = (TextView) findViewById(R.id.tv_setting_skeleton_support_info);
            // The lines are joined with newlines and hold the camera debug info, the country code,
            // a fast-mode line and the value of MBCCoreConfigJni.getARM().
            skeletonSupportInfo.setText(new StringBuilder(CameraCapability.getDebugInfo()).append("\n")
                    .append("\u5f53\u524d\u5b9a\u4f4d\u7f16\u7801\uff1a" + CountryLocationHelper.getCountryCode()).append("\n")
                    .append(new StringBuilder().append("\u662f\u5426\u9ad8\u7aef\u673a\uff1a")
                    .append(FaceDetectorHelper.DeviceAwareDetectConfig.shouldUseFastMode() ? "" : "").toString()).append("\n")
                    .append("" + MBCCoreConfigJni.getARM()).append("\n")
                    .append("").toString());
            skeletonSupportInfo.setVisibility(View.VISIBLE);
        }
        TextView versionView = (TextView) findViewById(R.id.tv_setting_version);
        versionView.setText(version);

        findViewById(R.id.setting_linke_us).setOnClickListener(this);
        findViewById(R.id.setting_feedback_rl).setOnClickListener(this);
        findViewById(R.id.setting_version_rl).setOnClickListener(this);
        findViewById(R.id.setting_license_rl).setOnClickListener(this);
        findViewById(R.id.setting_privacy_rl).setOnClickListener(this);
    }

    /**
     * Each call builds a new UpdatePresenterImpl; it is used only through createPresenter.
     */
    public UpdateContract.UpdatePresenter newPresenter() {
        return new UpdatePresenterImpl();
    }

    public void openAppRating() {
        // Opens the store page for this app's own package name.
        MarketUtils.openMarket(this, getPackageName());
    }

    @Override
    public void showLoading() {
        // A new dialog replaces the field on every call. Touches outside it do not close it, so
        // only hideLoading does.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // The reference is cleared only when the dialog was showing, so a dialog that was never
        // shown stays in the field.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch id picks which stored setting changes.
        switch (buttonView.getId()) {
            case R.id.sbtn_setting_add_water_marker:
                // The old value is read from AppSettings before the setter runs, so the report
                // gets both old and new states. Swapping these two lines would report the new
                // value twice.
                SettingStatistics.reportWatermarkSwitch(AppSettings.getAutoAddWatermark(), isChecked);
                AppSettings.setAutoAddWatermark(isChecked);
                break;
            case R.id.setting_if_save_ori:
                // This case stores first and reports only the new state, so its order does not
                // matter.
                AppSettings.setSaveOriginalImage(isChecked);
                BeautyStatistics.reportYuantuSwitch(isChecked);
                break;
            case R.id.setting_beauty_acne:
                SettingStatistics.reportQubanQudouSwitch(AppSettings.getAcneSwitch(), isChecked);
                AppSettings.setAcneSwitch(isChecked);
                break;
            case R.id.setting_beauty_nevus:
                SettingStatistics.reportQuzhiSwitch(AppSettings.getNevusSwitch(), isChecked);
                AppSettings.setNevusSwitch(isChecked);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that isRepeatClick flags with the 500L window are dropped before any event is
        // logged or page is opened.
        if (isRepeatClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cancel:
                exitPage();
                break;
            case R.id.setting_linke_us:
                AnalyticsUtils.logEvent("setting_function_rating");
                openAppRating();
                break;
            case R.id.setting_feedback_rl:
                AnalyticsUtils.logEvent("setting_function_feedback");
                openFeedback();
                break;
            case R.id.setting_version_rl:
                AnalyticsUtils.logEvent("setting_function_upgrade");
                ((UpdateContract.UpdatePresenter) getPresenter()).checkUpdate();
                break;
            case R.id.setting_license_rl:
                AnalyticsUtils.logEvent("setting_function_tiaokuan");
                openTermsOfUse();
                break;
            case R.id.setting_privacy_rl:
                AnalyticsUtils.logEvent("setting_function_yinsi");
                openPrivacyPolicy();
                break;
            default:
                break;
        }
    }
}
