/*
 * Checks and deletes files by path; a null or empty path gives false without touching the file
 * system.
 */
package com.renvozo.grace.http.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 下载文件的存在判断与删除
 */
public class HttpFileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
