/*
 * Shows text through one shared Toast built on first use from the application context and reused
 * afterwards.
 */
package com.renvozo.library.util.ui.toast;

import android.content.Context;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;

import java.lang.ref.WeakReference;

/**
 * Toast工具类
 * 
 */
public class ToastUtils {
	private static Toast toast = null;
	private static WeakReference<Context> contextRef = null;
	/** 显示短时间 (与Toast.LENGTH_SHORT类型值一致) */
	public static int shortDuration = 0;
	/** 显示长时间(与Toast.LENGTH_LONG类型值一致) */
	public static int longDuration = 1;

	/**
	 * 显示toast
	 * 
	 * @param text
	 */
	public static void showToast(String text) {
		try {
			if (toast == null) {
				toast = Toast.makeText(BaseApplication.getApplication(), text, shortDuration);
			}
			// Reusing the single instance with setText replaces a message still on screen instead
			// of queuing another toast; the duration stays the short one it was built with.
			toast.setText(text);
			toast.show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
