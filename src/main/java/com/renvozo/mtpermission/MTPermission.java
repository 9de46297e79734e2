/*
 * Static entry point for permission handling. bind() and the request() overloads build an
 * ImplPermission and run its request chain. hasPermission() and hasAppOpsPermission() answer grant
 * questions without asking the user; the AppOps checks there need init() to have stored the shared
 * AppOpsChecker first. onRequestPermissionsResult() is meant to be called from the host's own
 * result callback. It splits the results into granted, denied and denied-without-rationale, then
 * reports to either a PermissionResultListener or to handler objects whose annotated methods carry
 * the matching request code.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mtpermission.listener.PermissionResultListener;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MTPermission {
    private static final String TAG = "MTPermission";
    /**
     * Shared by all static calls and set only by init(). The AppOps paths throw if it is still
     * null.
     */
    private static AppOpsChecker sAppOpsChecker;

    private MTPermission() {}

    /**
     * Returns a builder. The chain must end with request(), which is the only call that acts.
     */
    public static Permission bind(Activity activity) {
        return new ImplPermission(activity);
    }

    public static Permission bind(Fragment fragment) {
        return new ImplPermission(fragment);
    }

    /**
     * To check if the permission denied and mark as ask again after checked
     *
     * @param object      Activity or Fragment
     * @param permissions request permission
     */
    @TargetApi(Build.VERSION_CODES.M)
    static List<String> getShouldShowRationalePermissions(Object object, String... permissions) {
        List<String> noShowRationalePermissions = new ArrayList<>();
        if (object instanceof Activity) {
            for (String permission : permissions) {
                // For a permission that has just been denied, a false here usually means the
                // system will not show the dialog again. Those permissions are collected.
                if (!((Activity) object).shouldShowRequestPermissionRationale(permission)) {
                    noShowRationalePermissions.add(permission);
                }
            }
        } else if (object instanceof Fragment) {
            for (String permission : permissions) {
                if (!((Fragment) object).shouldShowRequestPermissionRationale(permission)) {
                    noShowRationalePermissions.add(permission);
                }
            }
        } else {
            // Any other type throws, including android.app.Fragment, even when the permission list
            // is empty.
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support.");
        }

        return noShowRationalePermissions;
    }

    /**
     * 判断application OP 是否被允许
     */
    public static boolean hasAppOpsPermission(Context context, String permission) {
        // Checked before the version test, so an uninitialised checker throws even on devices
        // where the answer would be true.
        if (sAppOpsChecker == null) {
            throw new RuntimeException("You should init MTPermission in Application first");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return sAppOpsChecker.checkOpNoThrow(permission, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } else {
            return true;
        }
    }

    /**
     * 判断给定权限是否授权给App，所有的权限都授权成功后才返回true。
     * @param context
     * @param useAppOpsToDeduceDenied 对于4.3到6.0之间的设备，是否使用AppOps辅助进行权限检查
     * @param permissions
     * @return boolean
     */
    public static boolean hasPermission(Context context, boolean useAppOpsToDeduceDenied, String... permissions) {
        // Below API 18 every permission, including an empty list, is reported granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;//在4.3以下，都应该默认权限授权成功吧。
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (useAppOpsToDeduceDenied) {
                if (sAppOpsChecker == null) {
                    throw new RuntimeException("You should init MTPermission in Application first");
                }
                List<String> deniedPermissionList = new ArrayList<>();
                for (String permission : permissions) {
                    int result = sAppOpsChecker.checkOpNoThrow(permission, context.getPackageName());
                    boolean isDenied = result != AppOpsManager.MODE_ALLOWED;
                    // Same deduction as ImplPermission: MODE_ALLOWED grants, MODE_DEFAULT grants
                    // only if listed in sDefaultAllowedAppOps, and any other mode denies.
                    if (result == AppOpsManager.MODE_DEFAULT) {
                        boolean isDefaultOpsContains = false;
                        for (String item : AppOpsChecker.sDefaultAllowedAppOps) {
                            if (permission.equals(item)) {
                                isDefaultOpsContains = true;
                                break;
                            }
                        }
                        isDenied = !isDefaultOpsContains;
                    }
                    if (isDenied) {
                        deniedPermissionList.add(permission);
                    }
                }

                // True only when no permission was deduced denied; an empty input gives true.
                return deniedPermissionList.isEmpty();
            } else {
                return true;//在4.3以上6.0以下版本，而且useAppOpsToDeduceDenied为false，就表示是允许权限了。
            }
        } else {//6.0以上的设备
            for (String permission : permissions) {
                // Returns at the first ungranted permission; an empty list falls through to true.
                boolean isgranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!isgranted) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 同上面的方法，useAppOpsToDeduceDenied的值为false
     * @param context
     * @param permissions
     * @return
     */
    public static boolean hasPermission(Context context, String... permissions) {
        return hasPermission(context, false, permissions);
    }

    public static void init(Context context) {
        // Meant to be called once from the Application, before any AppOps check.
        sAppOpsChecker = new AppOpsChecker(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionResultListener permissionResultListener) {
        // No handlers, so without a listener nothing is reported.
        onRequestPermissionsResult(object, requestCode, permissions, grantResults, permissionResultListener, new
                Object[]{});
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionResultListener permissionResultListener, Object... handlers) {
        final List<String> deniedPermissionList = new ArrayList<>();
        // grantResults[i] pairs with permissions[i], e.g. results {GRANTED, DENIED} for {CAMERA,
        // RECORD_AUDIO} give denied {RECORD_AUDIO}.
        for (int i = 0; i < grantResults.length; ++i) {
            final int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permissions[i]);
            }
        }
        List<String> deniedShowRationalPermissions = new ArrayList<>();
        // Below API 23 this list stays empty, so only the denied or granted reports below can
        // fire.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deniedShowRationalPermissions = getShouldShowRationalePermissions(object, deniedPermissionList.toArray(new
                    String[deniedPermissionList.size()]));
        }
        // The no-rationale report takes priority over the plain denied report, but only when there
        // is someone to receive it.
        if (deniedShowRationalPermissions.size() > 0 && (permissionResultListener != null || (handlers != null &&
                handlers.length > 0))) {
            // A listener wins; handlers are ignored whenever a listener is given.
            // onNoShowRationable receives all denied permissions plus the no-rationale subset.
            if (permissionResultListener != null) {
                permissionResultListener.onNoShowRationable(requestCode, deniedPermissionList.toArray(new String[deniedPermissionList.size()]),
                        deniedShowRationalPermissions.toArray(new String[deniedShowRationalPermissions.size()]));
            } else {
                for (Object handler : handlers) {
                    runNoShowRationableMethos(handler, requestCode, deniedPermissionList.toArray(new String[deniedPermissionList.size()]),
                            deniedShowRationalPermissions.toArray(new String[deniedShowRationalPermissions.size()]));
                }
            }
        } else if (permissionResultListener != null) {
            // Any single denial sends onDined with the denied list; otherwise onGrand fires.
            if (deniedPermissionList.size() > 0) {
                permissionResultListener.onDined(requestCode, deniedPermissionList.toArray(new String[deniedPermissionList.size()]));
            } else {
                permissionResultListener.onGrand(requestCode);
            }
        } else {
            if (deniedPermissionList.size() > 0) {
                // Every handler is searched in turn. An empty handlers array means nothing is
                // reported.
                for (Object handler : handlers) {
                    runDinedAnnotatedMethods(handler, requestCode, deniedPermissionList.toArray(new String[deniedPermissionList.size()]));
                }
            } else {
                for (Object handler : handlers) {
                    runGrandedAnnotatedMethods(handler, requestCode);
                }
            }
        }
    }

    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions, int[] grantResults, Object... handlers) {
        // Handler-only variant: the listener is null, so results go through annotated methods.
        onRequestPermissionsResult(object, requestCode, permissions, grantResults, null, handlers);
    }

    /**
     * 适用于控制application Op 是否被允许.
     */
    public static void request(Context mContext, Activity mActivity, int requestCode, PreRequesListener preRequesListener,
                               boolean useAppOpsToDeduceDenied, String... permission) {
        // Same chain as using bind() directly; request() goes last because it is the call that
        // acts.
        bind(mActivity)
                .requestCode(requestCode)
                .permissions(permission)
                .preRequest(preRequesListener)
                .request(mContext, useAppOpsToDeduceDenied);
    }

    /**
     * Delegates to request(Context), which disables AppOps deduction.
     */
    public static void request(Context mContext, Activity mActivity, int requestCode, PreRequesListener preRequesListener, String... permission) {
        bind(mActivity)
                .requestCode(requestCode)
                .permissions(permission)
                .preRequest(preRequesListener)
                .request(mContext);
    }

    public static void request(Context mContext, Fragment mFragment, int requestCode, PreRequesListener preRequesListener,
                               boolean useAppOpsToDeduceDenied, String... permission) {
        bind(mFragment)
                .requestCode(requestCode)
                .permissions(permission)
                .preRequest(preRequesListener)
                .request(mContext, useAppOpsToDeduceDenied);
    }

    public static void request(Context mContext, Fragment mFragment, int requestCode, PreRequesListener preRequesListener, String... permission) {
        bind(mFragment)
                .requestCode(requestCode)
                .permissions(permission)
                .preRequest(preRequesListener)
                .request(mContext);
    }

    private static void runDinedAnnotatedMethods(@NonNull Object holder, int requestCode, String[] denidedPermissions) {
        // getDeclaredMethods sees the handler class's own methods, private ones included, but not
        // inherited ones. Every method whose annotation value equals requestCode is invoked.
        Method[] methods = holder.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(PermissionDined.class)) {
                PermissionDined permissionDined = method.getAnnotation(PermissionDined.class);
                if (permissionDined.value() == requestCode) {
                    try {
                        if (!method.isAccessible()) method.setAccessible(true);
                        // The cast makes the array one argument instead of letting varargs spread
                        // it into separate parameters.
                        method.invoke(holder, (Object) denidedPermissions);
                    } catch (IllegalAccessException e) {
                        // Failures are only logged, so the loop goes on to the remaining annotated
                        // methods.
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    private static void runGrandedAnnotatedMethods(@NonNull Object holder, int requestCode) {
        Method[] methods = holder.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(PermissionGranded.class)) {
                PermissionGranded permissionGranded = method.getAnnotation(PermissionGranded.class);
                if (permissionGranded.value() == requestCode) {
                    try {
                        if (!method.isAccessible()) method.setAccessible(true);
                        // Granted handlers take no parameters.
                        method.invoke(holder);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    private static void runNoShowRationableMethos(@NonNull Object holder, int requestCode, String[] denidedPermissions,
                                                  String[] noShowRationablePermissions) {
        Method[] methods = holder.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(PermissionNoShowRationable.class)) {
                PermissionNoShowRationable permissionNoShowRational = method.getAnnotation(PermissionNoShowRationable.class);
                if (permissionNoShowRational.value() == requestCode) {
                    try {
                        if (!method.isAccessible()) method.setAccessible(true);
                        // The two arrays become two parameters: all denied permissions, then the
                        // no-rationale subset.
                        method.invoke(holder, denidedPermissions, noShowRationablePermissions);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }
}
