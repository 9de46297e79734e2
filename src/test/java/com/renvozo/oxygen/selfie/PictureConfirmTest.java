/*
 * Runs the camera screen under Robolectric the way the launcher opens it, takes a photo, and then
 * retakes, saves, blurs or shares it on the confirm screen. Before every test, open() grants
 * permissions, registers storage space, calls MediaStorePhotos.install(), turns off the movie
 * splash and clears the ProcessorManager singleton. It then builds the camera activity from the
 * intent that SplashActivity starts. The helpers all read the activity field: takePhoto presses
 * the shutter and hands confirmReady to until, which sleeps in real time and idles the paused main
 * looper so that work from other threads can post back. Results are checked against the displayed
 * bitmap, the processor's captured frame and the files in DCIM/Camera.
 */
package com.renvozo.oxygen.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;

import com.renvozo.myxj.album2.MediaStorePhotos;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.selfie.activity.PictureConfirmActivity;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.contract.IPictureConfirmContract;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.fragment.confirm.PictureConfirmFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.RefactorShareFragment;
import com.renvozo.oxygen.selfie.helper.SelfieImageProcessor;
import com.renvozo.oxygen.selfie.processor.ProcessorManager;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Taking a photo on the camera screen, opened from the launcher: the shutter shows the confirm
 * screen, from which the photo is retaken, saved, blurred or shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureConfirmTest {

    /**
     * Kept as a field so that close() can walk the same activity through pause, stop and destroy
     * after each test.
     */
    private ActivityController<SelfieCameraActivity> camera;
    private SelfieCameraActivity activity;

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting every permission up front lets the camera start without the rationale dialog
        // that SelfieCameraScreenTest shows when permissions are refused.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // Registers the external storage directory with 100000 blocks in total, 100000 free and
        // 100000 available, so a free-space query on it reports room rather than nothing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MediaStorePhotos.install();
        // False makes the camera open straight to the live preview, skipping the first-run suit
        // carousel that the other test class turns on.
        OxygenSuitSpHelper.saveNeedShowMovieSplash(false);
        // A new process holds no photo from an earlier test.
        ProcessorManager.getInstance().releaseProcessor();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash is set up and its looper idled so its delayed start fires; the camera is then
        // built from the exact intent the splash started.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        // Gives the camera window focus before any test presses a shutter, as the carousel test in
        // SelfieCameraScreenTest also does before its camera key.
        camera = Robolectric.buildActivity(SelfieCameraActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        activity = camera.get();
        idle();
    }

    /** Closes the camera, so that no frame of its window runs while the next test starts. */
    @After
    public void close() {
        // Idling after destroy runs the callbacks that teardown posted, so none of them reach the
        // next test's looper.
        camera.pause().stop().destroy();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 3 s, running every post due within that time;
        // no real time passes here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits for the pool and render threads. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 200 ms real sleep plus a 3 s looper idle, which is about 20 s of
        // wall time. The loop stops as soon as done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
            idle();
        }
        // A timeout fails the test here instead of letting it go on with a screen that never got
        // ready.
        assertTrue(done.getAsBoolean());
    }

    private PictureConfirmFragment confirm() {
        return (PictureConfirmFragment) activity.getSupportFragmentManager().findFragmentByTag(PictureConfirmFragment.TAG);
    }

    private boolean confirmReady() {
        // confirm() is null until the fragment has been added under its tag, so that is checked
        // first. The presenter's canGoBack is then what marks the processed photo as ready.
        return confirm() != null && ((IPictureConfirmContract.PictureConfirmPresenter) confirm().getPresenter()).canGoBack();
    }

    private Bitmap shown() {
        // The image view must hold a BitmapDrawable. Callers compare the returned Bitmap by
        // reference, so a new bitmap object is the sign that the preview changed.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_selfie_image_display)).getDrawable()).getBitmap();
    }

    private void click(int id) throws InterruptedException {
        Thread.sleep(600); // the screens drop taps closer than 500 ms
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses the shutter button and waits for the confirm screen's processed photo. */
    private void takePhoto() throws InterruptedException {
        // The same 500 ms tap guard that click() waits out also applies to the shutter.
        Thread.sleep(600);
        View shutter = activity.findViewById(R.id.cabtn_selfie_camera_action);
        long t = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at (10,10), inside the view, are sent to the view
        // itself so that the shutter's touch handling runs rather than a plain click.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        until(this::confirmReady);
    }

    /** The frame the shutter captured. */
    private Bitmap capturedFrame() {
        // Read from the processor singleton's data holder; the releaseProcessor call in open()
        // keeps a frame from an earlier test out of this value.
        return ProcessorManager.getInstance().getProcessor().getDataHolder().getCameraData().getPreviewOriginalBitmap();
    }

    private File gallery() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    @Test
    public void shutterShowsTheCaptureOnTheConfirmScreen() throws Exception {
        takePhoto();
        // The parent of the fragment's view having the confirm container's id shows that the
        // confirm screen sits inside the camera activity.
        assertEquals(R.id.fl_container_confirm, ((View) confirm().getView().getParent()).getId());
        // Matching width and height show that the confirm screen displays the captured frame
        // without cropping or scaling it.
        assertEquals(capturedFrame().getWidth(), shown().getWidth());
        assertEquals(capturedFrame().getHeight(), shown().getHeight());

        // The confirm screen as an activity of its own: declared, it opens.
        Intent page = new Intent(activity, PictureConfirmActivity.class);
        assertNotNull(activity.getPackageManager().resolveActivity(page, 0));
        // Built with a bare intent that carries no extras; the test only checks that the display
        // image view is shown.
        Activity opened = Robolectric.buildActivity(PictureConfirmActivity.class, page).setup().get();
        assertTrue(opened.findViewById(R.id.iv_selfie_image_display).isShown());
    }

    @Test
    public void retakeReturnsToTheLiveCamera() throws Exception {
        takePhoto();
        Thread.sleep(600);
        // Back is sent through onKeyDown rather than dispatchKeyEvent, as a single down event.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(activity.isConfirmShowing());
        assertTrue(activity.findViewById(R.id.cabtn_selfie_camera_action).isShown());
        assertTrue(((SelfieCameraContract.Presenter) activity.getPresenter()).getCameraManager().getDelegater().isPreviewing());
        // The live camera takes the next photo; the volume key is a shutter too.
        Thread.sleep(600);
        // A volume-down pair, down then up, makes a second capture; waiting for confirmReady again
        // proves the preview was live.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        until(this::confirmReady);
    }

    @Test
    public void saveWritesTheWatermarkedPhotoAndItsOriginalThenReturns() throws Exception {
        // With saving the original switched on, one shot writes two files, which is the count that
        // the wait below expects.
        AppSettings.setSaveOriginalImage(true);
        // The 1:1 ratio is chosen before the shot, so the confirm screen shows a square image.
        click(R.id.if_selfie_top_ratio_1_1);
        takePhoto();
        Bitmap frame = capturedFrame();
        assertEquals(shown().getWidth(), shown().getHeight());
        click(R.id.rl_btn_sure);
        // Waits for both files and for the confirm screen to close, because saving returns to the
        // camera.
        until(() -> gallery().list() != null && gallery().list().length == 2 && !activity.isConfirmShowing());
        File photo = null;
        File original = null;
        for (File file : gallery().listFiles()) {
            // Both names are O2Cam_ followed by 14 digits; only the original carries the _org
            // suffix.
            if (file.getName().matches("O2Cam_\\d{14}_org\\.jpg")) {
                original = file;
            } else if (file.getName().matches("O2Cam_\\d{14}\\.jpg")) {
                photo = file;
            }
        }
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(frame.getWidth(), saved.getWidth());
        // The saved photo is a square whose side equals the frame's width; a 720-wide frame, for
        // example, gives a 720×720 file.
        assertEquals(frame.getWidth(), saved.getHeight());
        // The watermark sits at the bottom left of the photo, not of the original.
        Bitmap plain = BitmapFactory.decodeFile(original.getPath());
        // Compares the pixel 5 px in from the bottom-left corner; only the saved photo has the
        // watermark there, so the two differ.
        assertNotEquals(plain.getPixel(5, plain.getHeight() - 5), saved.getPixel(5, saved.getHeight() - 5));
        // Looks up the media store row by its _data path; exactly one row shows the saved photo
        // was registered once.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{photo.getPath()}, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void polaroidShotSavesAPhotoWithTheWatermarkWhenItsSwitchIsOn() throws Exception {
        // With the watermark on and the original off, a polaroid shot should write exactly one
        // file.
        AppSettings.setAutoAddWatermark(true);
        AppSettings.setSaveOriginalImage(false);
        // Turns polaroid mode on, so the shot below saves directly without opening the confirm
        // screen.
        click(R.id.sbtn_selfie_polaroid);
        Thread.sleep(600);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Waits for the single file and for SelfieImageProcessor to stop being busy, so the file
        // is complete before it is decoded.
        until(() -> gallery().list() != null && gallery().list().length == 1 && !SelfieImageProcessor.getInstance().isBusy());
        // The camera's frame is of one colour; the watermark sits at the bottom left.
        Bitmap saved = BitmapFactory.decodeFile(gallery().listFiles()[0].getPath());
        // The top-right pixel gives the frame's colour, while the bottom-left one differs only if
        // the watermark was drawn.
        assertNotEquals(saved.getPixel(saved.getWidth() - 5, 5), saved.getPixel(5, saved.getHeight() - 5));
    }

    @Test
    public void blurItemAndSliderChangeThePreview() throws Exception {
        takePhoto();
        // Opens the blur panel. Its list needs at least two items so that child 1, the item tapped
        // below, exists.
        click(R.id.ll_selfie_picture_confirm_blur);
        RecyclerView list = activity.findViewById(R.id.rv_selfie_picture_confirm_blur);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        Bitmap before = shown();
        Thread.sleep(600);
        list.getChildAt(1).performClick();
        // Reference comparison: the preview counts as changed once the view holds a different
        // Bitmap object.
        until(() -> shown() != before);
        Bitmap picked = shown();
        TwoDirSeekBar slider = activity.findViewById(R.id.tdsb_selfie_confirm_blur);
        // The touch pair after setProgress makes the slider's touch handling run on the new value,
        // not just set it.
        slider.setProgress(80);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        until(() -> shown() != picked);
    }

    @Test
    public void shareSavesThenOpensTheSharePanel() throws Exception {
        takePhoto();
        click(R.id.ll_selfie_picture_confirm_share);
        // The share panel is a child fragment of the confirm fragment and appears only after some
        // processing, so the test polls for it.
        until(() -> confirm().getChildFragmentManager().findFragmentByTag(RefactorShareFragment.TAG) != null);
        assertTrue(confirm().getChildFragmentManager().findFragmentByTag(RefactorShareFragment.TAG).isVisible());
        // Exactly one file in DCIM/Camera shows that sharing saved the photo before the panel
        // opened.
        assertEquals(1, gallery().list().length);
    }
}
