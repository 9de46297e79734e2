/*
 * Drives the camera screen's effect panels under Robolectric and checks what each choice leaves in
 * the current take mode's helper, the AR processor or the capture data. setUp points api_host at a
 * fresh MaterialServer, grants permissions and calls freshMaterials, which AlbumEditTest also
 * uses. A test may hold materials on the server before openCamera builds the activity. click waits
 * 600 ms before each tap, idle advances the main looper two seconds, and waitFor polls a condition
 * with idle in between. waitFor returns quietly on timeout, so the assertion after it reports the
 * failure. Teardown stops the server and clears testConfigFound, which one test sets.
 */
package com.renvozo.oxygen.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.common.mtpush.activity.PushSchemeActivity;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.framework.common.util.ApplicationConfigureParser;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.selfie.adapter.SuitAdapter2;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraSuitPresenter;
import com.renvozo.oxygen.selfie.fragment.SelfieCameraTopFragment;
import com.renvozo.oxygen.selfie.fragment.top.SelfieCameraTopFilterFragment;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.model.FilterModel;
import com.renvozo.oxygen.selfie.util.FilterSpManager;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.selfie.util.PageFlags;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.selfie.processor.CameraDataImpl;
import com.renvozo.oxygen.selfie.processor.ProcessorManager;
import com.renvozo.oxygen.server.MaterialServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The effect panels of the camera screen, opened from its bars, and what each choice hands to the
 * renderer (the take mode's suit loader and the AR processor).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the confirm screen draws the capture
public class EffectPanelsTest {
    private MaterialServer server;
    /**
     * Kept so a test can drive the lifecycle to destroy; activity is its instance, except in the
     * record-link test, which builds one apart.
     */
    private ActivityController<SelfieCameraActivity> screen;
    private SelfieCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new MaterialServer();
        ApplicationConfigureParser.getConfigParsers().get("api_host").parse(server.getHost());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        freshMaterials(app);
        OxygenSuitSpHelper.saveNeedShowMovieSplash(false);
    }

    @After
    public void tearDown() {
        server.stop();
        // The body-slim test sets this flag, and it would otherwise stay set for the later tests
        // in the JVM.
        ReflectionHelpers.setStaticField(AppEnvironment.class, "testConfigFound", false);
    }

    /** Materials fetched anew over Wi-Fi, for the camera's panels and the album editor's. */
    static void freshMaterials(Application app) throws IOException {
        // A connected, available Wi-Fi network becomes the active one.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the field that getTypeName returns, so the network reports itself as WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // On Android the app's files folder lies under external storage, where StoragePaths reads
        // downloads back; Robolectric keeps the two apart.
        File files = new File(StoragePaths.getSelfiePath("")).getParentFile();
        files.getParentFile().mkdirs();
        // createSymbolicLink fails if the path exists, so a link or empty folder left by an
        // earlier test is removed first.
        Files.deleteIfExists(files.toPath());
        Files.createSymbolicLink(files.toPath(), app.getExternalFilesDir(null).toPath());
        // What the camera's exit resets: the effect models live in the process, which the tests
        // share.
        SelfieLaunchHelper.reset();
        OxygenSuitModelProxy.getInstance().release();
        AtmosphereModelProxy.getInstance().release();
        FacePartModelProxy.getInstance().destroy(FacePartModelProxy.TypeEnum.TYPE_SELFIE);
        MakeupModel.getInstance().destroy();
        FilterModel.getInstance().clear();
        PageFlags.blurOnlineLoaded = false;
    }

    private void openCamera() throws Exception {
        Thread.sleep(1500); // the start's pool tasks (database, loaders)
        // Built without an intent, so it opens as a plain launch would.
        screen = Robolectric.buildActivity(SelfieCameraActivity.class).setup();
        activity = screen.get();
        idle();
    }

    @Test
    public void filterStripAppliesTheChosenFilter() throws Exception {
        openCamera();
        click(R.id.ibtn_selfie_filter);
        RecyclerView strip = activity.findViewById(R.id.rv_selfie_top_filters);
        assertTrue(strip.isShown());
        assertEquals("F01", helper().getFilterBean().getId()); // the default suit's filter
        // A tap on "Cool" moves the strip's selection; when the strip settles it reports the item
        // (Robolectric's smooth scroll ends without a settle, so the report is made here). Over a
        // suit, the filter goes into that suit's entry; the original suit applies the chosen filter.
        View cool = child(strip, "Cool");
        cool.performClick();
        idle();
        SelfieCameraTopFilterFragment filters = (SelfieCameraTopFilterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SelfieCameraTopFragment.TAG).getChildFragmentManager()
                .findFragmentByTag(SelfieCameraTopFilterFragment.TAG);
        filters.onFilterSelected(FilterModel.getInstance().findFilterById("F02"), strip.getChildAdapterPosition(cool), true);
        idle();
        assertEquals("F01", helper().getFilterBean().getId());
        click(R.id.rl_selfie_camera_bottom_suit);
        child((ViewGroup) activity.findViewById(R.id.rv_selfie_suit), "Original").performClick();
        idle();
        waitFor(() -> "F02".equals(helper().getFilterBean().getId())); // the renderer's thread applies it
        assertEquals("F02", helper().getFilterBean().getId());
        assertEquals("F02", FilterSpManager.getAppliedFilterId());
    }

    @Test
    public void suitPanelAppliesSuitAndSwipeStepsToTheNext() throws Exception {
        openCamera();
        // The default suit is 001; the next strip entry, "Sweet", is 002.
        assertEquals("001", helper().getOxygenSuit().getId()); // the default suit
        click(R.id.rl_selfie_camera_bottom_suit);
        RecyclerView suits = activity.findViewById(R.id.rv_selfie_suit);
        child(suits, "Sweet").performClick();
        idle();
        assertEquals("002", helper().getOxygenSuit().getId());
        // The choice is also persisted as the stored suit id.
        assertEquals("002", OxygenSuitSpHelper.getOxygenSuitId());
        // A fling from left to right on the preview steps to the next suit (past the last, the
        // first), one from right to left back; the strip marks each.
        fling(0.2f, 0.8f);
        assertEquals("001", helper().getOxygenSuit().getId());
        assertEquals("001", ((SuitAdapter2) suits.getAdapter()).getSelectedItem().getId());
        fling(0.8f, 0.2f);
        assertEquals("002", helper().getOxygenSuit().getId());
        assertEquals("002", ((SuitAdapter2) suits.getAdapter()).getSelectedItem().getId());
        // closed, the screen's suit panel no longer hears the downloads
        screen.pause().stop().destroy();
        // The download manager's listener list is read by reflection, and none of its entries may
        // be this screen's suit presenter.
        List<?> listeners = ReflectionHelpers.getField(MaterialDownLoadCenter.getInstance().getDownloadManager(), "listeners");
        for (Object listener : listeners) {
            assertFalse(listener instanceof SelfieCameraSuitPresenter);
        }
    }

    /** Left from a record link's camera, the suits stay loaded; the camera opened next applies its suit all the same. */
    @Test
    public void reopenedAfterARecordLinkTheCameraAppliesItsSuit() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oxygen://record?width=720&height=1280&duration=10"));
        // The record link makes the trampoline start the camera for a result, and that intent
        // builds the camera here.
        PushSchemeActivity trampoline = Robolectric.buildActivity(PushSchemeActivity.class, link).setup().get();
        Thread.sleep(1500); // the start's pool tasks (database, loaders)
        activity = Robolectric.buildActivity(SelfieCameraActivity.class,
                shadowOf(trampoline).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> helper().getOxygenSuit() != null);
        // Back on the camera finishes it, leaving the loaded suits behind.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // A new camera with the default intent must still apply suit 001.
        openCamera();
        waitFor(() -> helper().getOxygenSuit() != null);
        assertEquals("001", helper().getOxygenSuit().getId());
    }

    /** A quick finger move across the preview above the open panel, between fractions of its width. */
    private void fling(float from, float to) {
        View screen = activity.getWindow().getDecorView();
        // A quarter of the height down, above the open panel at the bottom.
        float y = screen.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen.getWidth() * from, y, 0));
        // Four steps, 10 ms apart, with the fourth an ACTION_UP. For a width of 1000 going from
        // 0.2 to 0.8, the finger goes down at 200 and then reaches 350, 500, 650 and 800.
        for (int i = 1; i <= 4; i++) {
            float x = screen.getWidth() * (from + (to - from) * i / 4);
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    @Test
    public void facePartSliderDrivesTheRenderer() throws Exception {
        openCamera();
        click(R.id.rl_selfie_camera_bottom_beauty);
        child(visibleList(R.id.rv_selfie_type_list), "Eyes").performClick();
        idle();
        TwoDirSeekBar slider = activity.findViewById(R.id.tdsb_selfie_alpha);
        assertTrue(slider.isShown());
        // Drags to 90% of the track.
        drag(slider, 0.9f);
        // The log of face-lift values is read by reflection from the AR processor, keyed by type.
        Map<Integer, Float> faceLift = ReflectionHelpers.getField(presenter().getArProcessor(), "faceLiftValueLog");
        assertTrue(faceLift.get(5) > 0.8f); // big eyes (type 5) at about 90 of 100
    }

    @Test
    public void makeupItemIsAppliedAndGoesWithTheCapture() throws Exception {
        openCamera();
        click(R.id.rl_selfie_camera_bottom_beauty);
        click(R.id.tv_selfie_makeup);
        child(visibleList(R.id.rv_selfie_type_list), "Blush").performClick();
        idle();
        child(visibleList(R.id.rv_selfie_type_list), "Blusher 1").performClick();
        idle();
        assertEquals("B01", helper().getMakeupItems().get("Blusher").getId());
        // the choice goes with the capture to the confirm screen
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        activity.onBackPressed(); // the shutter keys take while no panel is open
        activity.onWindowFocusChanged(true);
        idle();
        // The same 600 ms pause that click takes before a tap.
        Thread.sleep(600);
        // A volume-down press and release acts as the shutter.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor(activity::isConfirmShowing);
        assertTrue(activity.isConfirmShowing());
        // The capture's camera data holds the makeup item chosen in the panel.
        assertEquals("B01", ((CameraDataImpl) ProcessorManager.getInstance().getProcessor().getDataHolder().getCameraData())
                .getMakeupItemMap().get("Blusher").getId());
    }

    @Test
    public void atmosphereItemIsDownloadedFromTheServerAndApplied() throws Exception {
        server.holdAtmosphere("DarkCorner", "DC09", "Night", MaterialServer.zip(
                Collections.singletonMap("configuration.plist", "<plist version=\"1.0\"><dict/></plist>")));
        openCamera();
        // The held atmosphere must be listed in the database before its panel opens.
        waitFor(() -> DBHelper.getAtmosphereItemById("DC09") != null);
        click(R.id.rl_selfie_camera_bottom_beauty);
        click(R.id.tv_selfie_atmosphere);
        child(visibleList(R.id.rv_selfie_type_list), "Vignette").performClick();
        idle();
        child(visibleList(R.id.rv_selfie_type_list), "Night").performClick();
        // The tap downloads the item first, so it is applied only afterwards.
        waitFor(() -> helper().getAtmosphereItems().get("DarkCorner") != null);
        assertEquals("DC09", helper().getAtmosphereItems().get("DarkCorner").getId());
        // The download lands under the external files dir, which freshMaterials linked behind
        // StoragePaths.
        assertTrue(new File(activity.getExternalFilesDir(null), "selfie/atmosphere/DarkCorner/DC09/configuration.plist").exists());
    }

    @Test
    public void bundledAtmosphereAppliesAtOnce() throws Exception {
        openCamera(); // the server lists no atmospheres: the bundled ones show
        click(R.id.rl_selfie_camera_bottom_beauty);
        click(R.id.tv_selfie_atmosphere);
        child(visibleList(R.id.rv_selfie_type_list), "Light leak").performClick();
        idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        child(visibleList(R.id.rv_selfie_type_list), "LeakLight 1").performClick();
        idle();
        // The dialog count is unchanged, so no dialog was shown for the bundled item.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no loading dialog
        assertEquals("LL01", helper().getAtmosphereItems().get("LeakLight").getId());
    }

    @Test
    public void suitDownloadLandsAndABrokenOneFailsHarmlessly() throws Exception {
        Map<String, String> suit = new HashMap<>();
        // The suit's own configuration carries alpha 75 and filter F02; the last assertion checks
        // that the 75 was read from it.
        suit.put("configuration.json", "{\"ID\":\"s100\",\"alpha\":75,\"filter\":{\"ID\":\"F02\",\"type\":\"Filter\",\"alpha\":60}}");
        suit.put("ar/filter/configuration.plist", "<plist version=\"1.0\"><dict/></plist>");
        server.holdSuit("s100", "Fetched", MaterialServer.zip(suit));
        // Bytes that are not a zip, so unpacking this suit fails.
        server.holdSuit("s200", "Broken", "not a zip".getBytes());
        openCamera();
        waitFor(() -> DBHelper.getOxygenSuitById("s200") != null);
        click(R.id.rl_selfie_camera_bottom_suit);
        RecyclerView suits = activity.findViewById(R.id.rv_selfie_suit);
        child(suits, "Broken").performClick();
        // Waits until the server has seen the request for the broken suit's zip.
        waitFor(() -> server.getRequests().contains("/o2cam/material/zip/suit/s200.zip"));
        idle();
        // State 0 for the failed suit, and the current suit is none of the fetched ones, whose ids
        // start with "s".
        assertEquals(0, DBHelper.getOxygenSuitById("s200").getDownloadState());
        assertFalse(helper().getOxygenSuit().getId().startsWith("s"));
        child(suits, "Fetched").performClick();
        waitFor(() -> "s100".equals(helper().getOxygenSuit().getId()));
        waitFor(() -> DBHelper.getOxygenSuitById("s100").getDownloadState() == 1); // written on a pool thread
        assertEquals(1, DBHelper.getOxygenSuitById("s100").getDownloadState());
        assertEquals(75, helper().getOxygenSuit().getNativeOxygenSuitBean().getSuggestAlpha()); // its own configuration
    }

    @Test
    public void bodySlimModelIsFetchedOnAskThenItsSliderSlimsOnTheBackCamera() throws Exception {
        // Three entries, each named NAME.manis and holding its own name as content, served at the
        // path requested when the test configuration is found.
        Map<String, String> model = new HashMap<>();
        for (String name : new String[]{"realtime2.2.1.0_pose_5ae2", "realtime2.0.0.0_96_detectionA_6eb2",
                "realtime2.0.0.0_96_detectionB_66d5"}) {
            model.put(name + ".manis", name);
        }
        server.hold("/model/zip/v2/human_posture_o2cam_test.zip", MaterialServer.zip(model));
        ReflectionHelpers.setStaticField(AppEnvironment.class, "testConfigFound", true); // as the test configuration file sets it
        openCamera();
        // On the front camera the body tab is dimmed and does not open; it follows the switch.
        click(R.id.rl_selfie_camera_bottom_beauty);
        click(R.id.tv_selfie_body);
        // Dimmed below full alpha on the front camera, and the tap did not open it.
        assertTrue(activity.findViewById(R.id.tv_selfie_body).getAlpha() < 1);
        // Back closes the beauty panel before the camera is switched.
        activity.onBackPressed();
        click(R.id.ibtn_selfie_switch_camera); // body slim is for the back camera
        click(R.id.rl_selfie_camera_bottom_beauty);
        assertEquals(1f, activity.findViewById(R.id.tv_selfie_body).getAlpha(), 0f);
        click(R.id.tv_selfie_body);
        // no model yet: the tab asks to download it
        String ask = activity.getString(R.string.selfie_skeleton_model_download_ask_dialog_message);
        // Waits for a dialog whose views show the download question.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ask));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Confirming downloads the model; the test waits until the skeleton detector has loaded
        // it.
        waitFor(() -> presenter().getCameraManager().getSkeletonDetector().isModelLoaded());
        click(R.id.tv_selfie_body);
        // find returns the first shown view with this id, so a hidden slider with the same id is
        // passed over.
        TwoDirSeekBar slider = (TwoDirSeekBar) find(activity.getWindow().getDecorView(), R.id.tdsb_selfie_alpha);
        drag(slider, 0.8f);
        // A drag to 80% of the track gives an alpha of 80.
        assertEquals(80, helper().getSkeletonBean().getAlpha());
    }

    private SelfieCameraContract.Presenter presenter() {
        return (SelfieCameraContract.Presenter) activity.getPresenter();
    }

    private RecyclerView visibleList(int id) {
        return (RecyclerView) find(activity.getWindow().getDecorView(), id);
    }

    /**
     * Depth-first search for a shown view with the id; returns null if none matches.
     */
    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger drag on the slider from its thumb to the given fraction of its track.
     */
    private static void drag(TwoDirSeekBar slider, float to) {
        float left = slider.getTrackLeft();
        float width = slider.getTrackRight() - left;
        // The thumb's x comes from the progress within min..max. For a track from 100 to 500 with
        // progress 50 of 0..100, it is 100 + 400 × 0.5 = 300, and a target of 0.8 moves it to 420.
        float from = left + width * (slider.getProgress() - slider.getMin()) / (slider.getMax() - slider.getMin());
        float y = slider.getBaseYline();
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, left + width * to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, left + width * to, y, 0));
        idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, each 100 ms of real time plus 2 s of looper time; no error is thrown
        // on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private TakeModeHelper helper() {
        // The take mode's current helper holds the applied suit, filter, makeup, atmosphere and
        // skeleton choices.
        return (TakeModeHelper) ((SelfieCameraContract.Presenter) activity.getPresenter()).getModeRegistry().getCurrentHelper();
    }

    private void click(int id) throws InterruptedException {
        Thread.sleep(600); // the screen drops taps closer than 500 ms
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the first direct child with the text anywhere inside it, and fails naming the text
     * when none has it.
     */
    private static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 2 s of looper time in one step, without
        // any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
