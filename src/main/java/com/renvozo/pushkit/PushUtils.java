/*
 * Stateless helpers for the push SDK. Package-manager lookups turn an intent, action or scheme
 * into the first matching (package, class) pair. Other helpers tell in several ways whether a
 * package is running, check notification permission, and read hidden system properties and fields
 * by reflection. Tokens are recorded as empty files on external storage. The only state is three
 * reflective Field handles cached by setFlymeNotificationFlags. Most failures are swallowed and
 * turned into a neutral result (0, null, false or true).
 */
package com.renvozo.pushkit;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.hubble.Hubble;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class PushUtils {
    public static final String HUAWEI_BRAND = "Huawei".toLowerCase();
    public static final String HONOR_BRAND = "Honor".toLowerCase();

    /**
     * Filled lazily by setFlymeNotificationFlags. A lookup that throws leaves the field null, so
     * the next call tries again.
     */
    private static Field flymeNotificationField;
    private static Field internalAppField;
    private static Field notificationBitmapIconField;

    /**
     * Calls the hidden one-argument SystemProperties.get by reflection. A missing class, an unset
     * property (parseInt of an empty string throws) or any other exception yields 0. The Class
     * object passed as receiver is ignored because the method is static.
     */
    public static int getEmuiApiLevel(Context context) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String val = (String) method.invoke(clazz, "ro.build.hw_emui_api_level");
            return Integer.parseInt(val);
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }

    /**
     * Looks the name up in the app's own package; getIdentifier returns 0 when nothing matches.
     */
    public static int getResourceId(Context c, String name, String type) {
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    /**
     * Returns null when the package is not installed or its icon is not a BitmapDrawable; the
     * failing cast is swallowed.
     */
    public static Bitmap getAppIcon(Context context, String pkg) {
        Bitmap bm = null;
        try {
            BitmapDrawable bd = (BitmapDrawable) context.getPackageManager()
                    .getApplicationIcon(pkg);
            bm = bd.getBitmap();
        } catch (Throwable t) {
            // ignore
        }
        return bm;
    }

    /**
     * Returns only the first match, as (package name, activity class name), or null when nothing
     * matches. With several matches, PackageManager's order decides which one wins.
     */
    public static Pair<String, String> resolveActivity(Context context, Intent intent) {
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> list = pManager.queryIntentActivities(intent, 131072);
        if (list == null || list.size() == 0) {
            return null;
        }
        ResolveInfo info = list.get(0);
        return new Pair<>(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * The two-argument get returns defaultValue when the property is unset. A reflection failure
     * is logged and gives null, not the default.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(c, key, defaultValue);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            PushHelper.getLogger().info("getSysProperty", e);
            return null;
        }
    }

    /**
     * Marks a notification through a hidden vendor extension object read from the Notification. It
     * sets that object's internalApp to 1 and, if a bitmap is given, its notificationBitmapIcon.
     * Where these members do not exist the lookup throws, which is logged and leaves the
     * notification as it was.
     */
    public static void setFlymeNotificationFlags(Notification notification, Bitmap bitmap) {
        try {
            if (flymeNotificationField == null) {
                flymeNotificationField = Notification.class.getDeclaredField("mFlymeNotification");
            }
            // Both NotificationExt fields are looked up together, gated on internalAppField alone.
            if (internalAppField == null) {
                Class<?> clazz = Class.forName("android.app.NotificationExt");
                internalAppField = clazz.getDeclaredField("internalApp");
                internalAppField.setAccessible(true);
                notificationBitmapIconField = clazz.getDeclaredField("notificationBitmapIcon");
                notificationBitmapIconField.setAccessible(true);
            }
            Object object = flymeNotificationField.get(notification);
            internalAppField.set(object, 1);
            if (bitmap != null) {
                notificationBitmapIconField.set(object, bitmap);
            }
        } catch (Exception e) {
            PushHelper.getLogger().info("flymeNotification", e);
        }
    }

    /**
     * Deletes the marker files writeTokenToSdCard creates, one per token, in a directory per app
     * package. A token with no file is skipped, and an exception ends the loop for the remaining
     * tokens.
     */
    public static void deleteTokensFromSdCard(Context context, List<String> tokens) {
        if (context == null) {
            return;
        }
        if (tokens == null || tokens.size() == 0) {
            return;
        }
        try {
            for (String token : tokens) {
                // The file name is the token reversed; for example "abc123" maps to "321cba".
                String encrypt = new StringBuilder(token).reverse().toString();
                String dir = "/sdcard/.push/.thor_history"
                        + File.separator + context.getPackageName();
                String filepath = dir + File.separator + encrypt;
                File file = new File(filepath);
                if (file.exists()) {
                    boolean result = file.delete();
                    PushHelper.getLogger().info("deleteTokenAtSDCard result=" + result + " token=" + token);
                }
            }
        } catch (Throwable t) {
            PushHelper.getLogger().warn("deleteTokenAtSDCard error" + t.getClass().getName()
                    + " " + t.getMessage());
        }
    }

    /**
     * True only when the display id property is non-empty and its lowercase form contains the
     * marker below. A reflection failure gives null, which isEmpty treats as empty, so the result
     * is false.
     */
    public static boolean isFlymeOs() {
        String displayId = getSystemProperty("ro.build.display.id", "");
        return !TextUtils.isEmpty(displayId)
                && displayId.toLowerCase().contains("flyme");
    }

    /**
     * With pidof only the first output line is read; with ps lines are read until one contains the
     * name. An empty line means not running. Any exception also gives false.
     */
    public static boolean isProcessRunning(String process) {
        if (TextUtils.isEmpty(process)) {
            return false;
        }
        // Records which command ran. pidof prints only PIDs, so any output line counts; ps output
        // must be searched for the name.
        boolean runningIntentVersion = false;
        boolean hasInstanceRunning = false;
        final boolean aboveN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        String initCommand;
        if (aboveN) {
            initCommand = "pidof " + process;
            runningIntentVersion = true;
        } else {
            // ps is queried with at most the last 15 characters of the name
            int len = process.length();
            int cmdLen = 15;
            // Example: a 30-character name is cut to characters 15 to 30; a 10-character name
            // gives index 0 and is used whole.
            int index = Math.max(0, len - cmdLen);
            initCommand = "ps " + process.substring(index, len);
            runningIntentVersion = false;
        }
        okio.BufferedSource reader = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(initCommand);
            reader = okio.Okio.buffer(okio.Okio.source(p.getInputStream()));
            String line;

            while ((line = reader.readUtf8Line()) != null) {
                if (TextUtils.isEmpty(line)) {
                    return false;
                }
                hasInstanceRunning = true;
                if (!runningIntentVersion) {
                    // The match uses the full name, not the cut name passed to ps.
                    hasInstanceRunning = line.contains(process);
                }
                if (hasInstanceRunning) {
                    break;
                }
            }
        } catch (Exception e) {
            PushHelper.getLogger().info("process running", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return hasInstanceRunning;
    }

    /**
     * Probes the connection library by calling buildConnection with null arguments and an empty
     * array. Any Throwable, including one from a missing class, gives false.
     */
    public static boolean isHubbleSupported() {
        try {
            Hubble.buildConnection(null, null, new String[0]);
            return true;
        } catch (Throwable t) {
            PushHelper.getLogger().warn("isHubbleSupport=false" + t.getMessage());
            return false;
        }
    }

    /**
     * Returns the version code of the fixed package named below, or 0 when it is not installed;
     * getPackageInfo throws and that is swallowed.
     */
    public static int getHwIdVersionCode(Context context) {
        final String pkgName = "com.huawei.hwid";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Throwable t) {
        }
        return 0;
    }

    /**
     * Service counterpart of resolveActivity: first match only, or null.
     */
    public static Pair<String, String> resolveService(Context context, Intent intent) {
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> list = pManager.queryIntentServices(intent, 131072);
        if (list == null || list.size() == 0) {
            return null;
        }
        ResolveInfo info = list.get(0);
        return new Pair<>(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /**
     * Builds the same VIEW intent that showLightPush resolves, limited to pkg.
     */
    public static Pair<String, String> resolveSchemeActivity(Context context, String pkg, String scheme) {
        Uri uri = Uri.parse(scheme);
        Intent schemeIntent = new Intent(Intent.ACTION_VIEW);
        schemeIntent.setPackage(pkg);
        schemeIntent.setData(uri);
        return resolveActivity(context, schemeIntent);
    }

    /**
     * Stops at the first true among four checks in order: running services, app processes, tasks,
     * then the shell probe. The first two match the name as a substring; the task check needs the
     * base activity's exact package.
     */
    public static boolean isPushAppRunning(Context context, String packageName) {
        boolean isRunning;
        isRunning = isServiceRunning(context, packageName);
        if (!isRunning) {
            isRunning = isAppProcessRunning(context, packageName);
        }
        if (!isRunning) {
            isRunning = isTaskRunning(context, packageName);
        }
        if (!isRunning) {
            isRunning = isProcessRunning(packageName);
        }
        return isRunning;
    }

    public static int getXiaomiPushVersionCode(Context context) {
        final String pkgName = "com.xiaomi.xmsf";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Throwable t) {
        }
        return 0;
    }

    public static boolean isServiceRunning(Context context, String tag) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 0xC8 (200) services and matches any whose process name contains tag, so
        // "com.a" also matches "com.ab:push".
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(0xC8);
        if (services.size() > 0) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.process != null && info.process.contains(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses three tiers. From N it asks NotificationManager, returning true if that throws. From
     * KitKat to M it reflectively calls checkOpNoThrow for OP_POST_NOTIFICATION, true only for
     * MODE_ALLOWED. Below KitKat it returns true. Any reflection failure also yields true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean enabled = true;
            try {
                enabled = manager.areNotificationsEnabled();
            } catch (Throwable t) {
            }
            return enabled;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo ai = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = ai.uid;
            Class<?> appOpsManagerClass;
            try {
                appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                    | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Checks up to 100 tasks and matches only when the base activity's package equals processName
     * exactly.
     */
    public static boolean isTaskRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        if (taskList == null || taskList.size() <= 0)
            return false;

        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if (taskInfo.baseActivity.getPackageName().equals(processName))
                return true;
        }
        return false;
    }

    /**
     * Returns 0 only when notifications are enabled and the stored show-new-notification setting
     * is 1; any other combination gives 1.
     */
    public static int getNotifyState(Context context) {
        boolean enabled = PushUtils.areNotificationsEnabled(context);
        return enabled && PushConfig.getInstance().getShowNewNotification() == 1 ? 0 : 1;
    }

    public static boolean isAppProcessRunning(Context context, String processName) {
        ActivityManager mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = mAM.getRunningAppProcesses();
        if (processList == null || processList.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.processName != null && processInfo.processName.contains(processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds an activity in pkg that declares action.send.light.push with the default category,
     * which is what sendCachedLightPushes launches.
     */
    public static Pair<String, String> resolveLightPushActivity(Context context, String pkg) {
        Intent intent = new Intent("action.send.light.push");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(pkg);
        return resolveActivity(context, intent);
    }

    public static String getDisplayVersion(Context context) {
        String buildVersion = "";
        try {
            buildVersion = Build.DISPLAY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildVersion;
    }

    /**
     * Records a token as an empty file named by the reversed token. An existing file is left
     * alone, so writing the same token twice leaves one file. Failures are logged, not thrown.
     */
    public static void writeTokenToSdCard(Context context, String token) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String dir = "/sdcard/.push/.thor_history"
                + File.separator + context.getPackageName();
        String encrypt = new StringBuilder(token).reverse().toString();
        String filepath = dir + File.separator + encrypt;
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(filepath);
            if (!file.exists()) {
                boolean success = file.createNewFile();
                PushHelper.getLogger().info("writeToken2SDCard result=" + success);
            }
        } catch (Throwable t) {
            PushHelper.getLogger().warn("writeToken2SDCard error" + t.getClass().getName()
                    + " " + t.getMessage());
        }
    }

    /**
     * Reverses each file name back into a token and returns all except the given one. Returns null
     * for a null context, an empty token, or a missing or empty directory. An exception part-way
     * returns what was read. Example: files "321cba" and "fed" with token "abc123" give ["def"].
     */
    public static List<String> readTokensFromSdCard(Context context, String token) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        List<String> allTokens = new LinkedList<>();
        String dir = "/sdcard/.push/.thor_history" + File.separator + context.getPackageName();
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                return null;
            }
            String[] children = dirFile.list();
            if (children == null || children.length == 0) {
                return null;
            }
            for (String child : children) {
                String decrypt = new StringBuilder(child).reverse().toString();
                if (!token.equals(decrypt)) {
                    allTokens.add(decrypt);
                }
            }
        } catch (Throwable t) {
            PushHelper.getLogger().warn("readTokenAtSDCard error" + t.getClass().getName()
                    + " " + t.getMessage());
        }
        return allTokens;
    }
}
