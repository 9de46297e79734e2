package com.renvozo.oxygen.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.fragment.CommonWebviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence and user-agreement pages, started with the intents that SettingActivity builds. */
@RunWith(RobolectricTestRunner.class)
public class LicensePagesTest {

    @Test
    public void eachPageLoadsItsUrlUnderItsTitle() {
        Application app = RuntimeEnvironment.getApplication();
        assertOpens(LicenseWebViewActivity.class, "http://api.vendor.example/public/libraries_we_use.html",
                app.getString(R.string.setting_terms_of_use));
        assertOpens(UserProtocolWebViewActivity.class, app.getString(R.string.about_user_agreement_url),
                app.getString(R.string.setting_privacy));
    }

    private static void assertOpens(Class<? extends CommonWebviewActivity> page, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
                .putExtra(CommonWebviewActivity.EXTRA_LINK_URL, url)
                .putExtra(CommonWebviewActivity.EXTRA_TITLE, title);
        CommonWebviewActivity activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonWebviewFragment fragment = (CommonWebviewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CommonWebviewFragment.TAG3);
        assertEquals(url, shadowOf((WebView) fragment.getWebView().getView()).getLastLoadedUrl());
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_common_web_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.rl_common_top_bar).isShown());
    }
}
