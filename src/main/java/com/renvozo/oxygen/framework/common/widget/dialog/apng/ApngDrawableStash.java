/*
 * Caches decoded APNG animations from the app's assets in one shared instance, keyed by asset
 * path. loadAnimationDrawable decodes on a pool thread and stores any AnimationDrawable result. It
 * then posts to the main thread, where the callback receives whatever the cache holds for that
 * path at that moment. getDrawable, removeDrawable and clear all act on the same map, which is
 * created on the first put and dropped by clear.
 */
package com.renvozo.oxygen.framework.common.widget.dialog.apng;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.apng.ApngUtil;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.ellerton.japng.error.PngException;

/**
 * 缓存、管理使用到的apng动画
 */
public class ApngDrawableStash {
    private static final String TAG = "";
    private static ApngDrawableStash instance;
    /**
     * Created lazily by putDrawable and set back to null by clear; every reader treats null as an
     * empty cache.
     */
    private Map<String, AnimationDrawable> drawables;

    /**
     * 单例获取
     */
    public static ApngDrawableStash getInstance() {
        // The instance is checked again inside the class lock, so two threads racing past the
        // first check still end up building only one stash.
        if (instance == null) {
            synchronized (ApngDrawableStash.class) {
                if (instance == null) {
                    instance = new ApngDrawableStash();
                }
            }
        }
        return instance;
    }

    private ApngDrawableStash() {
    }

    private void putDrawable(String key, AnimationDrawable drawable) {
        if (drawables == null) {
            drawables = new HashMap<>(4);
        }
        drawables.put(key, drawable);
    }

    private void removeCachedDrawable(String key) {
        if (drawables == null) {
            return;
        }
        drawables.remove(key);
    }

    private AnimationDrawable getCachedDrawable(String key) {
        if (drawables == null) {
            return null;
        }
        return drawables.get(key);
    }

    public AnimationDrawable getDrawable(String key) {
        return getCachedDrawable(key);
    }

    /**
     * 生成 AnimationDrawable
     *
     * @param path   path
     * @param callback 获得到动画资源后的回调
     */
    public void loadAnimationDrawable(final String path, final AnimationDrawableCallback callback) {
        // The callback is held weakly, so a pending decode does not keep the caller alive; if it
        // is collected before the post runs, the result is still cached but nobody is told.
        final WeakReference<AnimationDrawableCallback> weakCallback = new WeakReference<>(callback);
        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("ApngDrawableStash - loadAnimationDrawable") {
            @Override
            public void execute() {
                Drawable ad;
                try {
                    Context context = BaseApplication.getApplication();
                    ad = ApngUtil.decodeDrawable(context, context.getAssets().open(path));
                    // Only AnimationDrawable results are cached, so any other decoded Drawable
                    // leaves no entry and the callback gets null or an older entry for the same
                    // path.
                    if (ad instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) ad;
                        putDrawable(path, animationDrawable);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AnimationDrawableCallback callback = weakCallback.get();
                            if (callback == null) {
                                return;
                            }
                            // The cache is read again here instead of using the local result, so a
                            // removeDrawable or clear between the post and this run hands the
                            // callback null.
                            callback.onDrawableLoaded(getCachedDrawable(path));
                        }
                    });
                } catch (IOException e) {
                    // On any of these three exceptions nothing is cached and the callback is never
                    // invoked.
                    Debug.logError(TAG, "onCreate IOException :" + e.getMessage());
                } catch (PngException e) {
                    Debug.logError(TAG, "onCreate PngException :" + e.getMessage());
                } catch (NullPointerException e) {
                    Debug.logError(TAG, "onCreate PngException :" + e.getMessage());
                }
            }
        });
    }

    public void clear() {
        if (drawables != null) {
            drawables.clear();
            drawables = null;
        }
        // The next getInstance builds a fresh stash; a caller still holding the old object keeps
        // one whose map is recreated on its next put.
        instance = null;
    }


    /**
     * 从缓存中删除图片
     *
     * @param path AssetFile的path
     */
    public void removeDrawable(String path) {
        removeCachedDrawable(path);
    }

    /**
     * 生成AnimationDrawable的回调
     */
    public interface AnimationDrawableCallback {
        void onDrawableLoaded(AnimationDrawable drawable);
    }
}
