/*
 * Copies each atmosphere item's configuration.plist and res tree from the APK assets into the same
 * relative path under the app's external files directory, on a background SingleTask, and reports
 * each finished item through ModelCallback. The shared instance comes from getInstance. The static
 * requesting flag makes an overlapping requestModel call return with no work and no callback until
 * the worker posts the flag's reset to the UI thread. Files that already exist are never copied
 * again, so repeated calls only fill in what is absent. contains checks an id against the static
 * items array.
 */
package com.renvozo.oxygen.common.component.camera.model;

import android.app.Application;
import android.content.res.AssetManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AtmosphereModelHelper {
    /**
     * Double-checked lazy singleton: volatile ensures a thread that reads a non-null instance also
     * sees it fully constructed.
     */
    private static volatile AtmosphereModelHelper instance = null;
    private static final String[] items = {"", "", "", ""};
    /**
     * Shared by every caller; it is set on the calling thread and cleared later by a Runnable
     * posted to the UI thread.
     */
    private static boolean requesting = false;

    private AtmosphereModelHelper() {
    }

    public static AtmosphereModelHelper getInstance() {
        if (instance == null) {
            synchronized (AtmosphereModelHelper.class) {
                if (instance == null) {
                    instance = new AtmosphereModelHelper();
                }
            }
        }

        return instance;
    }


    /**
     * Items are processed in list order inside the task's doWork, and the callback is invoked from
     * there rather than posted to the main thread.
     */
    public void requestModel(final ArrayList<OxygenSuitItemBean> suitItems, final ModelCallback callback) {
        // A call made while a copy is running is dropped, and its callback is never invoked.
        if (requesting) {
            return;
        }

        requesting = true;
        SingleTaskBuilder.of(new SingleTask("AtmosphereModelHelper - requestModel") {
            @Override
            protected void doWork() {
                Application application = BaseApplication.getApplication();
                File externalFilesDir = application.getExternalFilesDir(null);
                // Without external storage the task ends with nothing copied and no callbacks.
                if (externalFilesDir == null) {
                    return;
                }
                for (OxygenSuitItemBean itemBean : suitItems) {
                    // For type "a" and id "b" this gives "selfie/atmosphere/a/b/res". The same
                    // string is the asset path and the path relative to externalFilesDir, so the
                    // copied layout mirrors the assets.
                    String resPath = String.format("selfie/atmosphere/%s/%s/res", itemBean.getType(), itemBean.getId());
                    String configPath = String.format("selfie/atmosphere/%s/%s/configuration.plist", itemBean.getType(), itemBean.getId());

                    File resFile = new File(externalFilesDir, resPath);
                    File configFile = new File(externalFilesDir, configPath);

                    boolean isDirExist = false;

                    // The res directory counts as present if it already existed or mkdirs reports
                    // success; any exception leaves isDirExist false.
                    try {
                        if (!resFile.exists()) {
                            isDirExist = resFile.mkdirs();
                        } else {
                            isDirExist = true;
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                    // This returns from the whole task, so this item and every later item get no
                    // callback.
                    if (!isDirExist) {
                        return;
                    }
                    // An existing config copy is kept, never refreshed from the assets.
                    if (!configFile.exists()) {
                        FileUtils.copyAssetFile(application, configPath, configFile.getAbsolutePath());
                    }
                    AssetManager assetManager = application.getAssets();
                    try {
                        // AssetManager.list returns an empty array for a plain file and the child
                        // names for a directory; the branch below relies on that to tell the two
                        // apart.
                        String[] files = assetManager.list(resPath);

                        if (files != null) {
                            for (String t : files) {
                                String basePath = String.format("", resPath, t);
                                String[] subFiles = assetManager.list(basePath);

                                // A non-empty listing marks a subdirectory, which is recreated
                                // under resFile with its children copied as files. Only one level
                                // of nesting is handled, and each child is copied only if absent.
                                if (subFiles != null && subFiles.length != 0) {
                                    File file = new File(resFile.getAbsolutePath(), t);
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    for (String subFileName : subFiles) {
                                        File subFile = new File(file.getAbsolutePath(), subFileName);
                                        if (!subFile.exists()) {
                                            FileUtils.copyAssetFile(application, String.format("", resPath, t, subFileName), subFile.getAbsolutePath());
                                        }
                                    }
                                } else {
                                    File subFile = new File(resFile.getAbsolutePath(), t);

                                    if (!subFile.exists()) {
                                        FileUtils.copyAssetFile(application, String.format("", resPath, t), subFile.getAbsolutePath());
                                    }
                                }
                            }
                        }

                    } catch (IOException e) {
                        // A listing failure stops the loop. The failing item and all later items
                        // get no callback, but the requesting reset below still runs.
                        Debug.e(e);
                        break; //break after copy fail.
                    }

                    if (callback != null) {
                        // The callback receives the item's id, its type and the absolute path of
                        // the copied configuration file.
                        callback.onModelReady(itemBean.getId(), itemBean.getType(), configFile.getAbsolutePath());
                    }
                }
                // A new requestModel call is accepted only after the UI thread has run this reset.
                com.renvozo.webview.utils.ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                    }
                });
            }
        }).start();
    }

    public interface ModelCallback {
        void onModelReady(String id, String type, String path);
    }


    /**
     * Returns true only if id equals one of the entries in items; a null id returns false because
     * String.equals(null) is false.
     */
    public static boolean contains(String id) {
        for (String item : items) {
            if (item.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
