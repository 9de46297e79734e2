/*
 * Adjusts an activity window's status bar: its color, its translucency, and whether its text and
 * icons are dark. Color and translucency use platform window flags chosen by SDK level. Dark mode
 * first tries two vendor-specific hooks found by reflection. The API 23 light-status-bar flag is
 * used only when both hooks fail. Every path that sets system UI visibility also asks for a
 * fullscreen layout, hidden navigation and sticky immersive mode, replacing any visibility flags
 * set earlier on the decor view.
 */
package com.renvozo.oxygen.selfie.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    @TargetApi(19)
    private static void setTranslucentStatusBar(Activity activity) {

        //需要 Android 5.0+
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, translucency is cleared in favour of a drawn, transparent status
            // bar over a fullscreen, stable layout with navigation hidden.
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //android:statusBarColor
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            // API 19 and 20 cannot color the bar, so only the translucent flag is set; below 19
            // nothing changes.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setStatusBarColor(Activity activity, int colorResId) {

        //需要 Android 5.0+ 才可以设置颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect;
            // colorResId is a resource id resolved here.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //android:statusBarColor
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and 20 the bar is made translucent instead, and colorResId is ignored.
            setTranslucentStatusBar(activity);
        }
    }

    /**
     * 设置状态栏darkmode，可用于亮色状态栏
     *
     * @param isDarkMode true表示黑色字体图标
     */
    public static void setStatusBarDarkMode(Activity activity, boolean isDarkMode) {

        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        // Order matters: each vendor hook returns true only when its reflection succeeds, and the
        // first success ends the method, so the platform flag below runs only when both hooks
        // fail.
        if (setMiuiDarkIcon(activity, isDarkMode)) {
            return;
        }

        if (setMeizuDarkIcon(activity.getWindow(), isDarkMode)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            // Dark mode only adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; both choices keep the same
            // fullscreen and immersive flags.
            int uiOptions = isDarkMode ? (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    : (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 设置状态栏字体图标为深色（MIUI）
     *
     * @param activity 需要设置的页面
     * @param darkicon 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    private static boolean setMiuiDarkIcon(Activity activity, boolean darkicon) {
        Window window = activity.getWindow();
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                // The vendor LayoutParams class and its dark-mode constant are looked up by name;
                // where they don't exist this throws and the method returns false before changing
                // the window.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask; passing the flag as the mask changes
                // only that bit, and a value of 0 clears it.
                extraFlagField.invoke(window, darkicon ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // On API 23 and up the platform light-status-bar flag is applied as well; a failure
            // here is only printed, and the method still returns true.
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkicon) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏图标文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up with getDeclaredField and made accessible; if either
                // is absent the lookup throws and false is returned.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is read as a static field, hence getInt(null), while the flags
                // value is read from this window's own attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only that one bit is set or cleared; the other bits in the vendor flags stay as
                // they were.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes is what applies the changed flags to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }
}
