/*
 * Checks what happens to recorded events when the stub server is down or answers with an emergency
 * stop. Each test gets a fresh stub server whose URL goes into the teemo.server system property
 * before the library starts, and the property is cleared afterwards. Queued events are counted
 * straight from the SDK's database.
 */
package com.renvozo.library.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.stubs.Poll;
import com.renvozo.stubs.TeemoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Uploads when the server is down or an emergency control stops them (the upload from the app's
 * start: AnalyticsInitializerTest).
 */
@RunWith(RobolectricTestRunner.class)
// the library on its own: the app's start would have started Teemo already
@Config(application = android.app.Application.class)
public class TeemoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TeemoServer server;

    @Before
    public void setUp() throws Exception {
        server = new TeemoServer();
        System.setProperty("teemo.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("teemo.server");
    }

    private long queued() {
        // Counts rows with event_type = 1; each test records one event, so a count of 1 means it
        // is still waiting to upload.
        return DbHelper.queryCount(app, "event_type = 1", null);
    }

    @Test
    public void serverDownKeepsEventsForTheNextStart() throws Exception {
        // Stopping the server before start means the first upload attempt cannot reach it.
        server.stop();
        TeemoCore.setup(app).setMainProcess(true).start();
        Teemo.recordEvent("shot", Collections.singletonMap("mode", "selfie"));
        Poll.idleMainThread();
        // Leaves time for the event to be written to the database off the main thread.
        Thread.sleep(500);
        assertEquals(1, queued());

        TeemoServer second = new TeemoServer();
        // The property is changed before the next activity start, so the retried upload goes to
        // the second server.
        System.setProperty("teemo.server", second.url());
        // A new activity coming up is what the test relies on to trigger the retried upload.
        Robolectric.buildActivity(Activity.class).setup();
        Poll.idleMainThread();
        assertTrue(Poll.until(() -> second.event("shot") != null));
        second.stop();
    }

    @Test
    public void emergencyControlStopsUploads() throws Exception {
        // The stub serves this body on the emergency-control path, and the SDK is expected to read
        // it at start.
        server.put("/emergency_control", "{\"disable\":true}".getBytes());
        TeemoCore.setup(app).setMainProcess(true).start();
        assertTrue(Poll.until(() -> SdkConfig.getInstance().isDisabled()));

        Teemo.recordEvent("shot", Collections.singletonMap("mode", "selfie"));
        Poll.idleMainThread();
        assertEquals(1, queued());
        // No request at all may have hit /upload, not just none after the event was recorded.
        for (TeemoServer.Request request : server.requests()) {
            assertTrue(!request.path.equals("/upload"));
        }
    }
}
