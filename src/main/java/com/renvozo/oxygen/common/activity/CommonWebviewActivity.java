/*
 * Shows a web page under a top bar with back and close controls. onCreate reads the title and link
 * extras, then reuses a CommonWebviewFragment already held by the fragment manager or adds a new
 * one for the link. The fragment reports back through the WebviewCallback methods to change the
 * title and the close button. Back presses go to the fragment first and leave the activity only
 * when the fragment does not consume them.
 */
package com.renvozo.oxygen.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.fragment.CommonWebviewFragment;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;

/**
 * A plain web page under a top bar: loads EXTRA_LINK_URL in a CommonWebviewFragment, titled
 * EXTRA_TITLE (or the page's own title when none is given).
 */
public class CommonWebviewActivity extends BaseActivity implements View.OnClickListener,
        CommonWebviewFragment.WebviewCallback {
    public static final String EXTRA_LINK_URL = "EXTRA_LINK_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ACCEPT_STRING = "EXTRA_ACCEPT_STRING";

    private View topBar;
    private TextView titleView;
    private View closeView;
    private String title;
    private CommonWebviewFragment webviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_general_web_view_activity);
        topBar = findViewById(R.id.rl_common_top_bar);
        titleView = (TextView) findViewById(R.id.tv_common_web_title);
        closeView = findViewById(R.id.ifv_common_close);
        closeView.setOnClickListener(this);
        findViewById(R.id.btn_common_back).setOnClickListener(this);
        // The progress indicator in the top bar is hidden from the start, and nothing here shows
        // it again.
        findViewById(R.id.iv_common_progress).setVisibility(View.GONE);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(title);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment under this tag,
        // so it is reused instead of stacking a second one in the same container.
        Fragment fragment = fm.findFragmentByTag(CommonWebviewFragment.TAG3);
        if (fragment instanceof CommonWebviewFragment) {
            webviewFragment = (CommonWebviewFragment) fragment;
        } else {
            // Built from the link extra and true; a missing extra passes null.
            webviewFragment = CommonWebviewFragment.saveBase64Image(getIntent().getStringExtra(EXTRA_LINK_URL), true);
            // commitAllowingStateLoss lets the transaction go ahead even after the activity's
            // state has been saved.
            fm.beginTransaction().replace(R.id.fl_common_content, webviewFragment, CommonWebviewFragment.TAG3)
                    .commitAllowingStateLoss();
        }
    }

    public void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTitleChanged(String pageTitle) {
        // A title from the intent wins; the page's own title is shown only when that extra was
        // null or empty.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(pageTitle);
        }
    }

    /**
     * Told whether the page has history: the close button then leaves the screen at once.
     */
    @Override
    public void onProgressVisibilityChanged(boolean show) {
        closeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The fragment is asked only once its view exists; if it consumes the press, the activity
        // stays open.
        if (webviewFragment != null && webviewFragment.getView() != null && webviewFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_common_back) {
            // Routed through onBackPressed so the fragment still gets the first say, while the
            // close button finishes the activity outright.
            onBackPressed();
        } else if (v.getId() == R.id.ifv_common_close) {
            finish();
        }
    }
}
