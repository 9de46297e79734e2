/*
 * Opens the settings screen, taps the licence row and then the privacy row, and builds whichever
 * activity each tap starts from its intent. For each page it checks that the web fragment loaded
 * the URL passed in the intent, that the title view shows the intent's title, and that the top bar
 * is visible.
 */
package com.renvozo.oxygen.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.fragment.CommonWebviewFragment;
import com.renvozo.oxygen.setting.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence and user-agreement pages, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LicensePagesTest {

    @Test
    public void eachPageLoadsItsUrlUnderItsTitle() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each row is tapped in turn on the same settings activity, so the next started intent
        // always belongs to the row just tapped.
        for (int row : new int[]{R.id.setting_license_rl, R.id.setting_privacy_rl}) {
            Thread.sleep(600); // the settings screen takes one click each half second
            settings.findViewById(row).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            // The started class is built by name, so the cast fails if a row opens anything that
            // is not a CommonWebviewActivity.
            CommonWebviewActivity page = (CommonWebviewActivity) Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Lets the fragment attach and load its URL before it is looked up by TAG3.
            shadowOf(Looper.getMainLooper()).idle();
            CommonWebviewFragment fragment = (CommonWebviewFragment) page.getSupportFragmentManager()
                    .findFragmentByTag(CommonWebviewFragment.TAG3);
            assertEquals(intent.getStringExtra(CommonWebviewActivity.EXTRA_LINK_URL),
                    shadowOf((WebView) fragment.getWebView().getView()).getLastLoadedUrl());
            assertEquals(intent.getStringExtra(CommonWebviewActivity.EXTRA_TITLE),
                    ((TextView) page.findViewById(R.id.tv_common_web_title)).getText().toString());
            assertTrue(page.findViewById(R.id.rl_common_top_bar).isShown());
        }
    }
}
