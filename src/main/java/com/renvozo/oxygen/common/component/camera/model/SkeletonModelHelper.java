/*
 * Manages the skeleton-recognition resources kept in the app's external files directory. It copies
 * the skeleton configuration and res assets out of the APK, checks for the three pose model files,
 * unpacks a model zip into their directory and relays camera support from CameraCapability. Each
 * asynchronous request starts its own SingleTask. requestSkeletonConfig and requestModel call back
 * from that task, while requestModelComplete and the deferred branch of requestSupport post their
 * result to the main thread through mainHandler. extractModel, getModelPaths and
 * getSkeletonConfigPath run synchronously and build the same fixed paths that the asynchronous
 * checks test, so those file names must stay in step across methods.
 */
package com.renvozo.oxygen.common.component.camera.model;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.common.helper.ZipUtils;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;

import java.io.File;
import java.io.IOException;

/**
 * <pre>
 * 骨骼识别数据资源帮助类。
 * </pre>
 */
public class SkeletonModelHelper {
    /**
     * Double-checked lazy singleton; volatile makes the published instance visible fully
     * constructed.
     */
    private static volatile SkeletonModelHelper instance = null;
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SkeletonModelHelper() {
    }

    public static SkeletonModelHelper getInstance() {
        if (instance == null) {
            synchronized (SkeletonModelHelper.class) {
                if (instance == null) {
                    instance = new SkeletonModelHelper();
                }
            }
        }

        return instance;
    }

    /**
     * The callback runs on the task's thread and gets the absolute path of configuration.plist. It
     * is not called if storage is missing, the directory can't be made or listing the assets
     * fails.
     */
    public void requestSkeletonConfig(final ConfigCallback callback) {
        SingleTaskBuilder.of(new SingleTask("SkeletonModelHelper - requestSkeletonConfig") {
            @Override
            protected void doWork() {
                Application application = BaseApplication.getApplication();
                File externalFilesDir = application.getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    return;
                }
                File configFile = new File(externalFilesDir, "selfie/skeleton/configuration.plist");
                File resFile = new File(externalFilesDir, "selfie/skeleton/res");
                // Existence of the res directory alone counts as ready; its contents are not
                // inspected.
                if (configFile.exists() && resFile.exists()) {
                    if (callback != null) {
                        callback.onConfigReady(configFile.getAbsolutePath());
                    }
                    return;
                }
                File skeletonDir = new File(externalFilesDir, "selfie/skeleton");
                boolean isDirExist = false;
                try {
                    if (!skeletonDir.exists()) {
                        isDirExist = skeletonDir.mkdirs();
                    } else {
                        isDirExist = true;
                    }
                } catch (Exception e) {
                    //ignore
                }
                // If the skeleton directory can't be created, the task ends without a callback.
                if (!isDirExist) {
                    return;
                }
                if (!configFile.exists()) {
                    FileUtils.copyAssetFile(application, "selfie/skeleton/configuration.plist", configFile.getAbsolutePath());
                }
                // Res entries are copied only when the directory is absent, one level deep with no
                // recursion into subdirectories.
                if (!resFile.exists()) {
                    AssetManager assetManager = application.getAssets();
                    try {
                        String[] files = assetManager.list("selfie/skeleton/res");

                        if (files != null) {
                            // The directory is created before the copy loop, so an asset folder
                            // with an empty listing still leaves an empty res directory, and later
                            // calls then take the fast path above.
                            FileUtils.createDir(resFile.getAbsolutePath());
                            for (String t : files) {
                                FileUtils.copyAssetFile(application, String.format("", "selfie/skeleton/res", t), String.format("", resFile.getAbsolutePath(), t));
                            }
                        }
                    } catch (IOException e) {
                        // The config file may already have been copied at this point, but the
                        // callback is skipped.
                        Debug.e(e);
                        return; //break after copy fail.
                    }
                }
                if (callback != null) {
                    callback.onConfigReady(configFile.getAbsolutePath());
                }
            }
        }).start();
    }

    public interface ConfigCallback {
        void onConfigReady(String path);
    }


    /**
     * Reports on the task's thread whether all three pose model files exist; only file existence
     * is checked, not content.
     */
    public void requestModel(final ModelCallback callback) {
        SingleTaskBuilder.of(new SingleTask("SkeletonModelHelper - requestModel") {
            @Override
            protected void doWork() {
                File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    return;
                }
                File modelPose = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.2.1.0_pose_5ae2.manis");
                File modelA = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.0.0.0_96_detectionA_6eb2.manis");
                File modelB = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.0.0.0_96_detectionB_66d5.manis");

                // If any one of the three files is absent, onModelMissing fires instead; the
                // argument order is pose, detection A, detection B.
                if (modelPose.exists() && modelA.exists() && modelB.exists()) {
                    if (callback != null) {
                        callback.onModelReady(modelPose.getAbsolutePath(), modelA.getAbsolutePath(), modelB.getAbsolutePath());
                    }
                } else {
                    if (callback != null) {
                        callback.onModelMissing();
                    }
                }
            }
        }).start();
    }

    public interface ModelCallback {
        void onModelReady(String modelPath, String modelAPath, String modelBPath);

        void onModelMissing();
    }

    /**
     * 在主线程回调模型文件是否都存在
     */
    public void requestModelComplete(final CompletionCallback callback) {
        // Runs the same three-file existence check as requestModel, but delivers a single boolean
        // on the main thread. Missing external storage also reports false.
        SingleTaskBuilder.of(new SingleTask("SkeletonModelHelper - requestModelComplete") {
            @Override
            protected void doWork() {
                File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(false);
                            }
                        }
                    });
                    return;
                }

                File modelPose = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.2.1.0_pose_5ae2.manis");
                File modelA = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.0.0.0_96_detectionA_6eb2.manis");
                File modelB = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.0.0.0_96_detectionB_66d5.manis");

                if (modelPose.exists() && modelA.exists() && modelB.exists()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(true);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(false);
                            }
                        }
                    });
                }
            }
        }).start();
    }


    public interface CompletionCallback {
        void onComplete(boolean readyForSkeleton);
    }

    /**
     * The result goes to the main thread when the check runs in a task, and to the caller's thread
     * when it is answered directly.
     */
    public void requestSupport(final SupportCallback callback) {

        // isSupportChecked returns true only while A/B tests apply and no result is cached. In
        // that case isSupported would probe GL support, so the probe runs on a worker thread and
        // the result is posted back.
        if (CameraCapability.isSupportChecked()) {
            SingleTaskBuilder.of(new SingleTask("SkeletonModelHelper - requestSupport") {
                @Override
                protected void doWork() {
                    final boolean isSupport = CameraCapability.isSupported();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSupportResult(isSupport);
                            }
                        }
                    });
                }
            }).start();
        } else {
            if (callback != null) {
                // With a cached result, or when A/B tests fail to apply, isSupported is answered
                // at once without the GL probe.
                callback.onSupportResult(CameraCapability.isSupported());
            }
        }
    }

    public interface SupportCallback {
        void onSupportResult(boolean isSupport);
    }


    /**
     * 将模型压缩包解压到模型目录
     */
    public boolean extractModel(String zipPath) {

        // Unpacks the zip into HumanPostureModels_v2, the directory that requestModel,
        // requestModelComplete and getModelPaths look in. It returns false if there is no external
        // storage or the directory can't be created, and otherwise returns ZipUtils.unzip's
        // result.
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return false;
        }
        File modelDir = new File(externalFilesDir, "HumanPostureModels_v2");
        boolean isParentDirExist;
        try {
            // An exception from exists or mkdirs is treated the same as a failed mkdirs.
            if (!modelDir.exists()) {
                isParentDirExist = modelDir.mkdirs();
            } else {
                isParentDirExist = true;
            }
        } catch (Exception e) {
            //ignore
            isParentDirExist = false;
        }

        if (!isParentDirExist) {
            return false;
        }

        return ZipUtils.unzip(zipPath, modelDir.getAbsolutePath());
    }

    /**
     * Returns the three paths (pose, A, B) whether or not the files exist, or null when there is
     * no external storage; callers needing existence should use requestModel or
     * requestModelComplete.
     */
    public String[] getModelPaths() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        File modelPose = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.2.1.0_pose_5ae2.manis");
        File modelA = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.0.0.0_96_detectionA_6eb2.manis");
        File modelB = new File(externalFilesDir, "HumanPostureModels_v2/realtime2.0.0.0_96_detectionB_66d5.manis");
        return new String[]{modelPose.getAbsolutePath(), modelA.getAbsolutePath(), modelB.getAbsolutePath()};
    }

    /**
     * Returns the config path without checking that the file has been copied, or null when there
     * is no external storage.
     */
    public String getSkeletonConfigPath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        File configFile = new File(externalFilesDir, "selfie/skeleton/configuration.plist");
        return configFile.getAbsolutePath();
    }
}
