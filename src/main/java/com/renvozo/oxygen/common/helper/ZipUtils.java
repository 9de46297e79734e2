/*
 * Extracts a zip archive into a target folder entry by entry through a 4 KB buffer, recreating the
 * archive's folder structure.
 */
package com.renvozo.oxygen.common.helper;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip压缩相关
 **/
public class ZipUtils {

    /**
     * 解压zip文件
     *
     * @param zipFile   zip文件地址
     * @param descDir   解析文件地址
     * @return 是否至少解压出一个文件且过程中没有出错
     */
    public static boolean unzip(String zipFile, String descDir) {
        // This runs before the try block, so a null descDir throws instead of returning false; the
        // trailing slash lets entry names be appended directly.
        if (!descDir.endsWith("/")) {
            descDir += "/";
        }
        boolean isSuccess = false;
        File pathFile;
        ZipInputStream zis = null;
        ZipEntry zipEntry;
        String name;
        BufferedOutputStream bos = null;
        byte[] buffer = new byte[4 * 1024];
        int count;
        try {


            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            // This is the canonical target path with a trailing separator. Each entry's resolved
            // path must start with it, so names such as "../x" that climb out of the folder are
            // skipped.
            String destPath = new File(descDir).getCanonicalPath() + File.separator;

            while ((zipEntry = zis.getNextEntry()) != null) {
                name = zipEntry.getName();
                //在解压目标文件夹建立文件夹结构
                File createfile = new File(descDir + name);
                // 跳过会解压到目标文件夹之外的条目
                if (!createfile.getCanonicalPath().startsWith(destPath)) {
                    zis.closeEntry();
                    continue;
                }
                // Directory entries only create folders and never set isSuccess, so an archive
                // with no entries, or only folders, returns false.
                if (zipEntry.isDirectory()) {
                    createfile.mkdirs();
                } else {
                    // Parent folders are made for file entries because an archive need not list a
                    // directory before the files inside it.
                    pathFile = createfile.getParentFile();
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    //将每条解压数据都解压到文件里
                    bos = new BufferedOutputStream(new FileOutputStream(createfile), 4 * 1024);
                    while ((count = zis.read(buffer, 0, 4 * 1024)) != -1) {
                        bos.write(buffer, 0, count);
                    }
                    bos.flush();
                    bos.close();
                    isSuccess = true;//只要有一次写成功该变量就为true
                }
                zis.closeEntry();
            }
        } catch (Throwable e) {
            // 出错时视为解压失败
            isSuccess = false;
            Debug.w(e);
        } finally {
            // Both streams are closed here too, so an exception in the middle of an entry does not
            // leave the output file or the archive open.
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
}
