package com.renvozo.library.util.file;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and folders by path.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Makes the folder and its missing parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Makes an empty file (and its folder) when none is there yet. */
    public static boolean createNewFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Deletes everything under dir; dir itself too when deleteSelf is true. */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /** Copies one file of the app's assets to destPath; false when it can't be read or written. */
    public static boolean copyAssetFile(Context context, String assetPath, String destPath) {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            new File(destPath).delete();
            return false;
        }
    }

    public static boolean exists(String path) { return isFileExist(path); }
    public static boolean fileExists(String path) { return isFileExist(path); }
    public static boolean isFileExists(String path) { return isFileExist(path); }
    public static boolean makeDirs(String path) { return createDir(path); }
    public static boolean createDirectory(String path) { return createDir(path); }
    public static boolean ensureDirectory(String path) { return createDir(path); }
    public static boolean createFile(String path) { return createNewFile(path); }
    public static void delete(File dir, boolean deleteSelf) { deleteDirectory(dir, deleteSelf); }
}
