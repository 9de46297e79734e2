/*
 * Runs an Android runtime-permission request for one Activity or Fragment through a chained
 * builder: permissions(), requestCode() and preRequest() store state in fields, and request() must
 * be the last call. request() picks a path by API level. On API 23 and up it asks the system only
 * for the permissions not yet granted. On KitKat to API 22 it can deduce results from AppOps.
 * Otherwise it treats everything as granted. Whenever no system dialog is shown, it synthesizes
 * grant results and feeds them straight into the caller's own onRequestPermissionsResult.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.util.ArrayList;
import java.util.List;

public class ImplPermission implements Permission {

    /**
     * Set only by permissions(). It must be set before request(), which reads its length on every
     * path and passes the whole array, not only the denied part, to the result callback.
     */
    private String[] mPermissions;
    /**
     * Filled only on the API 23+ path, with the not-yet-granted subset in the original order.
     */
    private String[] mDeniedPermissions;
    /**
     * 0 is sent as the request code when requestCode() is never called.
     */
    private int mRequestCode = 0;
    /**
     * Receives both the system request and the result callback. Its type is not checked here but
     * each time a static helper runs checkCallingObjectSuitability.
     */
    private Object mRequstObject;
    /**
     * Consulted only on the API 23+ path. Null means the request goes ahead.
     */
    private PreRequesListener mPreRequestListener;

    public ImplPermission(Object mRequstObject) {
        // Only null is rejected at construction, so an unsupported type fails later, when
        // request() reaches a helper.
        if (mRequstObject == null)
            throw new IllegalArgumentException("You should bind Activity or Fragment");
        this.mRequstObject = mRequstObject;
    }

    private static void checkCallingObjectSuitability(@Nullable Object object) {
        if (object == null)
            throw new NullPointerException("Activity or Fragment should not be null");

        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof Fragment;
        boolean isAppFragment = object instanceof android.app.Fragment;
        boolean isMinSdk23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // Accepts an Activity or a support Fragment on any API level, and an android.app.Fragment
        // only when the running device is at API 23 or above.
        if (!(isSupportFragment || isActivity || (isAppFragment && isMinSdk23))) {
            if (isAppFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

    /**
     * Checks permission
     *
     * @param object     Activity or Fragment or android.app.Fragment
     * @param permission request permission
     */
    @TargetApi(Build.VERSION_CODES.M)
    static int checkPermission(Object object, String permission) {
        checkCallingObjectSuitability(object);
        // Every branch below either overwrites this or throws, so -1 is never returned.
        int result = -1;
        if (object instanceof Activity) {
            result = ((Activity) object).checkSelfPermission(permission);
        } else if (object instanceof Fragment) {
            // Fragments are checked against their host activity as the Context.
            result = ContextCompat.checkSelfPermission(((Fragment) object).getActivity(), permission);
        } else if (object instanceof android.app.Fragment) {
            result = ContextCompat.checkSelfPermission(((android.app.Fragment) object).getActivity(), permission);
        } else {
            throw new RuntimeException("please request permission bind activity or fragment");
        }
        return result;
    }

    static String[] getDeniedPermissions(Object object, String... permissions) {
        List<String> deniedPermission = new ArrayList<>();
        for (String permission : permissions) {
            // Anything other than PERMISSION_GRANTED counts as denied and the input order is kept,
            // e.g. {CAMERA, RECORD_AUDIO} with only CAMERA granted yields {RECORD_AUDIO}.
            if (checkPermission(object, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(permission);
            }
        }
        return deniedPermission.toArray(new String[deniedPermission.size()]);
    }

    private static void invokeOnRequestPermissionsResult(Object object, int requestCode,
                                                         @NonNull String[] permissions,
                                                         @NonNull int[] resultCodes) {
        checkCallingObjectSuitability(object);
        if (object instanceof Activity) {
            // Below API 23 an Activity gets the synthesized result only if it implements
            // OnRequestPermissionsResultCallback; otherwise the result is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) object).onRequestPermissionsResult(requestCode, permissions, resultCodes);
            } else if (object instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ((ActivityCompat.OnRequestPermissionsResultCallback) object).onRequestPermissionsResult(requestCode,
                        permissions, resultCodes);
            }
        } else if (object instanceof Fragment) {
            ((Fragment) object).
                    onRequestPermissionsResult(requestCode, permissions, resultCodes);
        } else if (object instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((android.app.Fragment) object).
                    onRequestPermissionsResult(requestCode, permissions, resultCodes);
        }
    }

    /**
     * Invokes requestPermissions method
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void invokeRequestPermissions(Object object, int requestCode, String... permissions) {
        checkCallingObjectSuitability(object);
        // The system request is asynchronous; its outcome arrives later through the host's
        // onRequestPermissionsResult, not through this class.
        if (object instanceof Activity) {
            ((Activity) object).requestPermissions(permissions, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permissions, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public Permission permissions(String... permissions) {
        // An empty array is allowed and produces empty result arrays.
        if (permissions == null) throw new IllegalArgumentException("The permissions can not be null.");
        this.mPermissions = permissions;
        return this;
    }

    @Override
    public Permission preRequest(PreRequesListener callBack) {
        this.mPreRequestListener = callBack;
        return this;
    }

    @Override
    public void request(Context mContext) {
        request(mContext, false);
    }

    @Override
    public void request(Context mContext, boolean useAppOpsToDeduceDenied) {
        int[] grantResults;
        // Below KitKat every permission is reported granted without consulting the pre-request
        // listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //view as all permissions have granted
            grantResults = new int[mPermissions.length];
            for (int i = 0; i < grantResults.length; ++i) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (useAppOpsToDeduceDenied) {
                //use AppOps to deduce DENIED result
                AppOpsChecker appOpsChecker = new AppOpsChecker(mContext);
                List<String> deniedPermissionList = new ArrayList<>();
                grantResults = new int[mPermissions.length];
                boolean isDenied;

                for (int i = 0; i < mPermissions.length; ++i) {
                    final String permission = mPermissions[i];
                    int result = appOpsChecker.checkOpNoThrow(permission, mContext.getPackageName());
                    // MODE_ALLOWED means granted. MODE_DEFAULT is granted only if the permission
                    // string appears in sDefaultAllowedAppOps. Any other mode counts as denied.
                    isDenied = result != AppOpsManager.MODE_ALLOWED;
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
                        grantResults[i] = PackageManager.PERMISSION_DENIED;
                    } else {
                        grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    }
                }
                // This path returns right after the callback, so the shared call at the end is
                // skipped.
                invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, grantResults);
                return;
            } else {
                //view as all permissions have granted
                grantResults = new int[mPermissions.length];

                for (int i = 0; i < grantResults.length; ++i) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
            }
        } else {
            // A listener returning false cancels the request, and no callback of any kind follows.
            boolean continueWork = mPreRequestListener != null ? mPreRequestListener.onPreRequest(mRequestCode) : true;

            if (!continueWork)
                return;

            mDeniedPermissions = getDeniedPermissions(mRequstObject, mPermissions);
            if (mDeniedPermissions.length > 0) {
                // Only the denied subset is shown to the user, e.g. CAMERA already granted means
                // only RECORD_AUDIO is asked for.
                invokeRequestPermissions(mRequstObject, mRequestCode, mDeniedPermissions);
                return;
            } else {
                // Everything is already granted, so no dialog is shown and an all-granted result
                // is sent directly.
                grantResults = new int[mPermissions.length];
                for (int i = 0; i < grantResults.length; ++i) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        // Shared exit for the branches that synthesize an all-granted array.
        invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, grantResults);
    }

    @Override
    public Permission requestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }
}
