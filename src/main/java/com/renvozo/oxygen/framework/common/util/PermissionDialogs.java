/*
 * Shows non-cancelable dialogs that explain a missing storage, camera or audio permission. The
 * three public methods build the same dialog and differ only in the message. The positive button
 * opens this app's system settings page with request code 1024. The negative button acts on the
 * type code from the class comment. Each method returns the shown dialog, or null when the
 * activity is null or finishing.
 */
package com.renvozo.oxygen.framework.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;

/**
 * 权限管理的对话框
 * <p>type：1 取消时退出应用，2 取消时关闭当前页面，4 取消时交给onPermissionCancelled处理</p>
 */

public class PermissionDialogs {

    /**
     * Storage-permission dialog; type picks what cancel does, as in the class comment.
     */
    public static CommonDialog showStoragePermissionDialog(final Activity activity, final int type) {
        // A finishing activity cannot host a new dialog, so null is returned and nothing is shown.
        if (activity == null || activity.isFinishing()) return null;
        CommonDialog commonDialog = new CommonDialog.Builder(activity)
                .setTitle(R.string.permission_request_title)
                .setMessage(R.string.permission_write_extenal_storage_permission_lost_tips)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton(R.string.common_cancel, new CommonDialog.NegativeListener() {
                    @Override
                    public void onAction() {
                        // Type 1 ends the whole process, 2 finishes only this activity, 4
                        // delegates; any other value runs no action in this listener.
                        if (type == 1) {
                            System.exit(0);
                        } else if (type == 2) {
                            activity.finish();
                        } else if(type == 4) {
                            onPermissionCancelled(activity);
                        }
                    }
                })
                .setPositiveButton(R.string.permission_goto_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI points the settings screen at this app's own details
                        // page.
                        intent.setData(Uri.parse("package:" + BaseApplication.getApplication().getPackageName()));
                        // Request code 1024 lets the activity recognize the return from settings
                        // in onActivityResult and check the permission again.
                        activity.startActivityForResult(intent, 1024);
                    }
                })
                .create();
        commonDialog.show();
        return commonDialog;
    }

    /**
     * Same dialog and button behavior as the storage version, with the camera message.
     */
    public static CommonDialog showCameraPermissionDialog(final Activity activity, final int type) {
        if (activity == null || activity.isFinishing()) return null;
        CommonDialog commonDialog = new CommonDialog.Builder(activity)
                .setTitle(R.string.permission_request_title)
                .setMessage(R.string.permission_camera_permission_lost_tips)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton(R.string.common_cancel, new CommonDialog.NegativeListener() {
                    @Override
                    public void onAction() {
                        if (type == 1) {
                            System.exit(0);
                        } else if (type == 2) {
                            activity.finish();
                        } else if(type == 4) {
                            onPermissionCancelled(activity);
                        }
                    }
                })
                .setPositiveButton(R.string.permission_goto_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + BaseApplication.getApplication().getPackageName()));
                        activity.startActivityForResult(intent, 1024);
                    }
                })
                .create();
        commonDialog.show();
        return commonDialog;
    }

    /**
     * Empty hook reached only for type 4, so that type currently has no effect beyond the listener
     * itself.
     */
    private static void onPermissionCancelled(Activity activity) {
        //在需要处理的地方处理
    }

    /**
     * Same dialog and button behavior as the storage version, with the audio message.
     */
    public static CommonDialog showAudioPermissionDialog(final Activity activity, final int type) {
        if (activity == null || activity.isFinishing()) return null;
        CommonDialog commonDialog = new CommonDialog.Builder(activity)
                .setTitle(R.string.permission_request_title)
                .setMessage(R.string.permission_audio_permission_lost_tips)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton(R.string.common_cancel, new CommonDialog.NegativeListener() {
                    @Override
                    public void onAction() {
                        if (type == 1) {
                            System.exit(0);
                        } else if (type == 2) {
                            activity.finish();
                        } else if(type == 4) {
                            onPermissionCancelled(activity);
                        }
                    }
                })
                .setPositiveButton(R.string.permission_goto_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + BaseApplication.getApplication().getPackageName()));
                        activity.startActivityForResult(intent, 1024);
                    }
                })
                .create();
        commonDialog.show();
        return commonDialog;
    }

}
