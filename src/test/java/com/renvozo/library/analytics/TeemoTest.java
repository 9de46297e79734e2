package com.renvozo.library.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.stubs.Poll;
import com.renvozo.stubs.TeemoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
// the library on its own: the app's start would have started Teemo already
@Config(application = android.app.Application.class)
public class TeemoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TeemoServer server;

    @Before
    public void setUp() throws Exception {
        server = new TeemoServer(app.getString(R.string.teemo_ab_aes_key));
        System.setProperty("teemo.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("teemo.server");
    }

    /**
     * Idle handlers run once the main thread has handled a message and has no more.
     */
    private static void idleMainThread() {
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long queued() {
        return DbHelper.queryCount(app, "event_type = 1", null);
    }

    private JSONObject uploaded(TeemoServer to, String eventId) {
        for (JSONObject event : to.events()) {
            if (eventId.equals(event.optString("id"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void eventIsQueuedThenUploaded() throws Exception {
        TeemoCore.setup(app).setMainProcess(true).start();
        Teemo.recordEvent("shot", Collections.singletonMap("mode", "selfie"));
        assertEquals(1, queued());

        idleMainThread();
        assertTrue(Poll.until(() -> uploaded(server, "shot") != null));
        assertEquals("selfie", uploaded(server, "shot").getJSONObject("params").getString("mode"));
        assertTrue(Poll.until(() -> queued() == 0));
    }

    @Test
    public void serverDownKeepsEventsForTheNextStart() throws Exception {
        server.stop();
        TeemoCore.setup(app).setMainProcess(true).start();
        Teemo.recordEvent("shot", Collections.singletonMap("mode", "selfie"));
        idleMainThread();
        Thread.sleep(500);
        assertEquals(1, queued());

        TeemoServer second = new TeemoServer(app.getString(R.string.teemo_ab_aes_key));
        System.setProperty("teemo.server", second.url());
        Robolectric.buildActivity(Activity.class).setup();
        idleMainThread();
        assertTrue(Poll.until(() -> uploaded(second, "shot") != null));
        second.stop();
    }

    @Test
    public void emergencyControlStopsUploads() throws Exception {
        server.put("/emergency_control", "{\"disable\":true}".getBytes());
        TeemoCore.setup(app).setMainProcess(true).start();
        assertTrue(Poll.until(() -> SdkConfig.getInstance().isDisabled()));

        Teemo.recordEvent("shot", Collections.singletonMap("mode", "selfie"));
        idleMainThread();
        assertEquals(1, queued());
        for (TeemoServer.Request request : server.requests()) {
            assertTrue(!request.path.equals("/upload"));
        }
    }
}
