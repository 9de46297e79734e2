/*
 * Checks the skeleton-model download group across a cancel. The first download is aimed at a
 * loopback socket that accepts the connection and never answers, so it is still running when the
 * group is cancelled. A second download from a local server must then complete the group by
 * itself, with one success and no failure. Arrays carry results out of the listener and the
 * accepting thread.
 */
package com.renvozo.oxygen.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.oxygen.ad.bean.ModelFileDownloadEntity;
import com.renvozo.oxygen.server.MaterialServer;
import com.renvozo.stubs.Poll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The skeleton model's download group, as its presenter uses it: download, cancel, download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadGroupTest {

    /**
     * Builds an entity that carries only a download URL.
     */
    private static ModelFileDownloadEntity model(String url) {
        ModelFileDownloadEntity model = new ModelFileDownloadEntity();
        model.setDownloadUrl(url);
        return model;
    }

    /** A download cancelled while it runs leaves no count behind: the next one completes the group. */
    @Test
    public void aCancelledDownloadDoesNotHoldBackTheNextOnesCompletion() throws Exception {
        MaterialServer server = new MaterialServer();
        server.hold("/second.zip", new byte[] {1, 2, 3});
        // One-element arrays let the lambda and the listener, which can only capture effectively
        // final locals, hand values back.
        Socket[] taken = new Socket[1];
        int[] counts = null;
        // Port 0 picks a free port on loopback, and a backlog of 1 covers the single connection
        // expected.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // takes the first download's call and never answers it
            new Thread(() -> {
                try {
                    taken[0] = silent.accept();
                } catch (Exception ignored) {
                }
            }).start();
            DownloadGroup group = DownloadDispatcher.getInstance().getGroup("KEY_OF_SKELETON_MODEL_DOWNLOADER");
            int[][] completed = new int[1][];
            group.addListener(new BatchDownloadListener() {
                public void onAllDownLoadProgress(int progress) { }
                public void onAllDownLoadComplete(int successCount, int failureCount) {
                    completed[0] = new int[] {successCount, failureCount};
                }
                public void onDownLoadStart(DownloadTask task) { }
                public void onDownLoadProgress(DownloadTask task, int progress) { }
                public void onDownLoadSucess(DownloadTask task) { }
                public void onDownLoadFail(DownloadTask task, DownloadError error) { }
                public void onDownLoadWait(DownloadTask task) { }
            });
            group.download(model("http://127.0.0.1:" + silent.getLocalPort() + "/first.zip"), null, true);
            // Waiting for the accept makes sure the first download is in flight, not just queued,
            // when cancel runs.
            assertTrue(Poll.until(() -> taken[0] != null));
            group.cancel();
            group.download(model(server.getHost() + "/second.zip"), null, true);
            // This poll's result is not asserted. If completion never comes, counts stays null and
            // the final assertion fails.
            Poll.untilOnMain(() -> completed[0] != null);
            counts = completed[0];
            // Closing the accepted socket frees the held connection before the server socket
            // closes.
            taken[0].close();
        } finally {
            server.stop();
        }
        // {1, 0}: the cancelled first download counts toward neither total.
        assertArrayEquals(new int[] {1, 0}, counts);
    }
}
