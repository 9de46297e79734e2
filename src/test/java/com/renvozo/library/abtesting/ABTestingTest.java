package com.renvozo.library.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.library.analytics.R;
import com.renvozo.library.analytics.TeemoCore;
import com.renvozo.oxygen.common.abtest.AbTestCodes;
import com.renvozo.oxygen.common.helper.AbCodeUtils;
import com.renvozo.stubs.TeemoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the library on its own: the app's start would have started Teemo already
@Config(application = android.app.Application.class)
public class ABTestingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TeemoServer server;

    @Before
    public void setUp() throws Exception {
        server = new TeemoServer(app.getString(R.string.teemo_ab_aes_key));
        System.setProperty("teemo.server", server.url());
        TeemoCore.setup(app).setMainProcess(true).start();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("teemo.server");
    }

    @Test
    public void codesHeldByTheServerAreJoined() {
        server.setAbCodes(3003);
        ABTestingManager.init(null);
        ABTestingManager.forceRequestCodes(app, true);

        assertTrue(AbCodeUtils.applyAbTests(app, AbTestCodes.getCodes()));
        assertEquals("[3003]", AbCodeUtils.getAbCodesString(app));
    }

    /**
     * A server holding another key cannot read the packet: it answers status 203 and no codes come back.
     */
    @Test
    public void badPacketGivesNoCodes() throws Exception {
        TeemoServer other = new TeemoServer("00112233445566778899aabbccddeeff");
        other.setAbCodes(3003);
        System.setProperty("teemo.server", other.url());
        final AbCallback.AbResult[] result = new AbCallback.AbResult[1];
        ABTestingRequester requester = new ABTestingRequester();
        requester.requestCode(new AbCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResult(AbResult r) {
                result[0] = r;
            }
        }, true);
        other.stop();

        assertEquals(200, result[0].getCode());
        assertNull(requester.buildPayload(result[0].getData()).getData());
    }

    @Test
    public void serverDownReportsAnError() {
        server.stop();
        final Exception[] error = new Exception[1];
        new ABTestingRequester().requestCode(new AbCallback() {
            @Override
            public void onError(Exception e) {
                error[0] = e;
            }

            @Override
            public void onResult(AbResult r) {
            }
        }, true);
        assertTrue(error[0] != null);
    }
}
