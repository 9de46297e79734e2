/*
 * Checks the host resolver end to end on Robolectric. The first lookup of localhost comes from the
 * local service and the next one from the LRU cache. An HTTP client configured with the resolver
 * reaches a stub server by host name. A host that cannot resolve yields an error answer that is
 * not cached.
 */
package com.renvozo.fastdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.grace.http.HttpConfig;
import com.renvozo.grace.http.HttpManager;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.stubs.TeemoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastdnsTest {
    /**
     * A new instance is made for each test method, since JUnit creates one test object per method.
     */
    private final FastdnsImpl fastdns = new FastdnsImpl(RuntimeEnvironment.getApplication(), FastdnsConfig.defaultConfig());

    @Test
    public void hostResolvesThroughChainThenCache() {
        Fastdns.Answer first = fastdns.getAnswerByHost("localhost");
        assertEquals("localService", first.closedService);
        assertArrayEquals(new String[]{"127.0.0.1"}, fastdns.getAddressByHost("localhost"));
        assertTrue(fastdns.isHostCached("localhost"));
        // Repeats the same lookup after the cache check; the answer now names the cache as its
        // source.
        assertEquals("lruCache", fastdns.getAnswerByHost("localhost").closedService);
    }

    @Test
    public void okhttpResolvesThroughFastdns() throws Exception {
        TeemoServer server = new TeemoServer();
        server.put("/api", "ok".getBytes());
        HttpRequest request = new HttpRequest();
        // The stub's address is turned into localhost, so the request only succeeds if the host
        // goes through the resolver set on the config.
        request.setUrl(server.url().replace("127.0.0.1", "localhost") + "/api");
        HttpConfig config = new HttpConfig();
        config.setDns(fastdns);
        assertEquals("ok", HttpManager.getInstance().execute(request, config).getBodyString());
        server.stop();
        assertTrue(fastdns.isHostCached("localhost"));
    }

    @Test
    public void unknownHostGivesAnErrorAnswer() {
        // The reserved .invalid domain cannot resolve, so the error path is taken.
        Fastdns.Answer answer = fastdns.getAnswerByHost("no-such-host.invalid");
        assertEquals(0, answer.addresses.length);
        assertTrue(answer.error.length() > 0);
        // Failed answers must not enter the cache, or the host would keep failing from it.
        assertTrue(!fastdns.isHostCached("no-such-host.invalid"));
    }
}
