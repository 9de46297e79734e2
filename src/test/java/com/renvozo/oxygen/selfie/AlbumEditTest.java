/*
 * Drives the camera's album under Robolectric. Setup puts two photos in MediaStore, one 600x800
 * and one 200x200, and holds a blur and an atmosphere material on a local MaterialServer. It then
 * starts the splash screen, builds the camera from the intent the splash started and opens the
 * album until both thumbnails are listed. Tapping the small photo is refused with a toast. Tapping
 * the big one makes the camera start the editor for a result; openEditor builds that editor and
 * stores it in the editor and started fields, which teardown and the result delivery later rely
 * on. Every tap goes through tap, which waits first and then drains the main looper, because the
 * screens drop taps closer than 500 ms apart.
 */
package com.renvozo.oxygen.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.myxj.album2.MediaStorePhotos;
import com.renvozo.myxj.album2.adapter.ThumbAdapter;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.fragment.AlbumFragment;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.util.ApplicationConfigureParser;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.selfie.activity.AlbumEditConfirmActivity;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.processor.AlbumConfirmManager;
import com.renvozo.oxygen.selfie.processor.SelfieProcessorManager;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.server.MaterialServer;
import com.renvozo.oxygen.splash.SplashActivity;
import com.renvozo.stubs.Poll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * The album of the camera screen, opened from its album thumbnail: the photos that MediaStore
 * lists, a too-small one refused, a picked one edited and saved as a new photo, or left unsaved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumEditTest {
    private MaterialServer server;
    private SelfieCameraActivity camera;
    private RecyclerView thumbs;
    /**
     * Paths returned by MediaStorePhotos.add. They are used to find thumbnails and to tell the
     * saved photo apart from the two seeded ones.
     */
    private String big;
    private String small;
    /**
     * Set only by openEditor; teardown destroys it when a test opened one.
     */
    private ActivityController<AlbumEditConfirmActivity> editor;
    /**
     * The camera's request for the editor, kept so that its result can be delivered back to the
     * camera.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void openTheAlbumFromTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 100000 blocks in every count for external storage, so free-space readings
        // there are not zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MediaStorePhotos.install();
        // At 600x800 this photo passes the size check; the 200x200 one below is refused.
        big = MediaStorePhotos.add("DCIM/Camera", "big.jpg", 600, 800);
        small = MediaStorePhotos.add("Pictures/Trips", "small.jpg", 200, 200);
        // A blur and an atmosphere material on the material server, fetched on a tap.
        server = new MaterialServer();
        server.holdBlur("DF009", "Soft", MaterialServer.zip(
                Collections.singletonMap("configuration.plist", "<plist version=\"1.0\"><dict/></plist>")), false);
        server.holdAtmosphere("DarkCorner", "DC09", "Night", MaterialServer.zip(
                Collections.singletonMap("configuration.plist", "<plist version=\"1.0\"><dict/></plist>")));
        // Points the app's api_host at the local server, so material requests reach the held blur
        // and atmosphere.
        ApplicationConfigureParser.getConfigParsers().get("api_host").parse(server.getHost());
        // Shared with EffectPanelsTest: a Wi-Fi network, the linked files folder and reset effect
        // models.
        EffectPanelsTest.freshMaterials(app);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        // With the movie splash turned off, the next activity the splash starts is the one used to
        // build the camera.
        OxygenSuitSpHelper.saveNeedShowMovieSplash(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        camera = Robolectric.buildActivity(SelfieCameraActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        idle();
        tap(camera, camera.findViewById(R.id.rl_selfie_album));
        thumbs = camera.findViewById(R.id.rv_album_thumbs);
        // untilOnMain returns whether the condition came true. Two children means both seeded
        // photos are listed.
        assertTrue(Poll.untilOnMain(() -> thumbs.getChildCount() == 2));
        // Clears what the camera started while opening, so later checks see only what the taps
        // start.
        shadowOf(camera).clearNextStartedActivities();
    }

    @After
    public void closeEditorAndStopServer() {
        if (editor != null) {
            editor.destroy(); // the editor releases the photo it edited
        }
        server.stop();
    }

    @Test
    public void albumListsThePhotosAndRefusesATooSmallOne() throws Exception {
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.fl_album_fragment) instanceof AlbumFragment);
        assertTrue(camera.findViewById(R.id.fl_album_fragment).isShown());

        // Toasts are counted before the tap, because earlier ones may already be recorded; the
        // poll waits for the count to rise.
        int toasts = ShadowToast.shownToastCount();
        tap(camera, thumb(small));
        assertTrue(Poll.untilOnMain(() -> ShadowToast.shownToastCount() > toasts)); // the size is read off the main thread
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(camera.getString(R.string.album_edit_photo_pixel_low),
                ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString());
        // Nothing is started for the refused photo, so the editor never opens.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
    }

    @Test
    public void aPickedPhotoIsEditedAndSavedAsANewPhoto() throws Exception {
        AlbumEditConfirmActivity editor = openEditor();
        // The editor's processor is an AlbumConfirmManager, which holds each choice the assertions
        // read back.
        AlbumConfirmManager processor = (AlbumConfirmManager) SelfieProcessorManager.getInstance().getProcessor();

        // Index 2 of the suit list holds suit 001, as the next assertion checks.
        pick(editor, "AlbumEditConfirmSuitFragment", R.id.rv_selfie_suit, 2);
        assertEquals("001", processor.getSuitBean().getId());
        tap(editor, editor.findViewById(R.id.ll_album_edit_confirm_blur));
        pick(editor, "AlbumEditConfirmBlurFragment", R.id.rv_selfie_picture_confirm_blur, 1);
        // The blur is fetched from the server when tapped, so its id turns up only after the
        // download.
        assertTrue(Poll.untilOnMain(() -> "DF009".equals(processor.getSelectedId())));
        tap(editor, editor.findViewById(R.id.ll_album_edit_confirm_atmosphere));
        // Index 0 opens an atmosphere category, and index 1 of the item list shown next is the
        // held DC09 in DarkCorner.
        pick(editor, "AlbumEditConfirmAtmosphereFragment", R.id.rv_selfie_type_list, 0);
        pick(editor, "AlbumEditConfirmAtmosphereItemFragment", R.id.rv_selfie_type_list, 1);
        assertTrue(Poll.untilOnMain(() -> processor.getSuitItemMap().containsKey("DarkCorner")));
        assertEquals("DC09", processor.getSuitItemMap().get("DarkCorner").getId());
        tap(editor, editor.findViewById(R.id.ll_album_edit_confirm_face_part));
        pick(editor, "AlbumEditConfirmFacePartFragment", R.id.rv_selfie_type_list, 1);
        assertFalse(processor.getFacePartMap().isEmpty());

        tap(editor, editor.findViewById(R.id.ll_album_edit_confirm_save));
        // Saving finishes the editor once the photo is written, which is why the test polls
        // instead of checking at once.
        assertTrue(Poll.untilOnMain(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String saved = null;
        try (Cursor rows = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Three rows: the two seeded photos plus the saved one, which the loop picks as the
            // path equal to neither.
            assertEquals(3, rows.getCount());
            while (rows.moveToNext()) {
                if (!rows.getString(0).equals(big) && !rows.getString(0).equals(small)) {
                    saved = rows.getString(0);
                }
            }
        }
        // The saved photo keeps the 600-pixel width of the big photo it came from.
        assertEquals(600, BitmapFactory.decodeFile(saved).getWidth());

        shadowOf(camera).receiveResult(started.intent, Activity.RESULT_OK, null); // the camera resets its thumbnails
        // Adapter items are counted, not children, after the camera reloads its thumbnails with
        // the new photo.
        assertTrue(Poll.untilOnMain(() -> thumbs.getAdapter().getItemCount() == 3));
    }

    @Test
    public void backingOutLeavesThePhotoUnsaved() throws Exception {
        AlbumEditConfirmActivity editor = openEditor();
        pick(editor, "AlbumEditConfirmSuitFragment", R.id.rv_selfie_suit, 2);

        tap(editor, editor.findViewById(R.id.tv_album_edit_confirm_cancel));
        Dialog discard = null;
        // The discard prompt is the last CommonDialog still showing; its positive button confirms
        // leaving.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CommonDialog && dialog.isShowing()) {
                discard = dialog;
            }
        }
        tap(editor, discard.findViewById(R.id.btn_positive));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        try (Cursor rows = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // Still two rows: backing out wrote no photo.
            assertEquals(2, rows.getCount());
        }
    }

    @Test
    public void anEditorRecreatedFromItsSavedStateStillSavesThePhoto() throws Exception {
        // openEditor sets the editor field that recreate acts on. After recreating, editor.get()
        // returns the new instance, so the taps below go to it.
        openEditor();
        editor.recreate(); // as after the system ended it in the background
        idle();
        tap(editor.get(), editor.get().findViewById(R.id.ll_album_edit_confirm_save));
        assertTrue(Poll.untilOnMain(editor.get()::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
    }

    /** Taps the big photo: the camera starts the editor for its result, which is built here. */
    private AlbumEditConfirmActivity openEditor() throws Exception {
        tap(camera, thumb(big));
        // peek leaves the request in place while polling; get then takes it.
        assertTrue(Poll.untilOnMain(() -> shadowOf(camera).peekNextStartedActivityForResult() != null));
        started = shadowOf(camera).getNextStartedActivityForResult();
        // 201 is the request code the camera uses when it starts the editor.
        assertEquals(201, started.requestCode);
        editor = Robolectric.buildActivity(AlbumEditConfirmActivity.class, started.intent).setup();
        idle();
        return editor.get();
    }

    /**
     * Searches only the laid-out children, so a thumbnail scrolled out of view fails with its path
     * as the message.
     */
    private View thumb(String path) {
        ThumbAdapter adapter = (ThumbAdapter) thumbs.getAdapter();
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            View child = thumbs.getChildAt(i);
            AlbumMediaItem item = adapter.getItem(thumbs.getChildAdapterPosition(child));
            if (path.equals(item.getImagePath())) {
                return child;
            }
        }
        throw new AssertionError(path);
    }

    /** Taps the item at index in the list of the editor's panel with that tag. */
    private static void pick(AlbumEditConfirmActivity editor, String panel, int list, int index) throws Exception {
        Fragment fragment = null;
        // Fragments are matched by simple class name; if several match, the last one listed wins.
        for (Fragment f : ((FragmentActivity) editor).getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(panel)) {
                fragment = f;
            }
        }
        assertNotNull(panel, fragment);
        RecyclerView items = fragment.getView().findViewById(list);
        // Waits until the list holds more than index children, so getChildAt(index) is not null.
        assertTrue(panel, Poll.untilOnMain(() -> items.getChildCount() > index));
        tap(editor, items.getChildAt(index));
    }

    private static void tap(Activity activity, View view) throws Exception {
        Thread.sleep(600); // the screens drop taps closer than 500 ms
        view.performClick();
        idle();
    }

    /**
     * Ten rounds advance the main looper 200 ms each, 2 s in all. The 30 ms real sleeps give
     * background threads time to post their results before the next round runs.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }
}
