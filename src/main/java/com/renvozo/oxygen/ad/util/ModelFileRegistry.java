/*
 * Keeps a static map from model key to a prebuilt download entity, filled when the class loads and
 * rebuilt if found null. getModelFile returns the same entity object on each call, so download
 * progress and state set on it are shared by all callers. An unknown key yields null. The
 * registered URL points at the test API host when a test config is present.
 */
package com.renvozo.oxygen.ad.util;

import com.renvozo.oxygen.ad.bean.ModelFileDownloadEntity;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

import java.util.HashMap;

/**
 * 模型注册
 */

public class ModelFileRegistry {
    private static HashMap<String, ModelFileDownloadEntity> models;

    static {
        initModels();
    }

    public static ModelFileDownloadEntity getModelFile(String key) {
        if (models == null) {
            initModels();
        }
        return models.get(key);
    }

    private static ModelFileDownloadEntity createEntity(String key, String downloadUrl) {
        ModelFileDownloadEntity entity = new ModelFileDownloadEntity();
        entity.setKey(key);
        entity.setDownloadUrl(downloadUrl);
        return entity;
    }

    /**
     * Called from the static initializer and again by getModelFile if the map is null; each call
     * replaces the map with fresh entities.
     */
    private static void initModels() {
        models = new HashMap<>(16);
        models.put("human_posture_o2cam", createEntity("human_posture_o2cam", AppEnvironment.isTestConfigFound() ? AppEnvironment.getApiHost() + "/model/zip/v2/human_posture_o2cam_test.zip" : "http://cdn.example/model/zip/v2/human_posture_o2cam.zip"));
    }
}
