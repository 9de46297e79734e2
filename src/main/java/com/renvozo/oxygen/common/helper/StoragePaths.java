/*
 * Builds the file-system paths the app writes to: the gallery save folder, app-private selfie and
 * watermark folders, hidden working folders under external storage, and timestamped photo and
 * video names. Every path is plain string concatenation on the external storage root. The temp,
 * ".xunfei" and watermark getters create their folder when it is missing. The selfie path is
 * returned without touching the disk.
 */
package com.renvozo.oxygen.common.helper;

import android.os.Environment;

import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.common.util.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 缓存文件夹目录
 */
public class StoragePaths {
    /**
     * Read once when the class loads, so every path below uses the storage root that was current
     * at that moment.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static final String o2CamDir = externalRoot + File.separator + ".O2Cam";

    public static final String cacheTempPath = externalRoot + "/Android/data/com.renvozo.oxygen/cache" + File.separator + "temp";

    /**
     * 保存路径
     */
    public static String getSaveDirectory() {
        String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        final String path = rootPath + "/Camera";

        // When this device check passes, files go to a DCIM/O2Cam folder instead of DCIM/Camera.
        if (DeviceUtil.isMeizuGalleryVersionSupported()) {
            return rootPath + File.separator + "O2Cam";
        }

        return path;
    }

    /**
     * 获得自拍文件路径
     */
    public static String getSelfiePath(String fileName) {
        return externalRoot + "/Android/data/com.renvozo.oxygen/files" + File.separator + "selfie" + File.separator + fileName;
    }

    /**
     * 获得照片名
     */
    public static String createPhotoName() {
        return buildTimestampName() + ".jpg";
    }

    /**
     * 获得原始图片名称
     */
    public static String createOriginalPhotoName() {
        return buildTimestampName() + "_org.jpg";
    }

    /**
     * 获得视频名
     */
    public static String createVideoName() {
        return buildTimestampName() + ".mp4";
    }

    /**
     * 获得临时目录
     */
    public static String getTempDirectory() {
        String path = o2CamDir + File.separator + ".temp";

        // The folder is created on demand so callers can write into the returned path at once; the
        // result of createDir is not checked.
        if (!FileUtils.isFileExist(path)) {
            FileUtils.createDir(path);
        }

        return path;
    }

    /**
     * 获得讯飞识别的目录
     */
    public static String getXunfeiDirectory() {
        String path = o2CamDir + File.separator + ".xunfei";
        if (!FileUtils.isFileExist(path)) {
            FileUtils.createDir(path);
        }
        return path;
    }


    public static String getWatermarkDirectory() {
        String path = externalRoot + "/Android/data/com.renvozo.oxygen/files" + File.separator + ".normalwatermark";
        if (!FileUtils.isFileExist(path)) {
            FileUtils.createDir(path);
        }
        return path;
    }

    /**
     * 根据日期生成文件名(yyyyMMddHHmmss)
     */
    private static String buildTimestampName() {
        // Locale.US keeps the digits ASCII whatever the device locale. Names have one-second
        // resolution, "O2Cam_" followed by 14 digits, so two calls within the same second return
        // the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date(System.currentTimeMillis());
        return "O2Cam_" + dateFormat.format(date);
    }


    public static class VideoPaths {
        private static final String videoDir = cacheTempPath + "/Video";
        private static final String frameThumbDir = videoDir + "/FrameThumb";

        /**
         * 获取抽帧图目录
         */
        public static String getFrameThumbDirectory() {
            // Both folders sit under cacheTempPath, which gives a path ending in
            // cache/temp/Video/FrameThumb.
            return PathUtils.ensureDirectory(frameThumbDir);
        }

    }

}
