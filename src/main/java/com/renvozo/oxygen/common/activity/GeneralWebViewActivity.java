/*
 * Hosts a web page in a GeneralWebViewFragment and reacts to its callbacks by updating the title,
 * progress bar and close button, showing a share panel, and opening the camera or album. The URL
 * and initial H5 data come from launch's extras or from saved state, and onCreate finishes at once
 * if the URL is empty. Camera and album requests set a shared flow type on SelfieFlowHelper and
 * start other activities with request codes 1 and 2. onActivityResult sends the chosen image path
 * back into the page and resets the flow type. The share panel is an H5ShareFragment in
 * fl_refactor_share_panel, found by tag or created on demand, then shown or hidden.
 */
package com.renvozo.oxygen.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.myxj.album2.activity.AlbumActivity;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.ad.bean.AdShareDataBean;
import com.renvozo.oxygen.ad.fragment.GeneralWebViewFragment;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.data.entity.ChristmasH5DataBean;
import com.renvozo.oxygen.selfie.fragment.confirm.H5ShareFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.RefactorShareFragment;
import com.renvozo.webview.callback.WebViewBridge;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;

/**
 * 广告公用webview
 */
public class GeneralWebViewActivity extends com.renvozo.oxygen.framework.common.activity.BaseActivity implements View.OnClickListener, GeneralWebViewFragment.WebViewCallback, RefactorShareFragment.ShareDismissListener {
    private TextView titleView;
    private View closeView;
    private ImageView progressView;
    private String url;
    private String initH5Data;
    /**
     * Cached so later calls reuse one fragment; onActivityResult and onBackPressed skip it while
     * null.
     */
    private GeneralWebViewFragment webViewFragment;
    /**
     * Null until first shown or restored by tag, and kept after hiding so the next show reuses it
     * through initShareParams.
     */
    private H5ShareFragment shareFragment;

    /**
     * The extra keys must match those read in onCreate; a null or empty url makes the started
     * activity finish immediately.
     */
    public static void launch(Context context, String url, String data) {
        Intent intent = new Intent();
        intent.setClass(context, GeneralWebViewActivity.class);
        intent.putExtra("EXTRA_KEY_URL", url);
        intent.putExtra("extra_key_init_h5_data", data);
        context.startActivity(intent);
    }

    /**
     * Does something only after recreation, when the fragment manager has brought back the old
     * share fragment: it reattaches the dismiss listener and hides the panel.
     */
    private void restoreShareFragment(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(RefactorShareFragment.TAG);
        if (fragment instanceof H5ShareFragment) {
            shareFragment = (H5ShareFragment) fragment;
            shareFragment.setShareDismissListener(this);
            hideSharePanel();
        }
    }


    /**
     * A fragment restored under TAG2 is reused before a new one is created, so newUrl and
     * initH5Data only matter on creation. commitAllowingStateLoss lets the replace run even after
     * state was saved, with the risk that this change is lost on a later restore.
     */
    private void loadWebFragment(String newUrl) {
        FragmentManager fm = getSupportFragmentManager();
        if (null == webViewFragment) {
            Fragment fragment = fm.findFragmentByTag(GeneralWebViewFragment.TAG2);
            if (fragment instanceof GeneralWebViewFragment) {
                webViewFragment = (GeneralWebViewFragment) fragment;
            } else {
                webViewFragment = GeneralWebViewFragment.newInstance(newUrl, initH5Data);
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_common_content, webViewFragment, GeneralWebViewFragment.TAG2);
        ft.commitAllowingStateLoss();
    }


    /**
     * Must run after setContentView so the ids resolve; the page callbacks below still null-check
     * these views.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_web_title);
        closeView = findViewById(R.id.ifv_common_close);
        closeView.setOnClickListener(this);
        findViewById(R.id.btn_common_back).setOnClickListener(this);
        progressView = (ImageView) findViewById(R.id.iv_common_progress);
    }

    /**
     * Goes straight to the base back handling, skipping this class's share panel and page checks;
     * the close button uses it.
     */
    private void exitActivity() {
        super.onBackPressed();
    }

    @Override
    public void onPageStarted() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Maps a 0–100 percentage onto ClipDrawable's 0–10000 level range, e.g. 45 gives 45 / 100f *
     * 10000 = 4500, so 45% of the bar shows. The view's background must be a ClipDrawable for the
     * cast.
     */
    @Override
    public void onProgressChanged(int newProgress) {
        if (progressView == null) {
            return;
        }
        ((ClipDrawable) progressView.getBackground()).setLevel((int) (newProgress / 100f * 10000));

    }

    /**
     * A null bean is ignored and the callback is not invoked; otherwise the panel opens with
     * needSwitchUrl true.
     */
    @Override
    public void onShare(AdShareDataBean bannerPanelBean, WebViewBridge.StringCallback callback) {
        if (bannerPanelBean != null) {
            showSharePanel(true, bannerPanelBean.getShareDescription(), bannerPanelBean.getShareTitle(), bannerPanelBean.getShareLink(), bannerPanelBean.getShareImageUrl(), callback);
        }
    }

    @Override
    public void onPageTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The close button is visible only while the page reports it is loading.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (closeView == null) {
            return;
        }
        closeView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * A fragment found by tag is reused with the arguments it already holds, while a cached one
     * receives the new values through initShareParams. It is added only when not yet attached; the
     * callback and dismiss listener are set on every call.
     */
    public void showSharePanel(boolean needSwitchUrl, String description, String title, String link, String imageUrl, WebViewBridge.StringCallback callback) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only an enter animation is set here; the exit animation is set in hideSharePanel.
        ft.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);
        if (shareFragment == null) {
            Fragment fragment = fm.findFragmentByTag(RefactorShareFragment.TAG);
            if (fragment instanceof H5ShareFragment) {
                shareFragment = (H5ShareFragment) fragment;
            } else {
                shareFragment = H5ShareFragment.newInstance(description, title, link, imageUrl, needSwitchUrl);
            }
        } else {
            Bundle bundle = H5ShareFragment.buildArguments(description, title, link, imageUrl, needSwitchUrl);
            shareFragment.initShareParams(bundle);
        }
        shareFragment.setCallback(callback);

        if (!shareFragment.isAdded()) {
            ft.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
        }
        shareFragment.setShareDismissListener(this);
        ft.show(shareFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Parses the string as JSON into ChristmasH5DataBean. On empty input or a parse error bean
     * stays null and the camera still opens, only without the suit id and crop ratio extras. The
     * flow type is set before the camera starts and reset in onActivityResult or onDestroy.
     * Returns true in every case.
     */
    @Override
    public boolean shouldOverrideUrl(Context context, String urlString) {
        ChristmasH5DataBean bean = null;
        if (!TextUtils.isEmpty(urlString)) {
            try {
                bean = GsonProvider.getInstance().getGson().fromJson(urlString, ChristmasH5DataBean.class);
            } catch (Exception e) {
                Debug.logException(e);
                bean = null;
            }
        }
        SelfieFlowHelper.getInstance().setFlowType(SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE);
        Intent intent = new Intent(this, SelfieCameraActivity.class);
        if (bean != null) {
            intent.putExtra("EXTRA_KEY_OXYGEN_SUIT_ID", bean.setID);
            intent.putExtra("EXTRA_KEY_CROP_RATIO", bean.ratioType);
        }
        // Request code 1 is matched in onActivityResult to send the photo path into the page.
        startActivityForResult(intent, 1);
        return true;
    }

    @Override
    public void onPageFinished() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Same parsing as shouldOverrideUrl, but it opens the album and forwards only the crop ratio;
     * request code 2 routes the result back as an album image.
     */
    @Override
    public boolean handleUrlScheme(Context context, String urlString) {
        ChristmasH5DataBean bean = null;
        if (!TextUtils.isEmpty(urlString)) {
            try {
                bean = GsonProvider.getInstance().getGson().fromJson(urlString, ChristmasH5DataBean.class);
            } catch (Exception e) {
                Debug.logException(e);
                bean = null;
            }
        }
        SelfieFlowHelper.getInstance().setFlowType(SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE);
        Intent intent = new Intent(this, AlbumActivity.class);
        if (bean != null) {
            intent.putExtra("EXTRA_KEY_CROP_RATIO", bean.ratioType);
        }
        startActivityForResult(intent, 2);
        return true;
    }

    /**
     * If nothing is cached, a share fragment found by tag is adopted, and it is added to the panel
     * container if not attached. With no fragment, or one already hidden, it returns without
     * committing, so repeated calls do nothing.
     */
    public void hideSharePanel() {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        if (shareFragment == null) {
            Fragment fragment = fm.findFragmentByTag(RefactorShareFragment.TAG);
            if (fragment instanceof H5ShareFragment) {
                shareFragment = (H5ShareFragment) fragment;
                if (!shareFragment.isAdded()) {
                    ft.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
                }
            }
        }

        if (shareFragment == null || shareFragment.isHidden()) {
            return;
        }
        // Exit animation only, paired with the enter animation in showSharePanel.
        ft.setCustomAnimations(0, R.anim.selfie_camera_sharefragment_slide_out_to_bottom);
        ft.hide(shareFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss2() {
        hideSharePanel();
    }

    @Override
    public boolean isDismissEnabled() {
        return true;
    }

    /**
     * Both fragments see every result first. Then, for codes 1 and 2 with RESULT_OK, the
     * EXTRA_KEY_IMAGE_PATH extra is sent into the web view, so a successful result must carry
     * data. The flow type is reset after any result, even one for another request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareFragment != null) {
            shareFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) { // 拍照返回码
                if (resultCode == RESULT_OK) { // 拍照成功
                    String filePath = data.getStringExtra("EXTRA_KEY_IMAGE_PATH");
                    MTCommandOpenCameraScript.sendImagePath(webViewFragment.getWebView(), filePath);
                }
            } else if (requestCode == 2) { // 从相册返回码
                if (resultCode == RESULT_OK) { // 从相册选择照片成功
                    String filePath = data.getStringExtra("EXTRA_KEY_IMAGE_PATH");
                    MTCommandOpenAlbumScript.sendImagePath(webViewFragment.getWebView(), filePath);
                }
            }
        }
        SelfieFlowHelper.getInstance().resetFlowType();
    }

    /**
     * Order matters: a visible share panel is hidden first, then the web fragment may consume the
     * press, and only after that does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (shareFragment != null && shareFragment.isVisible()) {
            hideSharePanel();
            return;
        }
        if (webViewFragment != null && webViewFragment.handleBackPressed()) {
            return;
        }
        exitActivity();
    }

    /**
     * The back button goes through onBackPressed's checks, while the close button exits directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common_back:
                onBackPressed();
                break;
            case R.id.ifv_common_close:
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_general_web_view_activity);

        // A fresh start reads the launch extras; a recreation reads the values stored in
        // onSaveInstanceState and ignores the intent.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                this.url = intent.getStringExtra("EXTRA_KEY_URL");
                this.initH5Data = intent.getStringExtra("extra_key_init_h5_data");
            }
        } else {
            url = savedInstanceState.getString("EXTRA_KEY_URL");
            this.initH5Data = savedInstanceState.getString("extra_key_init_h5_data");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        initViews();

        loadWebFragment(url);
        // Runs after loadWebFragment and does nothing on a fresh start, because the bundle is then
        // null.
        restoreShareFragment(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared flow type so it does not outlive this screen when no result arrived.
        SelfieFlowHelper.getInstance().resetFlowType();
    }

    /**
     * A new intent goes only to the share fragment, and only when one exists; the url and page
     * stay unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (shareFragment != null) {
            shareFragment.handleIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URL and the init data are written here. After recreation onCreate needs the URL to be
        // non-empty or the activity finishes.
        outState.putString("EXTRA_KEY_URL", url);
        outState.putString("extra_key_init_h5_data", initH5Data);
    }


}
