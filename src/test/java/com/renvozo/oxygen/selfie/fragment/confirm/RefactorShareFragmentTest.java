/*
 * Hosts RefactorShareFragment in a bare FragmentActivity and checks where each share button leads:
 * a chooser carrying a provider URI for a photo or a video, a toast when a platform's app is
 * missing, and a web page that receives the photo. Before each test a photo is added to the media
 * store, and its path is passed to every panel. Each call to show builds a new host and panel and
 * clears the static click time, so a second show in the same test still takes its first tap. tap
 * returns the next activity the host started, or null.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.renvozo.myxj.album2.MediaStorePhotos;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.activity.GeneralWebViewActivity;
import com.renvozo.oxygen.framework.common.share.ShareUrls;
import com.renvozo.oxygen.framework.common.util.PathUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/** The share panel after a capture, added as the confirm screens add it. */
@RunWith(RobolectricTestRunner.class)
public class RefactorShareFragmentTest {
    /**
     * Replaced on every call to show; tap and assertSent always read from the latest host.
     */
    private FragmentActivity host;
    private RefactorShareFragment panel;
    private String photo;

    @Before
    public void savedPhoto() throws Exception {
        MediaStorePhotos.install();
        photo = MediaStorePhotos.add("DCIM/Camera", "saved.jpg", 60, 80);
    }

    private void show(int type, String savePath) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // In these tests 0 goes with a photo and 1 with a video, matching the MIME types
        // assertSent expects.
        panel = RefactorShareFragment.newInstance(type, savePath, photo, true);
        // commitNow attaches the panel at once, so its view exists by the time tap looks up its
        // buttons.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, RefactorShareFragment.TAG).commitNow();
        // the panel takes one tap each 500 ms
        ReflectionHelpers.setStaticField(RefactorShareFragment.class, "lastClickTime", 0L);
    }

    private Intent tap(int id) {
        // Returns null when the click started nothing, as with the missing-app toast.
        panel.getView().findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void moreSendsTheSavedPhotoAndTheSavedVideoThroughTheChooser() throws Exception {
        show(0, photo);
        assertSent(tap(R.id.ll_share_platform_more), "image/jpeg", new File(photo));

        // as on a device, the public folders (DCIM) are inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File video = new File(PathUtils.getVideoDir(), "saved.mp4");
        // The video only needs content, since assertSent compares its bytes with what the provider
        // returns.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // This second show replaces host and panel, so the video is shared from a fresh panel.
        show(1, video.getPath());
        assertSent(tap(R.id.ll_share_platform_more), "video/mp4", video);
    }

    private void assertSent(Intent chooser, String type, File file) throws Exception {
        // The actual SEND intent is wrapped in the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renvozo.oxygen.provider", uri.getAuthority());
        // Reading the URI back checks that the provider maps it onto the very file that was
        // shared.
        try (InputStream in = host.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aPlatformWhoseAppIsMissingShowsItsMessage() {
        show(0, photo);
        // The started intent is ignored here; only the toast matters.
        tap(R.id.ll_share_platform_line);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals(host.getString(R.string.common_not_install_line), message.getText().toString());
    }

    @Test
    public void ibonOpensItsPageWithThePhoto() throws Exception {
        show(0, photo);
        Intent page = tap(R.id.ll_share_platform_ibon);
        assertEquals(GeneralWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ShareUrls.ibonUrl, page.getStringExtra("EXTRA_KEY_URL"));
        // The init data arrives as a JSON string whose originPath must be the photo given to
        // newInstance.
        assertEquals(photo, new JSONObject(page.getStringExtra("extra_key_init_h5_data")).getString("originPath"));
        // Building the web page from the intent checks that it opens with its content frame shown.
        assertTrue(Robolectric.buildActivity(GeneralWebViewActivity.class, page).setup().get().findViewById(R.id.fl_common_content).isShown());
    }
}
