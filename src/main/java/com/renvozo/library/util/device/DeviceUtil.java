/*
 * Static device queries that resolve the application Context through BaseApplication, so they work
 * only once it is available; the overloads taking a Context use the caller's instead. Lookups that
 * can fail fall back to a neutral answer: false, null or an empty string. The many dp names
 * forward to dip2px, which rounds, or to dip2fpx, which keeps the fraction.
 */
package com.renvozo.library.util.device;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;

import java.util.List;

/**
 * Facts about the device: screen, density, model, identifiers and installed apps.
 */
public class DeviceUtil {

    private static Context app() {
        return BaseApplication.getApplication();
    }

    public static int dip2px(float dp) {
        return dip2px(app(), dp);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5 = 28
        // pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float dip2fpx(float dp) {
        return dp * app().getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(float dp) { return dip2px(dp); }
    public static int dipToPx(Context context, float dp) { return dip2px(context, dp); }
    public static int dpToPx(float dp) { return dip2px(dp); }
    public static int dpToPx(Context context, float dp) { return dip2px(context, dp); }
    public static int dp2px(float dp) { return dip2px(dp); }
    public static float dipToPxFloat(float dp) { return dip2fpx(dp); }
    public static float dpToPxFloat(float dp) { return dip2fpx(dp); }

    public static int getScreenWidth() {
        return getScreenWidth(app());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the area the app may draw in (without system bars). */
    public static int getScreenHeight() {
        return app().getResources().getDisplayMetrics().heightPixels;
    }

    /** Full height of the display, system bars included. */
    public static int getScreenSize() {
        // getRealMetrics fills in the metrics of the whole display, unlike the resources' display
        // metrics used by getScreenHeight.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** A display longer than 16:9 (18:9 and up). */
    public static boolean isTallScreen() {
        // Divides full display height by width: 2340 / 1080 is about 2.17, above 1.8, while 1920 /
        // 1080 is about 1.78 and falls below.
        return (float) getScreenSize() / getScreenWidth() > 1.8f;
    }

    public static boolean isFullScreenDevice() {
        return isTallScreen();
    }

    public static boolean isNotchScreen() {
        // Display.getCutout exists only from Android Q, so older devices always report no notch.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ((WindowManager) app()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getCutout() != null;
    }

    /** Whether the front camera has a flash unit of its own, so that flash mode "on" works there. */
    public static boolean isFlashOnSupported() {
        try {
            CameraManager manager = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
            // Only the first front-facing camera found decides. No front camera, or any failure
            // while querying, gives false.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    // The flag may be missing, which counts as no flash.
                    return Boolean.TRUE.equals(c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A Meizu phone with the Meizu gallery installed, which shows the app's own DCIM folder. */
    public static boolean isMeizuGalleryVersionSupported() {
        return isMeizu() && isAppInstalled("com.meizu.media.gallery");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The UI mode type (phone, television, car, watch …) as Configuration.UI_MODE_TYPE_*. */
    public static int getDeviceType() {
        return ((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
    }

    public static String getVersionName() {
        try {
            // A missing package gives an empty name rather than null.
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device id, or null when the app may not read it. */
    public static String getImei() {
        try {
            // Any exception, such as a missing permission, gives null.
            return ((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress() {
        try {
            // Failures give null, as with getImei.
            return ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is unused.
            app().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether a process of this app is in the foreground now. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which counts as not in the foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // The process name must equal the package name exactly, so a separate process
                // whose name adds a suffix to it does not count.
                if (p.processName.equals(context.getPackageName())
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
