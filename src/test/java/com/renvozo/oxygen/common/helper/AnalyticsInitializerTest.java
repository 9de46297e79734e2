/*
 * Starts one replacement analytics server for the whole class and publishes its URL in the
 * teemo.server system property, then clears it when the class ends. One test logs two events and
 * reads them back from the server. The other has the server hold AB code 3003 under the app's AB
 * key, restarts AB testing and checks that the camera capability switches on once the code
 * applies.
 */
package com.renvozo.oxygen.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.R;
import com.renvozo.oxygen.common.abtest.AbTestCodes;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.selfie.analytics.PushStatistics;
import com.renvozo.stubs.Poll;
import com.renvozo.stubs.TeemoServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start (OxygenApplication) starts Teemo against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsInitializerTest {
    private static TeemoServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TeemoServer();
        System.setProperty("teemo.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("teemo.server");
    }

    @Test
    public void appEventsAreUploaded() throws Exception {
        PushStatistics.reportPushClick("p1");
        AnalyticsUtils.logEvent("setting_function_rating");
        // Drains the main thread so queued event work runs before the server is polled.
        Poll.idleMainThread();

        assertTrue(Poll.until(() -> server.event("setting_function_rating") != null));
        // Only the setting event is waited for, so push_click is expected to have arrived by then
        // too.
        assertEquals("p1", server.event("push_click").getJSONObject("params").getString("pushid"));
    }

    /** The camera asked before the codes came is told no, and yes once they apply. */
    @Test
    public void abCodesHeldByTheServerDecideForTheApp() throws Exception {
        // The capability must start off, which is what makes the later true meaningful.
        assertFalse(CameraCapability.isSupported());
        server.holdAbCodes(app.getString(R.string.teemo_ab_aes_key), 3003);
        // another test in this process may have asked for codes in the last 10 s
        ReflectionHelpers.setStaticField(ABTestingManager.class, "lastRequestTime", 0L);
        // Clearing the init flag lets initAbTesting run again even though the application start
        // has already run it.
        AnalyticsInitializer.resetInitFlag();
        AnalyticsInitializer.initAbTesting();
        Robolectric.buildActivity(Activity.class).setup();

        // Polls until applying the current codes succeeds. The stored string must then be exactly
        // [3003], the single code the server held.
        assertTrue(Poll.until(() -> AbCodeUtils.applyAbTests(app, AbTestCodes.getCodes())));
        assertEquals("[3003]", AbCodeUtils.getAbCodesString(app));
        assertTrue(CameraCapability.isSupported());
    }
}
