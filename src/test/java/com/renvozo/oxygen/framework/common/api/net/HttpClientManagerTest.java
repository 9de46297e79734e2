/*
 * Runs the shared HttpClientManager singleton against local servers and checks what request and
 * download return, what the listeners hear and what arrives at the server or on disk. A fresh
 * TeemoServer stub is made before each test and stopped after it, and one test starts its own JDK
 * HttpServer instead. Failures show up as NetErrorCodes constants returned in place of a body or a
 * status, and the same value reaches the download listener's onFailure.
 */
package com.renvozo.oxygen.framework.common.api.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.oxygen.framework.common.api.interfaces.DownloadListener;
import com.renvozo.oxygen.framework.common.api.interfaces.ResponseListener;
import com.renvozo.stubs.TeemoServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The client is a process-wide singleton, so every test uses the same object; only the servers
     * are new for each test.
     */
    private final HttpClientManager client = HttpClientManager.getInstance();
    private TeemoServer server;

    @Before
    public void setUp() throws Exception {
        // A new stub per test keeps the paths put and the requests recorded by one test out of the
        // next.
        server = new TeemoServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records only what the assertions read: the text given to onFailure and whether onSuccess
     * ran. Progress and start are ignored.
     */
    private static class Download implements DownloadListener {
        String failure;
        boolean success;

        @Override
        public void onFailure(String result, Exception ex) {
            failure = result;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onStart() {
        }
    }

    @Test
    public void apiCallPostsFormAndReadsAnswer() {
        server.put("/api", "{\"ok\":1}".getBytes());
        HashMap<String, String> form = new HashMap<>();
        form.put("lang", "en");
        // A one-element array lets the anonymous listener hand the status back, because a captured
        // local must be effectively final.
        final int[] status = new int[1];
        String body = client.request(server.url() + "/api", null, form, new ResponseListener<Object>() {
            @Override
            public void onResponse(int statusCode, String text, Map<String, List<String>> headers) {
                status[0] = statusCode;
            }
        });

        assertEquals("{\"ok\":1}", body);
        assertEquals(200, status[0]);
        // The form map goes out as a URL-encoded body, so the single pair lang/en arrives as
        // "lang=en".
        assertEquals("lang=en", new String(server.requests().get(0).body));
    }

    @Test
    public void aFormThatTheServerAsksForAgainIsSentWhole() throws Exception {
        // The first answer is 408, which the client answers by sending the same request again.
        final List<String> bodies = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer timeout = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        timeout.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            bodies.add(new String(body));
            // The first request gets 408 and each later one 200, and every answer echoes the body
            // it received. The returned text therefore shows what the repeated request carried.
            exchange.sendResponseHeaders(bodies.size() == 1 ? 408 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        timeout.start();
        try {
            HashMap<String, String> form = new HashMap<>();
            form.put("lang", "en");
            String url = "http://127.0.0.1:" + timeout.getAddress().getPort() + "/api";
            assertEquals("lang=en", client.request(url, null, form, null));
            // Two bodies are recorded, the first try and the retry, and both carry the whole form,
            // so the retry did not go out empty.
            assertEquals(Arrays.asList("lang=en", "lang=en"), bodies);
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            timeout.stop(0);
        }
    }

    @Test
    public void fileDownloadWritesTheFileOverAnOlderOne() throws Exception {
        // 300 KiB is 307200 bytes. The (byte) i cast wraps every 256 values, so i = 255 gives -1
        // and i = 256 gives 0, and a chunk written out of place changes the contents.
        byte[] data = new byte[300 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        server.put("/material.zip", data);
        File target = new File(app.getCacheDir(), "material/material.zip");
        target.getParentFile().mkdirs();
        // The old file is 1000 bytes longer than the new data. If the download wrote over it
        // without truncating, 1000 trailing zero bytes would stay and the array comparison would
        // fail.
        Files.write(target.toPath(), new byte[data.length + 1000]); // an older, longer copy
        Download listener = new Download();

        assertEquals("success", client.download(server.url() + "/material.zip", target.getPath(), listener, 5000, 5000));
        assertTrue(listener.success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileAndServerDownAreErrors() {
        String path = new File(app.getCacheDir(), "missing.zip").getPath();
        Download missing = new Download();
        // For a path the stub was never given, download returns errorNet and passes the same
        // string to onFailure.
        assertEquals(NetErrorCodes.errorNet, client.download(server.url() + "/missing.zip", path, missing, 5000, 5000));
        assertEquals(NetErrorCodes.errorNet, missing.failure);

        // Once the stub is stopped nothing listens at its URL, and request returns errorServer
        // instead of a body.
        server.stop();
        assertEquals(NetErrorCodes.errorServer, client.request(server.url() + "/api", null, null, null));
    }
}
