/*
 * Reads the web core's info file from the app's private "tbs" directory under share/core_info and
 * returns its entries as Properties. A missing or unreadable file gives an empty Properties object
 * instead of an error, and a load that fails partway keeps whatever entries were read.
 */
package com.renvozo.webcore;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class CoreInfoLoader {

    public static File getCoreInfoFile(Context context) {
        // getDir creates the private directory when it does not exist yet, but the share subfolder
        // and file are only located, not created.
        File oldDir = context.getDir("tbs", Context.MODE_PRIVATE);
        File coreShareDir = new File(oldDir, "share");
        return new File(coreShareDir, "core_info");
    }

    public static Properties loadCoreInfo(Context context) {
        File coreInfo = getCoreInfoFile(context);
        FileInputStream inputStream = null;
        Properties properties = new Properties();
        try {
            if (coreInfo.exists()) {
                inputStream = new FileInputStream(coreInfo);
                properties.load(inputStream);
            }
        } catch (Throwable e) {
            // do nothing
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return properties;
    }
}
