package com.renvozo.libmtsns;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class MTSNSFileProvider extends FileProvider {

    /** 根据file获取uri
     * @param context 上下文
     * @param file File
     */
    public static Uri getFileUri(Context context, File file) {
        return (Build.VERSION.SDK_INT >= 23)
                ? getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
    }

}
