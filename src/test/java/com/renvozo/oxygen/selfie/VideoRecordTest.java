/*
 * Drives the selfie camera end to end under Robolectric, from a long press on the shutter to the
 * confirm screen that plays, saves or shares the clip. Every test relaunches from the splash
 * screen so the A/B code held by the stub server is applied, then presses the shutter through real
 * touch events and builds the confirm screen from the intent the camera started. The camera field
 * is set fresh by openCamera before each test, while the stub server is shared by the whole class.
 * The recorder, the player and the save run on their own threads in real time, so the helpers
 * alternate idling the main looper's clock with real sleeps. Results are checked on disk, in the
 * media scanner and through the file provider.
 */
package com.renvozo.oxygen.selfie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.abtest.AbTestCodes;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.common.helper.AbCodeUtils;
import com.renvozo.oxygen.common.helper.AnalyticsInitializer;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.activity.TakeModeVideoConfirmActivity;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.fragment.confirm.video.TakeModeVideoPlayFragment;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.splash.SplashActivity;
import com.renvozo.mtmvcore.application.MTMVPlayer;
import com.renvozo.stubs.Poll;
import com.renvozo.stubs.TeemoServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * A long press on the camera's shutter records a clip; its confirm screen plays, saves and shares it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo confirm
public class VideoRecordTest {
    /**
     * Created once for the class; its URL reaches the run only through the "teemo.server" system
     * property set in servers.
     */
    private static TeemoServer teemo;
    private final Application app = RuntimeEnvironment.getApplication();
    private SelfieCameraActivity camera;

    @BeforeClass
    public static void servers() throws Exception {
        teemo = new TeemoServer();
        System.setProperty("teemo.server", teemo.url());
    }

    /** A device with GL 3 in the A/B group that records video, freshly started. */
    @Before
    public void openCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // as on a device, the public folders (DCIM) are inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its parsed path roots in this static cache, so clearing it makes them
        // be read again against this test's storage folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // an earlier test's roots
        OxygenSuitSpHelper.saveNeedShowMovieSplash(false);
        // The stub server is told to answer with A/B code 3003, using the key string from the
        // app's resources; the poll at the end of openCamera waits until the app has applied it.
        teemo.holdAbCodes(app.getString(R.string.teemo_ab_aes_key), 3003);
        // These static fields and flags outlive a single test in the same run, so they are reset
        // to let the splash screen start as on a first launch.
        ReflectionHelpers.setStaticField(ABTestingManager.class, "lastRequestTime", 0L);
        AnalyticsInitializer.resetInitFlag();
        CameraCapability.resetSupportState();
        // Launched with the package's launcher intent, as a tap on the app icon would be; the
        // activity it starts next becomes the camera.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle(3000);
        // Poll.until retries until applyAbTests returns true, and a false result fails the setup
        // before the camera is opened.
        assertTrue(Poll.until(() -> AbCodeUtils.applyAbTests(app, AbTestCodes.getCodes())));
        camera = Robolectric.buildActivity(SelfieCameraActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(3000);
    }

    /** Holds the shutter until it records, then holdMs longer; returns the screen started. */
    private Intent press(long holdMs) throws Exception {
        View shutter = camera.findViewById(R.id.cabtn_selfie_camera_action);
        // 600 ms of real time clears the 500 ms window in which the screens drop taps.
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        SelfieCameraContract.Presenter presenter = (SelfieCameraContract.Presenter) camera.getPresenter();
        // At most 60 rounds of 50 ms looper time plus 50 ms of sleep, about 3 s; the loop ends
        // early once the presenter reports busy, and ends without failing if it never does.
        for (int i = 0; i < 60 && !presenter.isBusy(); i++) { // the button waits a second of real time
            idle(50);
            Thread.sleep(50);
        }
        // With holdMs 2000 this runs 20 rounds; with 0 it is skipped, so the release follows right
        // after the wait above.
        for (long held = 0; held < holdMs; held += 100) { // the camera's frames come in real time
            idle(100);
            Thread.sleep(100);
        }
        // A fresh timestamp, so the up event comes after the real and looper time spent holding.
        t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        // Null when no activity was started, which the short press in the first test relies on.
        return shadowOf(camera).getNextStartedActivity();
    }

    private TakeModeVideoConfirmActivity confirmScreen() throws Exception {
        // Robolectric does not start activities by itself, so the intent from a two-second press
        // builds the confirm screen here.
        TakeModeVideoConfirmActivity confirm = Robolectric.buildActivity(TakeModeVideoConfirmActivity.class, press(2000)).setup().get();
        settle();
        return confirm;
    }

    private static void tap(Activity activity, int id) throws Exception {
        Thread.sleep(600); // the screens drop taps closer than 500 ms
        activity.findViewById(id).performClick();
        settle();
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // One second of looper time lets the finish or the closing of the panel run before the
        // caller checks the state.
        idle(1000);
    }

    /** Runs the main looper while the recorder, the player and the save's pool threads work. */
    private static void settle() throws InterruptedException {
        // 20 rounds give 2 s of looper time but only about 0.4 s of real sleep for the background
        // threads.
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(20);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static File savedVideo() {
        // Only names of the form O2Cam_ plus digits plus .mp4 count, and exactly one must exist,
        // so a second save in the same test would fail here.
        File[] saved = new File(StoragePaths.getSaveDirectory()).listFiles((dir, name) -> name.matches("O2Cam_\\d+\\.mp4"));
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void aLongPressRecordsAClipAndOneUnderTheMinimumTakesAPhoto() throws Exception {
        Intent next = press(2000);
        assertEquals(TakeModeVideoConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The bean arrives as a Serializable extra, and its path points at the raw recording in
        // the temp folder rather than the gallery.
        VideoRecordBean record = (VideoRecordBean) next.getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
        File raw = new File(record.mVideoPath);
        assertEquals(new File(StoragePaths.getTempDirectory()), raw.getParentFile());
        assertTrue(raw.length() > 0);

        // The clip deleted before its confirm screen opens: the screen closes with a message.
        assertTrue(raw.delete());
        // The same intent is reused after the file was deleted, so the screen finds its path
        // missing.
        TakeModeVideoConfirmActivity confirm = Robolectric.buildActivity(TakeModeVideoConfirmActivity.class, next).setup().get();
        settle();
        assertTrue(confirm.isFinishing());
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals(app.getString(R.string.video_sticker_lost_tips), message.getText().toString());

        // A zero hold releases below the recording minimum, so no confirm screen starts and the
        // camera shows its photo display view instead.
        assertNull(press(0));
        assertNotNull(camera.findViewById(R.id.iv_selfie_image_display));
    }

    @Test
    public void theConfirmScreenPlaysTheClipAndBacksOutToTheCamera() throws Exception {
        TakeModeVideoConfirmActivity confirm = confirmScreen();
        TakeModeVideoPlayFragment play = (TakeModeVideoPlayFragment) confirm.getSupportFragmentManager()
                .findFragmentByTag(TakeModeVideoPlayFragment.TAG);
        // The player is a private field read by reflection; it is already playing once
        // confirmScreen has settled.
        MTMVPlayer player = ReflectionHelpers.getField(play, "player");
        assertTrue(player.isPlaying());

        back(confirm);
        assertTrue(confirm.isFinishing());
        // Only the confirm screen finishes; the camera beneath it stays open.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void sureSavesTheClipIntoTheGallery() throws Exception {
        TakeModeVideoConfirmActivity confirm = confirmScreen();
        VideoRecordBean record = (VideoRecordBean) confirm.getIntent().getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
        tap(confirm, R.id.rl_btn_sure);

        File video = savedVideo();
        // The gallery file must be a byte-for-byte copy of the raw recording.
        assertArrayEquals(Files.readAllBytes(new File(record.mVideoPath).toPath()), Files.readAllBytes(video.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        // Exactly one non-empty cover frame must have been written for the clip.
        File[] covers = new File(StoragePaths.VideoPaths.getFrameThumbDirectory()).listFiles();
        assertTrue(covers.length == 1 && covers[0].length() > 0);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void shareSavesTheClipAndSendsItThroughTheChooser() throws Exception {
        TakeModeVideoConfirmActivity confirm = confirmScreen();
        tap(confirm, R.id.ll_selfie_video_confirm_share);
        File video = savedVideo();
        // The share tap has already saved the clip, which is why savedVideo finds it before "more"
        // opens the chooser.
        tap(confirm, R.id.ll_share_platform_more);

        // The started activity is the chooser, and the SEND intent travels inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(confirm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renvozo.oxygen.provider", uri.getAuthority());
        // Reading through the content resolver checks that the provider URI resolves to the saved
        // file itself.
        try (InputStream in = confirm.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
        back(confirm); // closes the share panel first
        assertFalse(confirm.isFinishing());
        back(confirm);
        assertTrue(confirm.isFinishing());
    }
}
