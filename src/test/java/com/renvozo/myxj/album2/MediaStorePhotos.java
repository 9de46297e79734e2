package com.renvozo.myxj.album2;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.common.util.MediaUtils;
import com.renvozo.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test photos: JPEG files under external storage, inserted into the media provider stand-in
 * through the app's own MediaStore insert.
 */
public final class MediaStorePhotos {

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes folder/name as a width×height JPEG and inserts it; returns its path. */
    public static String add(String folder, String name, int width, int height) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaUtils.insertImageToMediaStore(file.getPath(), BaseApplication.getApplication());
        return file.getPath();
    }
}
