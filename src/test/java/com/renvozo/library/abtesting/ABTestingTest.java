package com.renvozo.library.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.renvozo.library.analytics.TeemoCore;
import com.renvozo.oxygen.R;
import com.renvozo.stubs.TeemoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The A/B request's error paths and the storing of its codes (the codes reaching the app: AnalyticsInitializerTest).
 */
@RunWith(RobolectricTestRunner.class)
// the library on its own: the app's start would have started Teemo already
@Config(application = android.app.Application.class)
public class ABTestingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AbCallback.AbResult[] result = new AbCallback.AbResult[1];
    private final Exception[] error = new Exception[1];
    private TeemoServer server;

    @Before
    public void setUp() throws Exception {
        server = new TeemoServer();
        System.setProperty("teemo.server", server.url());
        TeemoCore.setup(app).setMainProcess(true).start();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("teemo.server");
    }

    private ABTestingRequester request() {
        ABTestingRequester requester = new ABTestingRequester();
        requester.requestCode(new AbCallback() {
            @Override
            public void onError(Exception e) {
                error[0] = e;
            }

            @Override
            public void onResult(AbResult r) {
                result[0] = r;
            }
        }, true);
        return requester;
    }

    /**
     * A server holding another key cannot read the packet: it answers status 203 and no codes come back.
     */
    @Test
    public void badPacketGivesNoCodes() {
        server.holdAbCodes("00112233445566778899aabbccddeeff", 3003);
        ABTestingRequester requester = request();

        assertEquals(200, result[0].getCode());
        assertNull(requester.buildPayload(result[0].getData()).getData());
    }

    /** With no codes held yet, joining an experiment answers the caller's default. */
    @Test
    public void joiningBeforeAnyCodesGivesTheDefault() {
        assertEquals(7, ABTestingManager.joinExperiments(app, new int[] {5, 6}, 7, false));
    }

    /** Codes that come while the app keeps asking for them (the camera does at its first start) are kept. */
    @Test
    public void codesThatComeWhileTheAppAsksAreKept() throws Exception {
        server.holdAbCodes(app.getString(R.string.teemo_ab_aes_key), 3003);
        File stored = new File(app.getApplicationInfo().dataDir, "shared_prefs/sp_sessional_ab.xml");
        for (int round = 0; round < 100; round++) {
            // a first start: no codes in memory or on disk
            app.getSharedPreferences("sp_sessional_ab", Context.MODE_PRIVATE).edit().clear().commit();
            assertTrue(stored.delete());
            ReflectionHelpers.setStaticField(ABTestingManager.class, "lastRequestTime", 0L);
            Thread fetch = new Thread(() -> ABTestingManager.forceRequestCodes(app, true));
            fetch.start();
            while (fetch.isAlive()) {
                ABTestingManager.isInABTesting(app, 3003);
            }
            assertTrue("round " + round, ABTestingManager.isInABTesting(app, 3003));
        }
    }

    @Test
    public void serverDownReportsAnError() {
        server.stop();
        request();
        assertTrue(error[0] != null);
    }
}
