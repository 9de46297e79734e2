/*
 * Tests the camera screen under Robolectric as the app opens it, through SplashActivity: bars,
 * preview and microphone, the first-run carousel, camera switching, ratio, the more popup, delayed
 * capture, the polaroid switch, back handling, splash pausing and refused permissions.
 * open(granted, firstRun) grants permissions or not, sets the movie splash flag, runs the splash
 * and checks that it started SelfieCameraActivity. It then builds that activity from the started
 * intent and stores the controller and activity in the fields the helpers read. click sleeps 600
 * ms and back 100 ms of real time before acting, and idle advances the paused main looper by 3 s.
 */
package com.renvozo.oxygen.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.dialog.PermissionInfoDialog;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.adapter.SuitAdapter2;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.fragment.SelfieCameraPreviewFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.PictureConfirmFragment;
import com.renvozo.oxygen.selfie.processor.ProcessorManager;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The camera screen, opened as the app opens it: the launcher's SplashActivity starts it. Native
 * graphics, as the confirm screen draws natively.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieCameraScreenTest {

    /**
     * Kept as a field so that a test can drive the lifecycle, as showsBarsAndPreview does with
     * pause and stop.
     */
    private ActivityController<SelfieCameraActivity> screen;
    private SelfieCameraActivity activity;

    /**
     * Permissions stay ungranted when granted is false, which is what leads to the rationale
     * dialog in refusedPermissionsShowRationaleThenDialog.
     */
    private SelfieCameraActivity open(boolean granted, boolean firstRun) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO);
        }
        // True makes the camera show the suit carousel on launch, as a fresh install would.
        OxygenSuitSpHelper.saveNeedShowMovieSplash(firstRun);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Checks that the splash's next activity is the camera before building the camera from
        // that same intent.
        assertEquals(SelfieCameraActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(SelfieCameraActivity.class, next).setup();
        activity = screen.get();
        // a first run's carousel is tapped before it first turns, 3 s in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(firstRun ? 1 : 3));
        return activity;
    }

    private CameraManager camera() {
        // Every camera state check goes through the presenter's CameraManager, which is why the
        // presenter is cast to the contract type.
        return ((SelfieCameraContract.Presenter) activity.getPresenter()).getCameraManager();
    }

    private void click(int id) throws InterruptedException {
        Thread.sleep(600); // the screen drops taps closer than 500 ms
        activity.findViewById(id).performClick();
        idle();
    }

    private void back() throws InterruptedException {
        Thread.sleep(100);
        // A down and up pair goes through dispatchKeyEvent, so the activity's full key handling
        // runs, unlike a direct onKeyDown call.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void showsBarsAndPreview() {
        open(true, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_selfie_top_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cabtn_selfie_camera_action).getVisibility());
        assertTrue(camera().getDelegater().isPreviewing());
        // the microphone is open while the screen shows, and closed once it stops
        MTAudioProcessor audio = camera().getStateListener().getRecorderConfig();
        assertTrue(audio.isRecording());
        // Only pause and stop are applied; stopping is enough to close the microphone.
        screen.pause().stop();
        assertFalse(audio.isRecording());
    }

    /** A fresh app shows the suit carousel; Try now or Skip leaves the live camera, whose back and shutter work. */
    @Test
    public void firstRunCarouselLeavesForTheCamera() throws Exception {
        // Runs the whole path once for each button, each time with a cleared processor and a new
        // activity.
        for (int button : new int[] {R.id.tv_selfie_try_now, R.id.ll_selfie_skip}) {
            ProcessorManager.getInstance().releaseProcessor();
            open(true, true);
            assertTrue(activity.isSplashShowing());
            SuitAdapter2 carousel = (SuitAdapter2) ((RecyclerView) activity.findViewById(R.id.rv_selfie_suit_list)).getAdapter();
            // The carousel's selected item is kept so that it can be compared by identity after
            // leaving.
            Object first = carousel.getSelectedItem();
            click(button);
            assertFalse(activity.isSplashShowing());
            assertSame(first, carousel.getSelectedItem()); // left, it turns no more
            // Null rather than hidden: the movie splash page is gone from the view tree.
            assertNull(activity.findViewById(R.id.rl_selfie_movie_splash_page));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_selfie_top_container).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.cabtn_selfie_camera_action).getVisibility());
            assertTrue(camera().getDelegater().isPreviewing());
            back();
            // The first back only shows a toast; its text is read from the custom toast view and
            // compared with the string resource.
            assertEquals(activity.getString(R.string.common_one_more_click_finish),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString());
            // Focus is given before the camera key; only an up event is sent, and that alone
            // triggers a capture.
            activity.onWindowFocusChanged(true);
            Thread.sleep(600);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
            // Polls up to 50 times, about 10 s of real time, for the confirm fragment to be added
            // under its tag.
            for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag(PictureConfirmFragment.TAG) == null; i++) {
                Thread.sleep(200); // the photo is processed on the pool and render threads
                idle();
            }
            assertTrue(activity.isConfirmShowing());
        }
    }

    @Test
    public void switchesCamera() throws Exception {
        open(true, false);
        // The camera starts on the front lens; one switch opens the back lens and also stores the
        // choice in SelfieSettings.
        assertTrue(camera().getDelegater().getCamera().isFrontCameraOpened());
        click(R.id.ibtn_selfie_switch_camera);
        assertFalse(camera().getDelegater().getCamera().isFrontCameraOpened());
        assertFalse(SelfieSettings.isFrontOpen());
    }

    @Test
    public void changesRatio() throws Exception {
        open(true, false);
        click(R.id.if_selfie_top_ratio_1_1);
        // The 16:9 button maps to FULL_SCREEN rather than to a 16:9 value.
        assertEquals(CameraDelegater.AspectRatioEnum.RATIO_1_1, camera().getStateService().getAspectRatio());
        click(R.id.if_selfie_top_ratio_16_9);
        assertEquals(CameraDelegater.AspectRatioEnum.FULL_SCREEN, camera().getStateService().getAspectRatio());
    }

    @Test
    public void morePopupSetsFlashTouchAndOpensSettings() throws Exception {
        open(true, false);
        // Switches to the back camera before the popup, so the flash setting is made on that
        // camera.
        click(R.id.ibtn_selfie_switch_camera);
        click(R.id.ibtn_selfie_more_open);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_selfie_top_popup_menu_root).getVisibility());
        click(R.id.ll_selfie_top_setting_flash);
        assertTrue(camera().getStateService().getFlashMode() != CameraDelegater.FlashModeEnum.OFF);
        click(R.id.ll_selfie_top_setting_touch_take);
        assertTrue(camera().getStateService().isTouchTakeEnabled());
        click(R.id.ll_selfie_top_setting_more);
        // The settings screen is checked by its class name as a string.
        assertEquals("com.renvozo.oxygen.setting.activity.SettingActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void delayCountsDownAndCancels() throws Exception {
        open(true, false);
        click(R.id.ibtn_selfie_more_open);
        click(R.id.ll_selfie_top_setting_delay_take);
        // A single tap on the delay option sets the capture delay to 3 s.
        assertEquals(3, SelfieSettings.getCameraCaptureDelay());
        // This back closes the popup before the shutter is pressed.
        back();
        View shutter = activity.findViewById(R.id.cabtn_selfie_camera_action);
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Only 500 ms of looper time passes, well inside the 3 s delay, so the countdown view must
        // still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_selfie_delay_capture).getVisibility());
        click(R.id.tv_selfie_camera_cancel_take);
        // Cancelling hides the countdown view, as GONE rather than INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_selfie_delay_capture).getVisibility());
    }

    @Test
    public void polaroidSwitch() throws Exception {
        open(true, false);
        click(R.id.sbtn_selfie_polaroid);
        assertTrue(SelfieSettings.isSelfiePolaroid());
    }

    @Test
    public void backClosesPopupThenDoubleBackExits() throws Exception {
        open(true, false);
        click(R.id.ibtn_selfie_more_open);
        back();
        // The first back only closes the popup.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_selfie_top_popup_menu_root).getVisibility());
        back();
        // The second back leaves the activity running, and the third one finishes it.
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    /** A splash left before its delay opens nothing; paused and shown again, it opens the camera once. */
    @Test
    public void splashPausedBeforeItsDelayOpensTheCameraOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Pausing straight after setup, then idling 3 s, gives any delayed start from the splash
        // time to fire while the splash is paused.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().pause();
        idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        idle();
        // After resume the splash starts the camera; the null on the next read shows it was
        // started only once.
        assertEquals(SelfieCameraActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsShowRationaleThenDialog() {
        // Opens without permissions and as a normal run, not a first run.
        open(false, false);
        PermissionInfoDialog rationale = null;
        // Keeps the last PermissionInfoDialog among all the dialogs shown so far.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PermissionInfoDialog) {
                rationale = (PermissionInfoDialog) dialog;
            }
        }
        assertTrue(rationale.isShowing());
        // Confirming the rationale makes the activity request permissions; the last request gives
        // the names to refuse.
        rationale.findViewById(R.id.btn_common_confirm).performClick();
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        // -1 equals PackageManager.PERMISSION_DENIED, so every requested permission is refused.
        java.util.Arrays.fill(refused, -1);
        activity.getSupportFragmentManager().findFragmentByTag(SelfieCameraPreviewFragment.TAG)
                .onRequestPermissionsResult(8, asked, refused);
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // After the refusal, a different dialog from the rationale is showing.
        assertTrue(latest != rationale && latest.isShowing());
    }
}
