/*
 * Calls DiskImageSaver.saveBitmap directly on a solid blue 300 by 400 bitmap and reads the result
 * back: the file, its pixels and its media store row. ShadowStatFs fakes the free space on
 * external storage, which decides whether anything is written at all.
 */
package com.renvozo.oxygen.selfie.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.myxj.album2.MediaStorePhotos;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The photo save rules: a watermarked JPEG in the gallery folder with its media row, and nothing
 * written with under 20 MB free.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskImageSaverTest {

    /**
     * Solid blue means any strongly red pixel can only come from the watermark, and the 300 by 400
     * size lets the decode checks catch any scaling.
     */
    private static NativeBitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return NativeBitmap.createBitmap(bitmap);
    }

    @Test
    public void savesWatermarkedJpegWithMediaRow() throws Exception {
        // registerStats takes total, free and available block counts; these generous counts keep
        // the save above the free-space limit.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MediaStorePhotos.install();

        // Saved off the main thread, as the save task does, so the media row is inserted at once.
        ImageSaveInfo[] saved = new ImageSaveInfo[1];
        // The one-element array carries the result out of the lambda, and join makes the test wait
        // for it before reading.
        Thread save = new Thread(() -> saved[0] = new DiskImageSaver().saveBitmap(photo(), true));
        save.start();
        save.join();
        ImageSaveInfo info = saved[0];

        assertTrue(info.isSaveSuccessful());
        File file = new File(info.getImagePath());
        assertEquals("Camera", file.getParentFile().getName());
        // \d{14} requires exactly fourteen digits between the prefix and .jpg.
        assertTrue(file.getName().matches("O2Cam_\\d{14}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        assertEquals(300, jpeg.getWidth());
        assertEquals(400, jpeg.getHeight());
        // The watermark sits at the bottom left; the rest is the photo.
        assertTrue(Color.red(jpeg.getPixel(5, 395)) > 150);
        assertTrue(Color.red(jpeg.getPixel(295, 5)) < 50);
        // Querying by the _data path finds the row the save inserted, and exactly one must exist.
        try (Cursor rows = BaseApplication.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{file.getPath()}, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void refusesWithLessThan20MbFree() {
        // With only 4000 available blocks the free space falls under the limit, so the save is
        // refused.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 4000, 4000);

        ImageSaveInfo info = new DiskImageSaver().saveBitmap(photo(), false);

        assertFalse(info.isSaveSuccessful());
        // The returned path is still filled in, which lets the test show that no file was created
        // there.
        assertFalse(new File(info.getImagePath()).exists());
    }
}
