package com.renvozo.mtpermission.listener;

/**
 * Receives the outcome of a request when it is handed to MTPermission.onRequestPermissionsResult.
 */
public interface PermissionResultListener {
    void onGrand(int requestCode);

    void onDined(int requestCode, String[] deniedPermissions);

    void onNoShowRationable(int requestCode, String[] deniedPermissions, String[] noShowRationablePermissions);
}
