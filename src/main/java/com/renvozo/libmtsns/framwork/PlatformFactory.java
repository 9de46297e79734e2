/*
 * Keeps at most one platform per class. getPlatform reuses the stored platform while it belongs to
 * the asking activity; otherwise it builds a new one by reflection and stores it in its place.
 * Activity results go to the stored platforms in insertion order, and release and releaseAll drop
 * platforms. onActivityResult works on a copy, so callbacks run outside the class lock.
 */
package com.renvozo.libmtsns.framwork;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.platform.BasePlatform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one instance per platform class, made anew for each activity that asks for it, and hands
 * activity results to them.
 */
public final class PlatformFactory {
    private static final Map<Class<?>, BasePlatform> PLATFORMS = new LinkedHashMap<>();

    public static synchronized BasePlatform getPlatform(Activity activity, Class<?> clazz) {
        BasePlatform platform = PLATFORMS.get(clazz);
        if (platform == null || platform.getActivity() != activity) {
            try {
                // The class needs a public constructor taking an Activity. Reflective failures,
                // including an exception thrown by that constructor, become
                // IllegalArgumentException. A class with such a constructor that is not a platform
                // fails the cast with ClassCastException.
                platform = (BasePlatform) clazz.getConstructor(Activity.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a platform: " + clazz, e);
            }
            PLATFORMS.put(clazz, platform);
        }
        return platform;
    }

    public static synchronized BasePlatform getPlatform(Class<?> clazz) {
        // Null when no platform of that class is stored.
        return PLATFORMS.get(clazz);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BasePlatform platform : snapshot()) {
            platform.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the platforms bound to this activity.
     */
    public static synchronized void release(Activity activity) {
        // Iterates a copy, because removing from the live values view during its own iteration
        // would throw ConcurrentModificationException.
        for (BasePlatform platform : new ArrayList<>(PLATFORMS.values())) {
            if (platform.getActivity() == activity) {
                platform.release();
                PLATFORMS.values().remove(platform);
            }
        }
    }

    /**
     * Resets and/or releases every platform; released ones are dropped.
     */
    public static synchronized void releaseAll(boolean reset, boolean release) {
        for (BasePlatform platform : snapshot()) {
            if (reset) {
                platform.reset();
            }
            if (release) {
                platform.release();
            }
        }
        // With reset alone, platforms are reset but stay stored.
        if (release) {
            PLATFORMS.clear();
        }
    }

    private static synchronized List<BasePlatform> snapshot() {
        return new ArrayList<>(PLATFORMS.values());
    }
}
