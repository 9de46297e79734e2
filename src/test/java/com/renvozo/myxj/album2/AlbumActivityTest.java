/*
 * Drives the standalone album screen on Robolectric against photos written into a MediaStore
 * content provider. The screen is opened through an intent carrying a crop ratio. The tests wait
 * with Poll on the main thread for the lists to fill, click views, and read the finishing
 * activity's result code and path extra. Before each test, three photos are added in two folders:
 * a.jpg and b.jpg at 400×300, and c.jpg at 300×300 with its path kept.
 */
package com.renvozo.myxj.album2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvozo.myxj.album2.activity.AlbumActivity;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.stubs.Poll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** The standalone album that the H5 page opens (GeneralWebViewActivity.handleUrlScheme). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {
    /**
     * The path of the only 300×300 photo, which is the one the ratio-0 test expects back
     * unchanged.
     */
    private String square;

    @Before
    public void photos() throws Exception {
        MediaStorePhotos.install();
        MediaStorePhotos.add("Pictures/Trips", "a.jpg", 400, 300);
        MediaStorePhotos.add("DCIM/Camera", "b.jpg", 400, 300);
        square = MediaStorePhotos.add("DCIM/Camera", "c.jpg", 300, 300);
    }

    private static Activity open(int cropRatio) {
        // The flow type is set on the shared helper before the activity is built.
        SelfieFlowHelper.getInstance().setFlowType(SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("EXTRA_KEY_CROP_RATIO", cropRatio);
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test if the condition never becomes true within Poll's wait.
        assertTrue(Poll.untilOnMain(condition));
    }

    @Test
    public void listsBucketsWithCountsAndThePhotosOfOneThenCloses() throws Exception {
        Activity album = open(0);
        RecyclerView thumbs = album.findViewById(R.id.rv_album_thumbs);
        // Three thumbnails: all photos across both folders.
        await(() -> thumbs.getAdapter().getItemCount() == 3);
        assertEquals("All photos", ((TextView) album.findViewById(R.id.tv_album_title)).getText().toString());

        album.findViewById(R.id.tv_album_title).performClick();
        RecyclerView buckets = album.findViewById(R.id.rv_album_buckets);
        await(() -> buckets.isShown() && buckets.getChildCount() == 3);
        // Row 0 covers every folder; Camera (2 photos) comes before Trips (1).
        String[][] rows = {{"All photos", "(3)"}, {"Camera", "(2)"}, {"Trips", "(1)"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], ((TextView) buckets.getChildAt(i).findViewById(R.id.tv_album_bucket_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) buckets.getChildAt(i).findViewById(R.id.tv_album_bucket_count)).getText().toString());
        }

        buckets.getChildAt(1).performClick();
        // Picking Camera narrows the grid to its two photos and closes the bucket list.
        await(() -> thumbs.getAdapter().getItemCount() == 2 && !buckets.isShown());
        assertEquals("Camera", ((TextView) album.findViewById(R.id.tv_album_title)).getText().toString());

        album.findViewById(R.id.ifv_album_close).performClick();
        await(album::isFinishing);
        // Closing without a pick must report RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }

    @Test
    public void aPhotoOfTheAskedRatioComesBackAsItIs() throws Exception {
        Activity album = open(0);
        RecyclerView thumbs = album.findViewById(R.id.rv_album_thumbs);
        await(() -> thumbs.getChildCount() == 3);
        // The first thumbnail is expected to be c.jpg, the last photo added and the square one,
        // and its own path comes back with no new file.
        thumbs.getChildAt(0).performClick();
        await(album::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(square, shadowOf(album).getResultIntent().getStringExtra("EXTRA_KEY_IMAGE_PATH"));
    }

    @Test
    public void aPhotoOfAnotherRatioComesBackCutToTheAskedOne() throws Exception {
        // Added after the setup photos, so d.jpg is expected at position 0, ahead of c.jpg.
        MediaStorePhotos.add("DCIM/Camera", "d.jpg", 1024, 768);
        Activity album = open(1); // 3:4
        RecyclerView thumbs = album.findViewById(R.id.rv_album_thumbs);
        await(() -> thumbs.getChildCount() == 4);
        thumbs.getChildAt(0).performClick();
        await(album::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap cut = BitmapFactory.decodeFile(shadowOf(album).getResultIntent().getStringExtra("EXTRA_KEY_IMAGE_PATH"), options);
        assertEquals("image/jpeg", options.outMimeType);
        // Width to height must be 3:4; for example, 576×768 passes, since 3·768 = 4·576 = 2304.
        assertEquals(3 * cut.getHeight(), 4 * cut.getWidth());
        // The blue byte of the centre pixel must be within 3 of 0xCC, the blue MediaStorePhotos
        // fills with, which allows for JPEG rounding.
        assertEquals(0xCC, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2) & 0xFF, 3); // the photo's blue
    }
}
