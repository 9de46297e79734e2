package com.renvozo.myxj.album2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.interpolator.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BaseApplication.class)
public class MediaUtilsTest {

    @Before
    public void photos() {
        MediaStorePhotos.install();
    }

    @Test
    public void bucketsCountTheirPhotosAndPinCameraFirst() throws Exception {
        assertNull(MediaUtils.getBuckets(BaseApplication.getApplication(), 3, true));
        MediaStorePhotos.add("Pictures/Trips", "a.jpg", 400, 300);
        MediaStorePhotos.add("DCIM/Camera", "b.jpg", 400, 300);
        String newest = MediaStorePhotos.add("DCIM/Camera", "c.jpg", 400, 300);

        List<AlbumBucketItem> buckets = MediaUtils.getBuckets(BaseApplication.getApplication(), 3, true);
        assertEquals(3, buckets.size());
        assertEquals(-100L, buckets.get(0).getBucketId());
        assertEquals(3, buckets.get(0).getCount());
        assertEquals("Camera", buckets.get(1).getBucketName());
        assertEquals(2, buckets.get(1).getCount());
        assertEquals("Trips", buckets.get(2).getBucketName());
        assertEquals(1, buckets.get(2).getCount());

        List<AlbumMediaItem> camera = MediaUtils.getMediaItems(BaseApplication.getApplication(), buckets.get(1).getBucketId(), 3);
        assertEquals(2, camera.size());
        assertEquals(newest, camera.get(0).getImagePath());
        assertEquals(3, MediaUtils.getMediaItems(BaseApplication.getApplication(), -100L, 3).size());
        assertEquals(newest, MediaUtils.getLatestImagePath(BaseApplication.getApplication(), new File(newest).getParent()));
    }
}
