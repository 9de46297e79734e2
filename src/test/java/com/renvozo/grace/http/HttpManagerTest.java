package com.renvozo.grace.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.grace.http.download.FileDownloadCallback;
import com.renvozo.stubs.TeemoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TeemoServer server;

    @Before
    public void setUp() throws Exception {
        server = new TeemoServer("00112233445566778899aabbccddeeff");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void apiCallPostsFormAndReadsAnswer() throws Exception {
        server.put("/api", "{\"ok\":1}".getBytes());
        HttpRequest request = new HttpRequest();
        request.setUrl(server.url() + "/api");
        request.putFormField("lang", "en");
        HttpResponse response = HttpManager.getInstance().execute(request, new HttpConfig());

        assertEquals(200, response.getCode());
        assertEquals("{\"ok\":1}", response.getBodyString());
        assertEquals("POST", server.requests().get(0).method);
        assertEquals("lang=en", new String(server.requests().get(0).body));
    }

    private static class Download extends FileDownloadCallback {
        int errorStatus;
        long finished = -1;

        Download(String path) {
            super(path);
        }

        @Override
        public void onStart(long httpFileSize, long httpContentLength) {
        }

        @Override
        public void onProgress(long httpFileSize, long httpContentLength, long receivingSize) {
        }

        @Override
        public void onError(HttpRequest request, int statusCode, Exception e) {
            errorStatus = statusCode;
        }

        @Override
        public void onFinish(long httpFileSize, long httpContentLength, long receivedSize) {
            finished = receivedSize;
        }
    }

    private Download download(String path, File target) {
        HttpRequest request = new HttpRequest();
        request.setContext(app);
        request.setUrl(server.url() + path);
        Download callback = new Download(target.getPath());
        HttpManager.getInstance().executeAsync(request, callback, new HttpConfig());
        return callback;
    }

    @Test
    public void fileDownloadWritesTheFile() throws Exception {
        byte[] data = new byte[300 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        server.put("/material.zip", data);
        File target = new File(app.getCacheDir(), "material.zip");

        assertEquals(data.length, download("/material.zip", target).finished);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileAndServerDownAreErrors() throws IOException {
        File target = new File(app.getCacheDir(), "missing.zip");
        assertEquals(404, download("/missing.zip", target).errorStatus);

        server.stop();
        Download down = download("/material.zip", target);
        assertEquals(-1, down.errorStatus);
        assertEquals(-1, down.finished);
    }
}
