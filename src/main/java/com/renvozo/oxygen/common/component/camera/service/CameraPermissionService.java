/*
 * Decides which camera-related dialog to show when the camera or its permissions fail, and keeps
 * two status values for callers: permissionStatus from permission results and securityStatus from
 * the security callbacks. Each security callback sets its status once and runs
 * checkCameraPermission. That check shows the permission dialog when the camera grant is missing
 * and the open-failed dialog otherwise. Each of the four dialogs is created on first need and
 * later re-shown only when hidden, so there is one instance per kind. The activity is held weakly,
 * and every show path gives up when it is gone or finishing.
 */
package com.renvozo.oxygen.common.component.camera.service;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.PermissionDialogs;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class CameraPermissionService implements CameraDelegaterImpl.SecurityProgramListener {
    private static final String TAG = "CameraPermissionService";

    /**
     * Gate for the open-failed dialog; without one set, that dialog never appears.
     */
    public interface SecurityChecker {
        boolean canShowDialog();
    }

    /**
     * Weak so the service does not keep a closed activity alive; getActivity returns null once it
     * is collected.
     */
    private WeakReference<Activity> activityRef;
    private CameraDelegater cameraDelegater;

    // 权限
    private SecurityChecker securityChecker;

    public enum CameraPermissionStatusEnum {
        ACCEPTED, DENIED, ERROR
    }

    // 权限状态
    private CameraPermissionStatusEnum permissionStatus = CameraPermissionStatusEnum.ACCEPTED;
    /**
     * Both statuses start ACCEPTED. securityStatus returns to ACCEPTED only through
     * resetPermissionStatus; permissionStatus can also be set by onPermissionGranted or
     * setPermissionStatus.
     */
    private CameraPermissionStatusEnum securityStatus = CameraPermissionStatusEnum.ACCEPTED;

    // 权限申请提示框
    private CommonDialog cameraPermissionDialog;
    private CommonDialog audioPermissionDialog;
    private CommonDialog cameraOpenFailedDialog;
    private CommonDialog storagePermissionDialog;

    public CameraPermissionService(Activity activity) {
        if (activity == null) {
            // A null activity is rejected at once rather than surfacing later as dialogs that
            // never show.
            throw new NullPointerException("activity is null");
        }
        activityRef = new WeakReference<>(activity);
    }

    private void checkCameraPermission() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Runtime grants exist only from Android M on, so on older versions a failure cannot be a
        // missing grant and goes straight to the open-failed dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasCameraPermission = MTPermission.hasPermission(BaseApplication.getApplication(), new String[]{Manifest.permission.CAMERA});
            if (!hasCameraPermission) {
                showCameraPermissionDialog();
            } else {
                showCameraOpenFailedDialog();
            }
        } else {
            showCameraOpenFailedDialog();
        }
    }

    private void showCameraPermissionDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (cameraPermissionDialog == null) {
            // The first call gets the dialog from PermissionDialogs; later calls reuse it and show
            // it only when hidden, so repeated failures never stack copies.
            cameraPermissionDialog = PermissionDialogs.showCameraPermissionDialog(activity, 2);
        } else {
            if (cameraPermissionDialog.isShowing() == false) {
                cameraPermissionDialog.show();
            }
        }
    }

    private void dismissCameraPermissionDialog() {
        if (cameraPermissionDialog == null) {
            return;
        }
        if (cameraPermissionDialog.isShowing()) {
            cameraPermissionDialog.dismiss();
        }
    }

    private void dismissAudioPermissionDialog() {
        if (audioPermissionDialog == null) {
            return;
        }
        if (audioPermissionDialog.isShowing()) {
            audioPermissionDialog.dismiss();
        }
    }

    private void dismissCameraOpenFailedDialog() {
        if (cameraOpenFailedDialog == null) {
            return;
        }
        if (cameraOpenFailedDialog.isShowing()) {
            cameraOpenFailedDialog.dismiss();
        }
    }

    private void dismissStoragePermissionDialog() {
        if (storagePermissionDialog == null) {
            return;
        }
        if (storagePermissionDialog.isShowing()) {
            storagePermissionDialog.dismiss();
        }
    }

    private Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    @Override
    public void onSecurityStart() {
        Debug.d(TAG, "onCameraPermissionDeniedByUnknownGuards");
        // Repeated start callbacks are ignored while the status is already ERROR, so the check
        // runs once until resetPermissionStatus clears it.
        if (securityStatus == CameraPermissionStatusEnum.ERROR) {
            return;
        }

        this.securityStatus = CameraPermissionStatusEnum.ERROR;

        checkCameraPermission();
    }

    public void setCameraDelegater(CameraDelegater cameraDelegater) {
        this.cameraDelegater = cameraDelegater;
    }

    public void setPermissionStatus(CameraPermissionStatusEnum permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    public void setSecurityChecker(SecurityChecker securityChecker) {
        this.securityChecker = securityChecker;
    }

    @Override
    public void onSecurityProgramsReceived(@NonNull List<MTCamera.SecurityProgram> programList) {
        Debug.d(TAG, "onCameraPermissionDeniedBySecurityPrograms");
        // Same once-only guard for DENIED; moving from ERROR to DENIED still runs the check again.
        if (securityStatus == CameraPermissionStatusEnum.DENIED) {
            return;
        }

        this.securityStatus = CameraPermissionStatusEnum.DENIED;

        checkCameraPermission();
    }

    public void onPermissionDenied(String[] denyPermission, String[] grantPermissionList) {
        // Set before the activity check, so the status records the denial even when no dialog can
        // be shown.
        permissionStatus = CameraPermissionStatusEnum.DENIED;
        boolean grantStorage = true;
        boolean grantCamera = true;
        boolean grantAudio = true;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (denyPermission != null) {
            for (String permission : denyPermission) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    grantStorage = false;
                }
                if (Manifest.permission.CAMERA.equals(permission)) {
                    grantCamera = false;
                }
            }
        }
        if (grantPermissionList != null) {
            for (String permission : grantPermissionList) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    grantStorage = false;
                }
                if (Manifest.permission.CAMERA.equals(permission)) {
                    grantCamera = false;
                }
                if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    grantAudio = false;
                }
            }
        }

        // At most one dialog per call, in priority order: storage, then camera, then audio, with
        // each return stopping the lower ones. E.g. storage and camera both denied shows only the
        // storage dialog.
        if (grantStorage == false) {
            if (storagePermissionDialog == null) {
                storagePermissionDialog = PermissionDialogs.showStoragePermissionDialog(getActivity(), 2);
            } else {
                if (!storagePermissionDialog.isShowing()) {
                    storagePermissionDialog.show();
                }
            }
            return;
        }

        if (grantCamera == false) {
            if (cameraPermissionDialog == null) {
                cameraPermissionDialog = PermissionDialogs.showCameraPermissionDialog(getActivity(), 2);
            } else {
                if (!cameraPermissionDialog.isShowing()) {
                    cameraPermissionDialog.show();
                }
            }
            return;
        }

        // The audio prompt applies only on the Google channel; it also writes the flag that
        // isRecordAudioDoNotAskAgain reads.
        if (AppEnvironment.isGoogleChannel() && grantAudio == false) {
            com.renvozo.library.util.prefs.ConfigReader.putBoolean("CameraPermissionService_SP", "KEY_PERMISSION_RECORD_AUDIO_DONOT_ASK_AGAIN", true);
            showAudioPermissionDialog();
        }
    }

    public void release() {
        // Only dismisses; the dialog instances and statuses are kept, so a later show reuses them.
        dismissAllDialogs();
    }

    public void dismissAllDialogs() {
        dismissCameraPermissionDialog();
        dismissAudioPermissionDialog();
        dismissCameraOpenFailedDialog();
        dismissStoragePermissionDialog();
    }

    /**
     * The camera and storage grants arrived: their dialogs go and the status is ACCEPTED again.
     */
    public void onPermissionGranted() {
        permissionStatus = CameraPermissionStatusEnum.ACCEPTED;
        dismissPermissionTip();
    }

    /**
     * Re-reads the camera grant, which may have changed while the screen was away.
     */
    public void checkPermission() {
        // E.g. status DENIED and the grant now present: onPermissionGranted sets ACCEPTED and
        // dismisses the camera and storage dialogs. If the grant is absent, the status becomes
        // DENIED but no dialog is shown here.
        if (!hasPermission()) {
            permissionStatus = CameraPermissionStatusEnum.DENIED;
        } else if (permissionStatus != CameraPermissionStatusEnum.ACCEPTED) {
            onPermissionGranted();
        }
    }

    public boolean hasPermission() {
        return MTPermission.hasPermission(BaseApplication.getApplication(), new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Leaves the audio and open-failed dialogs up.
     */
    public void dismissPermissionTip() {
        dismissCameraPermissionDialog();
        dismissStoragePermissionDialog();
    }

    public void onPause() {
        // Only the audio dialog is closed on pause; the others stay up for the return.
        dismissAudioPermissionDialog();
    }

    public CameraPermissionStatusEnum getPermissionStatus() {
        return permissionStatus;
    }

    public CameraPermissionStatusEnum getSecurityStatus() {
        return securityStatus;
    }

    public void showAudioPermissionTip() {
        showAudioPermissionDialog();
    }

    public void showAudioPermissionDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (audioPermissionDialog == null) {
            audioPermissionDialog = PermissionDialogs.showAudioPermissionDialog(activity, 3);
        } else {
            if (audioPermissionDialog.isShowing() == false) {
                audioPermissionDialog.show();
            }
        }
    }

    public void resetPermissionStatus() {
        securityStatus = CameraPermissionStatusEnum.ACCEPTED;
        permissionStatus = CameraPermissionStatusEnum.ACCEPTED;
    }

    public void showCameraOpenFailedDialog() {
        // The checker can veto the dialog, and a missing checker counts as a veto.
        if (securityChecker == null) {
            return;
        }
        if (securityChecker.canShowDialog() == false) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (this.cameraOpenFailedDialog == null) {
            // Neither back nor an outside touch closes it, so the user leaves only through the
            // positive button. That button clears both statuses and releases the camera through
            // the delegater when one is set.
            cameraOpenFailedDialog = new CommonDialog.Builder(activity)
                    .setMessage(R.string.selfie_camera_open_failed_dialog_msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(R.string.selfie_camera_open_failed_dialog_positive,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetPermissionStatus();
                                    if (cameraDelegater != null) {
                                        cameraDelegater.releaseCamera();
                                    }
                                }
                            }
                    )
                    .create();
        }

        if (!this.cameraOpenFailedDialog.isShowing()) {
            this.cameraOpenFailedDialog.show();
        }
    }

    public boolean isRecordAudioDoNotAskAgain() {
        // Reads the flag under the same file and key names that onPermissionDenied writes; false
        // until it has been written.
        return com.renvozo.library.util.prefs.ConfigReader.getBoolean("CameraPermissionService_SP", "KEY_PERMISSION_RECORD_AUDIO_DONOT_ASK_AGAIN", false);
    }
}
