/*
 * Runs the whole app on Robolectric with native graphics, against local stub servers started once
 * in startServers. The one test grants permissions, seeds two photos and launches the app twice.
 * It then drives the camera screen's settings, H5 entrance, clip recording, shutter and album,
 * ending with an edit that is saved. follow builds each started activity and saves a PNG of it.
 * The static field shown holds the screen that tap and longPress act on. follow overwrites shown
 * with every screen it builds, so shown must be set back to camera before the camera's own views
 * are tapped. screen numbers the saved files in order across all steps.
 */
package com.renvozo.oxygen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.myxj.album2.MediaStorePhotos;
import com.renvozo.myxj.album2.adapter.ThumbAdapter;
import com.renvozo.myxj.album2.interpolator.MediaUtils;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.framework.common.util.JsonKeyProvider;
import com.renvozo.oxygen.server.MaterialServer;
import com.renvozo.oxygen.server.UpdateFeedbackServer;
import com.renvozo.pushkit.PushServers;
import com.renvozo.stubs.Poll;
import com.renvozo.stubs.TeemoServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;

/**
 * The app's start command (see README): runs the manifest's Application, launches the LAUNCHER
 * activity, runs the main looper through its delays, follows each activity that the app starts
 * and saves a PNG of each screen into target/screens/; then launches the app a second time, as a
 * user reopening it. The replacement servers run on 127.0.0.1, and the app's test configuration
 * points the app at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Caps how many chained screens one follow call builds, so a screen that keeps starting others
     * cannot loop forever.
     */
    private static final int MAX_SCREENS = 10;
    private static TeemoServer teemo;
    private static Activity shown;
    private static Activity camera;
    /**
     * The file-name prefix of the camera screen, for example 03_SelfieCameraActivity, reused by
     * shutter for its confirm picture.
     */
    private static String cameraScreen;

    @BeforeClass
    public static void startServers() throws Exception {
        PushServers.start();
        teemo = new TeemoServer();
        System.setProperty("teemo.server", teemo.url());
        MaterialServer materials = new MaterialServer();
        // The entrance JSON points its icon and link back at the same stub server, so the H5
        // entrance loads locally.
        materials.hold("/o2cam/selfie/h5_entrance.json", ("{\"data\":{\"icon\":\"" + materials.getHost()
                + "/h5/icon.png\",\"link\":\"" + materials.getHost() + "/h5/index.html\"}}").getBytes("UTF-8"));
        UpdateFeedbackServer service = new UpdateFeedbackServer(JsonKeyProvider.getContentKey());
        // Written to the external storage root; per the class comment, this is the test
        // configuration the app reads for its api_host and service_host.
        try (FileWriter config = new FileWriter(new File(Environment.getExternalStorageDirectory(), "ConfigForTest_OXYGEN.xml"))) {
            config.write("<config><item key=\"api_host\">" + materials.getHost() + "</item>"
                    + "<item key=\"service_host\">" + service.getHost() + "</item></config>");
        }
    }

    @Test
    public void start() throws Exception {
        // Exceptions from pool threads would otherwise go unseen; this prints them with their
        // stack traces into the run's output.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("[start] uncaught in " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        // a device has an ANDROID_ID, the host none; the user grants what the app asks for
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Grants every permission the manifest requests, so no permission prompt stops the flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Holds A/B codes for experiment 3003 under the key the app reads from its resources, as
        // in ABTestingTest.
        teemo.holdAbCodes(app.getString(R.string.teemo_ab_aes_key), 3003);
        // Registers non-zero block counts for the external storage root, so free-space checks
        // there see space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space
        MediaStorePhotos.install(); // the device's photos: one to edit, one too small
        String big = MediaStorePhotos.add("DCIM/Camera", "big.jpg", 600, 800);
        String small = MediaStorePhotos.add("Pictures/Trips", "small.jpg", 200, 200);
        Thread.sleep(3000); // the tasks that the start hands to its pools
        // Runs the main looper through 3 s of its delays and prints any error logs produced so
        // far.
        idle();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("[start] no LAUNCHER activity in the manifest");
            return;
        }
        // An explicit class is needed because follow builds the activity from the intent's
        // component name.
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        int screen = 1;
        // The second run continues the screen numbers, so its PNGs do not overwrite those of the
        // first run.
        for (int run = 1; run <= 2; run++) {
            System.out.println("[start] launch " + run);
            screen = follow(app, launch, screen);
        }
        System.out.println("[start] the camera's more popup: settings");
        tap(R.id.ibtn_selfie_more_open);
        tap(R.id.ll_selfie_top_setting_more);
        // The settings screen's intent is taken from the intents the app has started, and its
        // chain is followed from there.
        screen = follow(app, shadowOf(app).getNextStartedActivity(), screen);

        System.out.println("[start] the camera's H5 entrance");
        // follow left shown on the settings screen; the camera must be the target again for the
        // next tap.
        shown = camera;
        tap(R.id.iv_selfie_h5_entrance);
        screen = follow(app, shadowOf(app).getNextStartedActivity(), screen);

        System.out.println("[start] a long press on the shutter records a clip; its confirm screen saves it");
        shown = camera;
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the popup and the panel
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // 1500 ms to count as a long press plus 2000 ms of recording, stepped in 100 ms slices, 35
        // in all.
        longPress(R.id.cabtn_selfie_camera_action, 2000);
        screen = follow(app, shadowOf(app).getNextStartedActivity(), screen);
        // shown is now the clip's confirm screen, built by the follow call just above.
        tap(R.id.rl_btn_sure);
        Thread.sleep(1000); // the cover is written on a pool thread
        idle();
        // Lists every file in DCIM/Camera, including the seeded big.jpg, next to the new clip.
        for (File video : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles()) {
            System.out.println("[start] saved " + video + " (" + video.length() + " bytes)");
        }
        System.out.println("[start] the camera's shutter: the confirm screen");
        shutter();

        System.out.println("[start] back to the camera, its album: a too-small photo, then an edit saved");
        // Leaves the photo confirm view that shutter brought up.
        camera.onBackPressed();
        shown = camera;
        tap(R.id.rl_selfie_album);
        // These saves take the next screen numbers by hand, since no new activity is built for
        // them.
        save(camera, String.format("%02d_album.png", screen++));
        tap(R.id.tv_album_title); // its folders, with their counts
        save(camera, String.format("%02d_album_folders.png", screen++));
        // A second tap on the title closes the folder list again.
        tap(R.id.tv_album_title);
        // The count is read before the tap, so the poll waits for a new toast, not one already
        // shown.
        int toasts = ShadowToast.shownToastCount();
        // The 200×200 photo is expected to be refused with a toast.
        tapThumb(small);
        Poll.untilOnMain(() -> ShadowToast.shownToastCount() > toasts); // the size is read off the main thread
        System.out.println("[start] toast: " + ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText());
        tapThumb(big);
        Poll.untilOnMain(() -> shadowOf(camera).peekNextStartedActivity() != null);
        // Taking the intent here removes it from the started list, and the same intent is used
        // later to send the result back to the camera.
        Intent edit = shadowOf(camera).getNextStartedActivity();
        screen = follow(app, edit, screen);
        // shown is the edit screen, unless that screen started further screens that follow built.
        tap(R.id.ll_album_edit_confirm_save);
        Poll.untilOnMain(shown::isFinishing);
        String saved = MediaUtils.getLatestImagePath(app, StoragePaths.getSaveDirectory());
        // The saved file is decoded twice, once for its width and once for its height.
        System.out.println("[start] edit result " + shadowOf(shown).getResultCode() + ", saved " + saved + " "
                + BitmapFactory.decodeFile(saved).getWidth() + "x" + BitmapFactory.decodeFile(saved).getHeight());
        // Delivers the edit screen's result code to the camera as the answer to that intent, with
        // no data.
        shadowOf(camera).receiveResult(edit, shadowOf(shown).getResultCode(), null);
        RecyclerView.Adapter<?> thumbs = ((RecyclerView) camera.findViewById(R.id.rv_album_thumbs)).getAdapter();
        // Two seeded photos plus the one the edit saved.
        Poll.untilOnMain(() -> thumbs.getItemCount() == 3); // the album lists the saved photo too
        System.out.println("[start] the album lists " + thumbs.getItemCount() + " photos");
    }

    /** Taps the album thumbnail of the photo at path. */
    private static void tapThumb(String path) throws InterruptedException {
        // Only thumbnails that are laid out as children are searched; if none matches the path,
        // nothing is clicked.
        RecyclerView thumbs = camera.findViewById(R.id.rv_album_thumbs);
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            View child = thumbs.getChildAt(i);
            if (path.equals(((ThumbAdapter) thumbs.getAdapter()).getItem(thumbs.getChildAdapterPosition(child)).getImagePath())) {
                // Each click is preceded by a real 600 ms wait, since screens drop taps that come
                // within 500 ms of each other.
                Thread.sleep(600);
                child.performClick();
                idle();
            }
        }
    }

    /** Holds a view of the screen shown last: 1.5 s make it a long press (in real time), then holdMs. */
    private static void longPress(int id, long holdMs) throws InterruptedException {
        View view = shown.findViewById(id);
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        // The touch is at (10, 10) in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (long held = 0; held < 1500 + holdMs; held += 100) { // the camera's frames come in real time
            // Each slice advances the main looper 100 ms and also waits 100 ms of real time,
            // keeping both clocks in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** Closes the camera's popup and panel, presses the shutter; saves the confirm screen once it shows the photo. */
    private static void shutter() throws Exception {
        Thread.sleep(600);
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        View button = camera.findViewById(R.id.cabtn_selfie_camera_action);
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The up comes 50 ms after the down, far short of a long press, so this is a plain shutter
        // tap.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Waits up to 20 × 200 ms = 4 s. The confirm screen is saved even if the photo never
        // shows.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(200); // the photo is processed on the pool and render threads
            idle();
            ImageView photo = camera.findViewById(R.id.iv_selfie_image_display);
            if (photo != null && photo.getDrawable() != null) {
                break;
            }
        }
        save(camera, cameraScreen + "_confirm.png");
    }

    /** Taps a view of the screen shown last (screens drop taps closer than 500 ms). */
    private static void tap(int id) throws InterruptedException {
        Thread.sleep(600);
        // Acts on shown, so the view id must belong to the screen built or assigned last.
        shown.findViewById(id).performClick();
        idle();
    }

    /** Starts the given screen and each screen it starts in turn; returns the next screen number. */
    private static int follow(Application app, Intent launch, int screen) throws Exception {
        Intent next = launch;
        // Stops when no further intent comes or after MAX_SCREENS screens; screen is increased
        // once per screen built.
        for (int count = 0; next != null && count < MAX_SCREENS; count++, screen++) {
            // The intent must name its component explicitly, because a null component here would
            // throw.
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume until it is visible.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shown = activity;
            System.out.println("[start] screen " + screen + ": " + type.getName());
            idle();
            save(activity, String.format("%02d_%s.png", screen, type.getSimpleName()));
            if (activity instanceof com.renvozo.oxygen.selfie.activity.SelfieCameraActivity) {
                camera = activity;
                cameraScreen = String.format("%02d_%s", screen, type.getSimpleName());
                // On first run the camera shows a carousel; Try now is tapped to reach the camera
                // itself.
                if (((com.renvozo.oxygen.selfie.activity.SelfieCameraActivity) activity).isSplashShowing()) {
                    System.out.println("[start] the first-run suit carousel: Try now");
                    tap(R.id.tv_selfie_try_now);
                    save(activity, cameraScreen + "_after_carousel.png");
                }
                panels(activity, cameraScreen);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            // An intent without a component, such as an implicit one, ends the chain.
            next = started != null && started.getComponent() != null ? started : null;
        }
        return screen;
    }

    /** Opens the camera screen's effect panels from their buttons and saves each. */
    private static void panels(Activity camera, String prefix) throws Exception {
        View suit = camera.findViewById(R.id.rl_selfie_camera_bottom_suit);
        // The panels are skipped when the suit button is missing or hidden, for example while the
        // camera is not in its normal state.
        if (suit == null || !suit.isShown()) {
            return;
        }
        // Each row is a sequence of taps whose result is saved under the name at the same index.
        // For example, row 1 taps the filter button a second time and then the suit button, and
        // the result is saved as _suits. The last row only taps back and saves nothing.
        int[][] steps = {{R.id.ibtn_selfie_filter}, {R.id.ibtn_selfie_filter, R.id.rl_selfie_camera_bottom_suit},
                {R.id.iv_selfie_suit_back, R.id.rl_selfie_camera_bottom_beauty}, {R.id.tv_selfie_atmosphere},
                {R.id.tv_selfie_makeup}, {R.id.iv_selfie_suit_back}};
        String[] names = {"filter", "suits", "beauty", "atmosphere", "makeup", null};
        for (int i = 0; i < steps.length; i++) {
            for (int id : steps[i]) {
                Thread.sleep(600); // the screen drops taps closer than 500 ms
                View button = camera.findViewById(id);
                // Missing or hidden buttons are skipped without failing, but the looper is still
                // idled.
                if (button != null && button.isShown()) {
                    button.performClick();
                }
                idle();
            }
            if (names[i] != null) {
                save(camera, prefix + "_" + names[i] + ".png");
            }
        }
    }

    private static void idle() {
        // Advances the main looper's clock 3 s, running every task posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Prints ERROR and ASSERT entries only; the reset below makes each entry print once.
            if (item.type >= android.util.Log.ERROR) {
                System.out.println("[log] E/" + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        ShadowLog.reset();
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has size 0, so 1080×1920 is used to still get an
        // image.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] saved target/screens/" + name);
    }
}
