/*
 * Reports connectivity as an int code and prepares file paths for downloads. getNetworkType
 * returns 1 when connected, -5 when connected and the extra info mentions wap, -1 when the active
 * network isn't connected, -3 when there is none, and -4 if the lookup throws; isNetworkAvailable
 * accepts 1 and -5.
 */
package com.renvozo.oxygen.framework.common.api.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class NetworkUtils {

	/**
	 * 获取当前连接网络类型
	 */
	public static int getNetworkType(Context context) {
		try {
			ConnectivityManager cm =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnected()) {
					if (!TextUtils.isEmpty(networkInfo.getExtraInfo())) {
						// indexOf >= 0 means "wap" anywhere in the extra info, including at the
						// start, counts as a match.
						if (networkInfo.getExtraInfo().toLowerCase(Locale.US).indexOf("wap") >= 0) {
							return -5;
						}
					}
					return 1;
				} else {
					return -1;
				}
			} else {
				return -3;
			}
		} catch (Exception ex) {
			Debug.w(ex);
		}
		return -4;
	}


	public static String getParentPath(final String path) {
		// Keeps everything up to and including the last slash: "a/b/c.txt" gives "a/b/", a path
		// with no slash gives "", and null or empty gives null.
		return !TextUtils.isEmpty(path) ? path.substring(0, path.lastIndexOf("/") + 1) : null;
	}

	
	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		int netState = getNetworkType(context);
		return netState == 1 || netState == -5;
	}

	
	/**
	 * 创建指定路径的文件
	 * @param path
	 */
	public static boolean ensureFileExists(String path) {
		boolean result = false;
		// A null or empty path returns false, and an existing file or directory returns true
		// without being touched.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				result = true;
			} else if (file.isDirectory()) {
				result = file.mkdirs();
			} else {
				String parentPath = getParentPath(path);
				// Missing parent directories are created first; if mkdirs fails, the file isn't
				// created and the result stays false. createNewFile failures are logged, not
				// thrown.
				if (!new File(parentPath).exists()) {
					if (new File(parentPath).mkdirs()) {
						try {
							result = file.createNewFile();
						} catch (IOException e) {
							Debug.w(e);
						}
					}
				} else {
					try {
						result = file.createNewFile();
					} catch (IOException e) {
						Debug.w(e);
					}
				}
			}
		}

		return result;
	}
	
}
