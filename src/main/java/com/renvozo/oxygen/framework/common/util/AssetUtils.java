/*
 * Looks up and reads files packaged in the APK assets through the application's AssetManager.
 * isAssetDirFile splits a full asset path at its last slash and delegates to hasAssetFile, which
 * lists that directory and looks for an exact name match. findAssetFile returns the first listed
 * entry whose name contains the given text. readAssetAsString joins all lines of an asset. Errors
 * are logged and produce false, null, or whatever text was read so far.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *
 * @description asset文件帮助类
 */

public class AssetUtils {
    /**
     * 判断asset文件夹是否含有特定文件
     *
     * @param filePit asset文件夹下的文件存放路径
     * @return true表示存在，false表示不存在。
     */
    public static boolean isAssetDirFile(String filePit) {
        if (TextUtils.isEmpty(filePit)) return false;
        // The path must contain a slash: with none, index is -1 and substring(0, -1) throws.
        // "filters/a.png" gives path "filters" and name "a.png"; a trailing slash gives an empty
        // name, so the result is false.
        int index = filePit.lastIndexOf("/");
        String path;
        String fileName;
        path = filePit.substring(0, index);
        fileName = filePit.substring(index + 1, filePit.length());
        return hasAssetFile(path, fileName);
    }

    /**
     * 判断asset文件夹是否含有特定文件
     *
     * @param path     asset文件夹下的文件夹（不带文件名）存放路径
     * @param fileName 文件名
     * @return true表示存在，false表示不存在。
     */
    public static boolean hasAssetFile(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName))
            return false;
        AssetManager am = BaseApplication.getApplication().getAssets();
        String[] fileNames;
        try {
            // list returns only the names of the entries directly inside the directory, not their
            // paths.
            fileNames = am.list(path);
            if (fileNames == null || fileNames.length == 0)
                return false;
            for (String name : fileNames) {
                if (fileName.equals(name)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Debug.e(e);
        }

        return false;
    }

    public static String readAssetAsString(String file) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = BaseApplication.getApplication().getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(file)));
            String mLine = "";

            // readLine drops line terminators and nothing is put back, so "a\nb" comes out as
            // "ab".
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
            }

        } catch (IOException e) {
            Debug.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Debug.e(e);
                }
            }
        }

        // Empty if the asset could not be opened; partial if reading failed midway.
        return sb.toString();
    }

    public static String findAssetFile(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName))
            return null;
        AssetManager am = BaseApplication.getApplication().getAssets();
        String[] fileNames;
        try {
            fileNames = am.list(path);
            if (fileNames == null || fileNames.length == 0)
                return null;
            for (String name : fileNames) {
                // A substring match, not an exact one: "logo" matches "logo_v2.png". When several
                // entries match, the listing order decides which one is returned.
                if (name.contains(fileName))
                    return path + File.separator + name;
            }

            return null;
        } catch (Exception e) {
            Debug.e(e);
        }

        return null;
    }
}
