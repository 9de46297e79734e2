package com.renvozo.oxygen.framework.common.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * Content Uris for the app's files, through the app's FileProvider (authority package + ".provider").
 */
public class StoragePathProvider {

    public static Uri getUriForFile(File file) {
        Context context = BaseApplication.getApplication();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
