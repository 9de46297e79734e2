/*
 * Keeps one bitmap per instance as a temporary file in its own subdirectory under a shared cache
 * root, so it can be reloaded later. saveBitmapAsync writes the file on a background task, and the
 * volatile saving flag stops overlapping saves. While that flag is set, hasCache reports false, so
 * callers never read a half-written file. clearCache and recycle delete only this instance's
 * subdirectory, while the static release deletes the whole root.
 */
package com.renvozo.oxygen.selfie.processor;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.PathUtils;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.util.cache.Recyclable;

import java.io.File;

public class BlurCache implements Recyclable {

    private String subDir;
    private String key;
    private volatile boolean saving;

    public BlurCache(String subDir, String key) {
        this.subDir = subDir;
        this.key = key;
    }

    /**
     * Shared root for every instance. release removes all subDirs at once.
     */
    public static String cacheDir() {
        return PathUtils.getCacheFilePath(OxygenApplication.getApplication(), "BlurCache");
    }

    public static void release() {
        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("BlurCacheClear") {
            @Override
            public void execute() {
                FileUtils.deleteDirectory(new File(cacheDir()), true);
            }
        });
    }

    /**
     * The file name depends only on key. Two instances with the same subDir and key therefore
     * share one file.
     */
    public String getTempFilePath() {
        return getDirPath() + "/" + "blur_" + key + ".tmp";
    }

    /**
     * Only one save runs at a time; a call made while saving is dropped. After writing, the bitmap
     * is recycled, so the caller must not use it again. An invalid bitmap writes nothing but still
     * clears the flag.
     */
    public synchronized void saveBitmapAsync(final NativeBitmap bitmap) {
        if (saving) {
            return;
        }
        saving = true;
        TaskManager.getInstance().submit(new SyncTask("BlurCacheBitmap") {
            @Override
            public Object execute() {
                FileUtils.createDirectory(getDirPath());
                if (BitmapUtils.isValid(bitmap)) {
                    CacheUtil.image2cache(bitmap, getTempFilePath());
                    BitmapUtils.recycleBitmap(bitmap);
                }
                saving = false;
                return null;
            }
        });
    }

    public String getDirPath() {
        return cacheDir() + "/" + subDir;
    }

    public synchronized boolean isSaving() {
        return saving;
    }

    public synchronized NativeBitmap loadBitmap() {
        return CacheUtil.cache2image(getTempFilePath());
    }

    /**
     * Reads the volatile flag without locking; an in-progress save hides the old file until the
     * write ends.
     */
    public boolean hasCache() {
        return !saving && FileUtils.isFileExist(getTempFilePath());
    }

    public synchronized void clearCache() {
        TaskManager.getInstance().submit(new SyncTask("BlurCacheClear") {
            @Override
            public Object execute() {
                FileUtils.deleteDirectory(new File(getDirPath()), true);
                return null;
            }
        });
    }

    @Override
    public void recycle() {
        clearCache();
    }
}
