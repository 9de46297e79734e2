/*
 * One Gson, made when the class loads, reaches every caller through the single instance.
 */
package com.renvozo.oxygen.framework.common.util;

import com.google.gson.Gson;

/**
 * 全局共享的Gson实例
 */
public class GsonProvider {

    private static final GsonProvider INSTANCE = new GsonProvider();

    private final Gson gson = new Gson();

    /**
     * Private, so INSTANCE stays the only one.
     */
    private GsonProvider() {
    }

    public static GsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
