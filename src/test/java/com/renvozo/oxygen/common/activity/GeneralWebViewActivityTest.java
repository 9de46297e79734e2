/*
 * Opens the H5 web page activity under Robolectric and plays the page's part by handing command
 * URLs to its WebViewClient, then reads back the JavaScript the bridge evaluates in reply. open()
 * builds the activity, drains the main looper and stores the fragment's web view in page, which
 * command() and answer() then use, so every test calls open() before sending commands. The tests
 * cover entry from the camera screen, photos coming back from the camera and the album, and
 * sharing through a platform picked in the share panel.
 */
package com.renvozo.oxygen.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.renvozo.myxj.album2.MediaStorePhotos;
import com.renvozo.myxj.album2.activity.AlbumActivity;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.ad.fragment.GeneralWebViewFragment;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.fragment.confirm.RefactorShareFragment;
import com.renvozo.oxygen.framework.common.util.ApplicationConfigureParser;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.server.MaterialServer;
import com.renvozo.stubs.Poll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;

/**
 * The H5 page, opened with the intent of the camera's H5 entrance: its script's commands (the
 * mtcommand URLs the page loads) are run by the app's bridge and answered to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralWebViewActivityTest {
    /**
     * Every test expects this URL to be loaded, and open() asserts that it was the last URL the
     * web view loaded.
     */
    private static final String PAGE = "http://h5.example/christmas.html";
    private GeneralWebViewActivity activity;
    private WebView page;

    private void open() {
        open(new Intent(RuntimeEnvironment.getApplication(), GeneralWebViewActivity.class).putExtra("EXTRA_KEY_URL", PAGE));
    }

    /**
     * Idling the main looper after setup lets posted fragment work run, so the fragment tagged
     * TAG2 and its web view exist before they are read.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(GeneralWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GeneralWebViewFragment fragment = (GeneralWebViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(GeneralWebViewFragment.TAG2);
        page = (WebView) fragment.getWebView().getView();
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
    }

    /** What the page's script does: it loads mtcommand://name?handler=id&data=json. */
    private void command(String name, String handler, String data) {
        // The JSON is URI-encoded so its quotes and braces survive as a query value; null data
        // leaves out the data parameter entirely.
        String url = "mtcommand://" + name + "?handler=" + handler + (data != null ? "&data=" + Uri.encode(data) : "");
        // The client must claim the URL, which means the bridge handled it instead of letting the
        // web view navigate to it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        // Draining the looper runs any reply the bridge posted, so answer() sees it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the latest evaluated script is returned, so each reply has to be checked before the
     * next command replaces it.
     */
    private String answer() {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void theCamerasH5EntranceOpensItsPage() throws Exception {
        // A local server holds the entrance JSON, and the api_host parser is pointed at it, so the
        // camera gets its icon and link from there.
        MaterialServer server = new MaterialServer();
        server.hold("/o2cam/selfie/h5_entrance.json", ("{\"data\":{\"icon\":\"" + server.getHost()
                + "/icon.png\",\"link\":\"" + PAGE + "\"}}").getBytes(StandardCharsets.UTF_8));
        ApplicationConfigureParser.getConfigParsers().get("api_host").parse(server.getHost());
        // Granting camera, storage and audio up front keeps the camera from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        OxygenSuitSpHelper.saveNeedShowMovieSplash(false);
        Activity camera = Robolectric.buildActivity(SelfieCameraActivity.class).setup().get();
        View entrance = camera.findViewById(R.id.iv_selfie_h5_entrance);
        // The entrance view gets its data from the server, so the test polls on the main thread
        // until it shows.
        assertTrue(Poll.untilOnMain(entrance::isShown));
        Thread.sleep(600); // the screen drops taps closer than 500 ms
        entrance.performClick();
        // The click starts the web activity, and opening that exact intent checks that it carries
        // PAGE.
        open(shadowOf(camera).getNextStartedActivity());
        server.stop();
    }

    @Test
    public void thePageGetsThePhotoTakenByTheCameraAndThePhotoPickedInTheAlbum() throws Exception {
        open();
        // Handler 7 asks for suit "002" and crop ratio 2. The bridge must start the camera for a
        // result with request code 1 and pass both values as extras.
        command("openCamera", "7", "{\"setID\":\"002\",\"ratioType\":2}");
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelfieCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1, camera.requestCode);
        assertEquals("002", camera.intent.getStringExtra("EXTRA_KEY_OXYGEN_SUIT_ID"));
        assertEquals(2, camera.intent.getIntExtra("EXTRA_KEY_CROP_RATIO", 0));
        // A RESULT_OK carrying an image path is delivered as the camera's reply. Handler 7 then
        // gets the path, with each slash escaped as \/ in the posted JSON.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_KEY_IMAGE_PATH", "/sdcard/DCIM/selfie.jpg"));
        assertEquals("MTJs.postMessage({\"handler\":\"7\",\"data\":{\"path\":\"\\/sdcard\\/DCIM\\/selfie.jpg\"}})", answer());

        // Puts one 300 by 300 photo into the media store. Its returned path is what the page must
        // receive.
        MediaStorePhotos.install();
        String photo = MediaStorePhotos.add("DCIM/Camera", "a.jpg", 300, 300);
        command("openAlbum", "8", "{\"ratioType\":0}");
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The album uses request code 2 and the camera uses 1, so the activity can tell the two
        // results apart.
        assertEquals(2, pick.requestCode);
        Activity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        RecyclerView thumbs = album.findViewById(R.id.rv_album_thumbs);
        // The test waits until the album lists exactly the one added photo, then taps it, and
        // picking the photo finishes the album.
        assertTrue(Poll.untilOnMain(() -> thumbs.getChildCount() == 1));
        thumbs.getChildAt(0).performClick();
        assertTrue(Poll.untilOnMain(album::isFinishing));
        // The album's own result code and intent go back to the web activity unchanged.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals("MTJs.postMessage({\"handler\":\"8\",\"data\":{\"path\":\"" + photo.replace("/", "\\/") + "\"}})", answer());
    }

    @Test
    public void theLinkThePageSharesGoesToThePlatformChosenInThePanel() {
        // Registering this package with the shadow package manager gives the share panel an
        // installed target for that row.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        open();
        command("share", "9", "{\"title\":\"Christmas\",\"link\":\"http://h5.example/x\",\"description\":\"Join us \","
                + "\"image\":\"http://h5.example/x.jpg\"}");
        // The share command must open the share panel, found by its TAG and visible, before a
        // platform can be chosen.
        RefactorShareFragment panel = (RefactorShareFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RefactorShareFragment.TAG);
        assertTrue(panel.isVisible());

        panel.getView().findViewById(R.id.ll_share_platform_line).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
        // The shared text holds the title, the description and the link, but not the image URL.
        // "Christmas", "Join us " and the link give exactly this string.
        assertEquals("Christmas Join us http://h5.example/x", sent.getStringExtra(Intent.EXTRA_TEXT));
        // After the send intent, handler 9 receives the platform's short name as plain string
        // data, not as an object.
        assertEquals("MTJs.postMessage({\"handler\":\"9\",\"data\":\"line\"})", answer());
    }
}
