/*
 * Reports the state of the device's active network from ConnectivityManager, as int codes in
 * getNetworkState and as short type strings in getNetworkType; isNetworkAvailable and isWifi only
 * test those results. Each query fetches the active NetworkInfo afresh and also writes it to the
 * static fields, but reads its local copy.
 */
package com.renvozo.library.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

/**
 * 网络信息工具类
 * 
 */
public class NetworkUtils {
	private static ConnectivityManager connectivityManager;
	private static NetworkInfo networkInfo;
	
	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return true:可用 false:不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		int value = getNetworkState(context);
		// Plain connections (1) and wap ones (-5) count as available; -1, -3 and -4 do not.
		if (value == 1 || value == -5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取网络状态值
	 * 
	 * @param context
	 * @return -1:网络连接未准备好 -3:无有效网络 1:wifi或者3g-net -4:异常 -5:3g-wap
	 */
	public static int getNetworkState(Context context) {
		int state = -4;
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = NetworkUtils.networkInfo = connectivityManager.getActiveNetworkInfo();
			// No active network gives -3, an active but unconnected one -1, a connected one 1; any
			// exception, e.g. from a null context, ends as -4 in the catch.
			state = (networkInfo == null) ? -3 : ((networkInfo.isConnected()) ? 1 : -1);
			if (state ==1) {
				// Extra info containing "wap" in any letter case, e.g. "MyWAP", turns a connected
				// state of 1 into -5.
				if (!TextUtils.isEmpty(networkInfo.getExtraInfo())
						&& networkInfo.getExtraInfo().toLowerCase().indexOf("wap") >= 0) {
					state = -5;
				}
			}
		} catch (Exception ex) {
			Debug.d(ex);
			state = -4;
		}
		return state;
	}
	
	/**
	 * 获取当前连接的网络类型
	 * 
	 * @param context
	 * @return ""-无网络 "wifi":WIFI "3g"-运营商3G "net"-运营商net "wap"-运营商wap
	 */
	public static String getNetworkType(Context context) {
		String value = "";
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = NetworkUtils.networkInfo = connectivityManager.getActiveNetworkInfo();
			// do-while(false) lets break end the checks at the first rule that applies.
			do {
				if (networkInfo == null || !networkInfo.isConnected()) {
					value = "";
					break;
				}
				if (networkInfo.getTypeName().toLowerCase().contains("wifi")) {
					value = "wifi";
					break;
				}
				if (networkInfo.getExtraInfo() == null) {
					value = "other";
					break;
				}
				
				value = networkInfo.getExtraInfo().toLowerCase();
				
				// Checked in order, so extra info "Foo3GNet" yields "3g"; if none of the three
				// substrings match, the lowercased extra info itself is returned.
				if (value.contains("3g"))
					value = "3g";
				else if (value.contains("net"))
					value = "net";
				else if (value.contains("wap"))
					value = "wap";
			} while (false);
		} catch (Exception ex) {
			Debug.d(ex);
		}
		return value;
	}
	
	public static boolean isWifi(Context context) {
		String networkType = getNetworkType(context);
		boolean value = false;
		if ("wifi".equals(networkType)) {
			value = true;
		}
		return value;
	}

}
