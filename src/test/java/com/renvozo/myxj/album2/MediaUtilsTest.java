/*
 * Checks the album's bucket query and its latest-photo lookup against a MediaStore provider stub
 * on Robolectric. With no photos, getBuckets returns null. After photos are added in two folders,
 * Camera is listed ahead of Art even though Art's photo went in first. The lookup for a folder
 * returns the last photo written there.
 */
package com.renvozo.myxj.album2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.interpolator.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaUtilsTest {

    @Test
    public void cameraIsPinnedFirstAndTheLatestPhotoOfAFolderIsFound() throws Exception {
        MediaStorePhotos.install();
        // With the provider installed but empty, the query gives null rather than an empty list.
        assertNull(MediaUtils.getBuckets(BaseApplication.getApplication(), 3, true));
        MediaStorePhotos.add("Pictures/Art", "a.jpg", 400, 300);
        MediaStorePhotos.add("DCIM/Camera", "b.jpg", 400, 300);
        String newest = MediaStorePhotos.add("DCIM/Camera", "c.jpg", 400, 300);

        List<AlbumBucketItem> buckets = MediaUtils.getBuckets(BaseApplication.getApplication(), 3, true);
        // Index 0 is not checked here; Camera is at 1 although it was added after Art.
        assertEquals("Camera", buckets.get(1).getBucketName());
        assertEquals("Art", buckets.get(2).getBucketName());
        // c.jpg was added after b.jpg in the same folder, so it is the one expected.
        assertEquals(newest, MediaUtils.getLatestImagePath(BaseApplication.getApplication(), new File(newest).getParent()));
    }
}
