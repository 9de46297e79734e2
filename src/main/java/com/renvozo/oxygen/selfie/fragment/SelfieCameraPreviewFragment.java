/*
 * Camera preview fragment for the selfie screen that forwards focus, skeleton-angle and
 * orientation updates to its FilterPresenter and mirrors them on an optional SkeletonView, places
 * a face-tracking layout beside the detected face, and drives the runtime permission flow. On
 * every onStart it has the CameraManager's permission service check its state, then collects the
 * missing permissions and either requests them at once or, on the Google channel, first shows a
 * PermissionInfoDialog. Results come back through onRequestPermissionsResult into the three
 * methods annotated with request code 8, which update the permission service and, when phone state
 * is not refused, bind the IMEI for push and start A/B testing. A pendingSkips counter, armed on
 * each preview start, drops the next ten focus-point updates.
 */
package com.renvozo.oxygen.selfie.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.common.component.camera.service.CameraPermissionService;
import com.renvozo.oxygen.common.helper.AnalyticsInitializer;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.widget.dialog.PermissionInfoDialog;
import com.renvozo.oxygen.selfie.contract.FilterContract;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraPreviewFragment;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraPreviewPresenter;
import com.renvozo.oxygen.common.helper.OrientationTracker;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;
import com.renvozo.oxygen.selfie.util.TipAnimator;
import com.renvozo.oxygen.selfie.widget.PreviewMask;
import com.renvozo.oxygen.selfie.widget.SkeletonView;
import com.renvozo.pushkit.sdk.MeituPush;

import java.util.ArrayList;
import java.util.List;

public class SelfieCameraPreviewFragment extends AbsBaseSelfieCameraPreviewFragment implements FilterContract.FilterView {

    public static final String TAG = SelfieCameraPreviewFragment.class.getSimpleName();

    /**
     * Notified from onResume after super.onResume has run; null means nobody is told.
     */
    private   ResumeListener        resumeListener;
    /**
     * Flash overlay looked up in onViewCreated; while it is null, playPolaroidAnimation does
     * nothing.
     */
    private   View                  polaroidAnimView;
    /**
     * 骨骼检测视图
     */
    private   SkeletonView          skeletonView;
    /**
     * 预览重新开始后需要忽略的对焦点更新次数
     */
    private   int                   pendingSkips;
    /**
     * Face-tracking layout placed by updateFaceLayout; it is left alone while null or not yet
     * measured.
     */
    private   View                  skeletonDetectLayout;
    private   PreviewMask           previewMask;
    /**
     * Non-null once the stub has been inflated, which is what stops updatePreviewMask from
     * inflating it a second time, since a ViewStub can be inflated only once.
     */
    private   ViewStub              previewMaskStub;
    /**
     * Built the first time a rationale is needed and reused afterwards; its confirm listener
     * requests the list captured when it was built.
     */
    private PermissionInfoDialog permissionDialog;

    /**
     * Set in onViewCreated; updatePreviewMask looks up the stub and the mask through it.
     */
    private View rootView;

    /**
     * Acts only when isFromXunFei. The mask is shown only if the presenter has a preview rect and
     * the ratio is 1:1; it then takes the rect's width and height and the top margin
     * CameraDelegaterImpl gives for that ratio, so it covers the square preview. Any other ratio
     * or a null rect hides it.
     */
    private void updatePreviewMask(CameraDelegater.AspectRatioEnum ratioEnum) {
        if (SelfieLaunchHelper.isFromXunFei()) {
            // Lazy path for a call that arrives before onViewCreated has inflated the stub.
            if (previewMaskStub == null) {
                previewMaskStub = (ViewStub) rootView.findViewById(R.id.vs_preview_mask);
                previewMaskStub.inflate();
                previewMask = (PreviewMask) rootView.findViewById(R.id.preview_mask);
            }

            Rect rect = ((FilterContract.FilterPresenter) getPresenter()).getPreviewRect();
            if (rect == null || ratioEnum != CameraDelegater.AspectRatioEnum.RATIO_1_1) {
                previewMask.setVisibility(View.GONE);
            } else {
                previewMask.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) previewMask.getLayoutParams();
                params.width = rect.width();
                params.height = rect.height();
                params.topMargin = CameraDelegaterImpl.getTopMargin(ratioEnum);

                // Image size is given as the screen width plus the width and height held in
                // SelfieLaunchHelper.xunFeiInfo.
                previewMask.setImageSize(DeviceUtil.getScreenWidth(), SelfieLaunchHelper.xunFeiInfo.width, SelfieLaunchHelper.xunFeiInfo.height);
            }
        }
    }

    public FilterContract.FilterPresenter newPresenter() {
        return new SelfieCameraPreviewPresenter();
    }

    @Override
    public int getPreviewType() {
        return 0;
    }

    @Override
    public int getFocusLayoutId() {
        return R.id.cfv_selfie_focus_layout;
    }

    /**
     * Not a new object: each call returns the presenter's CameraManager, which is why the
     * permission code below can call it repeatedly.
     */
    @Override
    protected CameraManager createSelfieData() {
        return ((FilterContract.FilterPresenter) getPresenter()).getCameraManager();
    }

    @Override
    public int getCameraLayoutId() {
        return R.id.mt_selfie_camera_layout;
    }

    /**
     * The presenter gets the angle even when there is no SkeletonView, so the value is kept; the
     * view only shows it as progress.
     */
    public void updateSkeletonAngle(int skeletonAngle) {
        ((FilterContract.FilterPresenter) getPresenter()).setSkeletonAngle(skeletonAngle);
        if (skeletonView == null) {
            return;
        }
        skeletonView.setProgress(skeletonAngle);
    }

    /**
     * The rect goes to the presenter, TipAnimator and the SkeletonView in that order; a missing
     * SkeletonView skips only the last step.
     */
    public void setFocusRect(@NonNull Rect focusRect) {
        ((FilterContract.FilterPresenter) getPresenter()).setFocusRect(focusRect);
        TipAnimator.applyRect(focusRect);
        if (skeletonView == null) {
            return;
        }
        skeletonView.setBounds(focusRect);
    }

    public void setResumeListener(ResumeListener listener) {
        resumeListener = listener;
    }

    /**
     * 是否取消对焦
     */
    public void cancelFocus(boolean isCancel) {
        // True clears the focus point through setFocusPoint, so the clear is itself swallowed
        // while pendingSkips is above zero; false does nothing.
        if (isCancel) {
            setFocusPoint(null);
        }
    }

    @Override
    public void updateFaceLayout(boolean isFaceGot, float centerX, float centerY, int degrees) {
        // Waits until the layout has been measured, because every position below is derived from
        // its width or height.
        if (skeletonDetectLayout == null || skeletonDetectLayout.getWidth() == 0 || skeletonDetectLayout.getHeight() == 0) {
            return;
        }
        if (isFaceGot) {
            if (skeletonDetectLayout.getVisibility() != View.VISIBLE) {
                skeletonDetectLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (skeletonDetectLayout.getVisibility() != View.GONE) {
                skeletonDetectLayout.setVisibility(View.GONE);
            }
        }
        // Counter-rotates by the device angle, then places the layout next to the face for the
        // four right angles; any other angle only rotates and keeps the old position.
        skeletonDetectLayout.setRotation(-degrees);
        switch (degrees) {
            // Example with height 90: delta is 30, so X = centerX - 180 + 30 = centerX - 150 and Y
            // = centerY - 45.
            case 90: {
                float deltaVal = skeletonDetectLayout.getHeight() / 3.0f;
                skeletonDetectLayout.setX(centerX - skeletonDetectLayout.getHeight() * 2.0f + deltaVal);
                skeletonDetectLayout.setY(centerY - skeletonDetectLayout.getHeight() / 2.0f);
            }
            break;
            case 180:
                skeletonDetectLayout.setX(centerX - skeletonDetectLayout.getWidth() / 2.0f);
                skeletonDetectLayout.setY(centerY + skeletonDetectLayout.getHeight() / 2.0f - skeletonDetectLayout.getHeight() / 3.0f);
                break;
            case 270: {
                float deltaVal = skeletonDetectLayout.getHeight() / 3.0f;
                skeletonDetectLayout.setX(centerX - deltaVal);
                skeletonDetectLayout.setY(centerY - skeletonDetectLayout.getHeight() / 2.0f);
            }
            break;
            // Example with a 120x90 layout and centre (500, 400): X = 500 - 60 = 440 and Y = 400 -
            // 90 - 30 = 280, so the layout sits above the face.
            case 0:
                skeletonDetectLayout.setX(centerX - skeletonDetectLayout.getWidth() / 2.0f);
                skeletonDetectLayout.setY(centerY - skeletonDetectLayout.getHeight() - skeletonDetectLayout.getHeight() / 3.0f);
                break;
            default:
                break;
        }
    }

    public void setFocusPoint(float[] point) {
        // While the counter is positive each call uses up one skip and drops the point entirely,
        // so neither the presenter nor the SkeletonView sees it; after resetPreviewState the next
        // ten calls are dropped.
        if (pendingSkips > 0) {
            pendingSkips--;
            return;
        }
        ((FilterContract.FilterPresenter) getPresenter()).setFocusPoint(point);
        if (skeletonView == null) {
            return;
        }
        skeletonView.setPoints(point);
    }

    @Override
    public Object getHostContext() {
        return this;
    }

    @Override
    public int getPreviewWidth() {
        return DeviceUtil.getScreenWidth();
    }

    @Override
    public int getPreviewHeight() {
        return DeviceUtil.getScreenSize();
    }

    @Override
    public int getOrientation() {
        return OrientationTracker.currentOrientation;
    }

    /**
     * Denial callback for request code 8, the code every request in this class uses; only the
     * denied list is passed on, with no never-ask list.
     */
    @PermissionDined(8)
    public void cameraStoragePermissionDined(String[] shouldShowPermissions) {
        onPermissionsResolved(shouldShowPermissions, null);
    }

    @PermissionGranded(8)
    public void cameraStoragePermissionGranted() {
        // Results can arrive after the fragment is detached, so they are ignored then.
        if (!isAdded()) {
            return;
        }
        // The CameraManager and its permission service are both null-checked before the tip is
        // dismissed and the service re-checks.
        if (createSelfieData() != null && createSelfieData().getPermissionService() != null) {
            createSelfieData().getPermissionService().dismissPermissionTip();
            createSelfieData().getPermissionService().checkPermission();
        }
        // A grant for code 8 does not show which permissions were granted, so phone state is
        // checked again before the IMEI is bound.
        if (MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
            MeituPush.bindIMEI(DeviceUtil.getImei());
            AnalyticsInitializer.initAbTesting();
        }
    }

    /**
     * Both lists are forwarded; the second becomes neverAsk in onPermissionsResolved.
     */
    @PermissionNoShowRationable(8)
    public void cameraStoragePermissionNoShow(String[] shouldShowPermissions, String[] shouldConfirmPermissions) {
        onPermissionsResolved(shouldShowPermissions, shouldConfirmPermissions);
    }

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        super.changeRatioUI(aspectRatioEnum);
        updatePreviewMask(aspectRatioEnum);
    }

    @Override
    public void stopCameraPreview() {
        // If the system already grants storage and camera but the service has not reached
        // ACCEPTED, the service is told of the grant before the preview stops, keeping its status
        // in step with the system.
        if (getContext() != null && createSelfieData().getPermissionService().getPermissionStatus() != CameraPermissionService.CameraPermissionStatusEnum.ACCEPTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createSelfieData().getPermissionService().onPermissionGranted();
        }
        super.stopCameraPreview();
    }

    /**
     * Does nothing once the fragment is detached; an IllegalArgumentException from MTPermission is
     * logged and the request dropped.
     */
    private void requestPermissions(List<String> list) {
        if (!isAdded()) {
            return;
        }
        String[] permissions = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            permissions[i] = list.get(i);
        }
        try {
            MTPermission.bind(this).requestCode(8).permissions(permissions).request(BaseApplication.getApplication());
        } catch (IllegalArgumentException e) {
            Debug.logException(e);
        }
    }

    /**
     * IMEI binding and A/B testing start only if READ_PHONE_STATE is in neither array; for example
     * denied = [CAMERA] with neverAsk null still binds. Null arrays count as empty, and both
     * arrays are passed to the permission service either way.
     */
    private void onPermissionsResolved(String[] denied, String[] neverAsk) {
        boolean enable = true;
        if (denied != null) {
            for (String permission : denied) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    enable = false;
                }
            }
        }
        if (neverAsk != null) {
            for (String permission : neverAsk) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    enable = false;
                }
            }
        }
        if (enable) {
            MeituPush.bindIMEI(DeviceUtil.getImei());
            AnalyticsInitializer.initAbTesting();
        }
        if (createSelfieData() != null && createSelfieData().getPermissionService() != null) {
            createSelfieData().getPermissionService().onPermissionDenied(denied, neverAsk);
        }
    }

    private void checkPermissions() {
        // Below API 23 nothing is requested at runtime, so only A/B testing is started.
        if (Build.VERSION.SDK_INT < 23) {
            AnalyticsInitializer.initAbTesting();
            return;
        }

        if (!isAdded()) {
            return;
        }

        // showRationable is raised by missing storage, camera or phone state, or by missing coarse
        // location on the Google channel; missing audio or fine location are requested without it.
        List<String> permissionList = new ArrayList<>();
        boolean showRationable = false;
        if (!MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            showRationable = true;
        }
        if (!MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.CAMERA})) {
            permissionList.add(Manifest.permission.CAMERA);
            showRationable = true;
        }
        // Audio is asked for up front only off the Google channel; on it,
        // checkRecordAudioPermission asks when needed.
        if (!AppEnvironment.isGoogleChannel()) {
            if (!MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.RECORD_AUDIO})) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        if (!MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            showRationable = true;
        } else {
            AnalyticsInitializer.initAbTesting();
        }
        if (!AppEnvironment.isGoogleChannel()) {
            if (!MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            if (!MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                showRationable = true;
            }
        }
        // Nothing missing, so neither a request nor a dialog.
        if (permissionList.size() == 0) {
            return;
        }
        // The rationale dialog appears only on the Google channel, and only while the activity
        // exists and is not finishing; in every other case the request goes out directly.
        if (showRationable && AppEnvironment.isGoogleChannel()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (permissionDialog == null) {
                    permissionDialog = new PermissionInfoDialog.Builder(getActivity()).setPermissions(permissionList).setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissionList);
                        }
                    }).create();
                }
                // The same dialog is reused, so it is not shown again while it is still open from
                // an earlier onStart.
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }
        } else {
            requestPermissions(permissionList);
        }
    }

    @Override
    public MvpPresenter createPresenter() {
        return this.newPresenter();
    }

    /**
     * Fades the overlay in from alpha 0 to 1 over 120 ms and hides it when the fade ends; the end
     * listener checks the field again before using it.
     */
    public void playPolaroidAnimation() {
        if (polaroidAnimView != null) {
            polaroidAnimView.setAlpha(0.0f);
            polaroidAnimView.setVisibility(View.VISIBLE);
            polaroidAnimView.animate().alpha(1.0f).setDuration(120).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (polaroidAnimView != null) {
                        polaroidAnimView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Returns true off the Google channel, when the presenter ignores audio, or when RECORD_AUDIO
     * is granted. Otherwise it starts a code-8 request (only if attached) and returns false at
     * once; the answer arrives later through the code-8 callbacks.
     */
    public boolean checkRecordAudioPermission() {
        if (AppEnvironment.isGoogleChannel()) {
            if (((FilterContract.FilterPresenter) getPresenter()).isAudioPermissionIgnored()) {
                return true;
            } else if (!MTPermission.hasPermission(OxygenApplication.getApplication(), new String[]{Manifest.permission.RECORD_AUDIO})) {
                if (isAdded()) {
                    try {
                        MTPermission.bind(this).requestCode(8).permissions(Manifest.permission.RECORD_AUDIO).request(BaseApplication.getApplication());
                    } catch (IllegalArgumentException e) {
                        Debug.logException(e);
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * No-op without a SkeletonView; otherwise makes it visible and starts its animation.
     */
    public void showSkeleton() {
        if (skeletonView == null) {
            return;
        }
        skeletonView.setVisibility(View.VISIBLE);
        skeletonView.playAnimation();
    }

    /**
     * Does not hide the view; it only resets its text.
     */
    public void hideSkeleton() {
        if (skeletonView == null) {
            return;
        }
        skeletonView.resetText();
    }

    /**
     * Every preview start resets the focus state after the base class has started the preview.
     */
    @Override
    public void startCameraPreview() {
        super.startCameraPreview();
        resetPreviewState();
    }

    /**
     * The point is cleared before the counter is armed, so the clear goes through unless skips
     * from an earlier reset remain; the counter is then set to 10 regardless.
     */
    public void resetPreviewState() {
        setFocusPoint(null);
        pendingSkips = 10;
    }

    @Override
    public boolean shouldKeepCameraOn() {
        // The camera stays on only while a capture component exists and reports that it is
        // recording.
        if (((FilterContract.FilterPresenter) getPresenter()).getCaptureComponent() == null) {
            return false;
        }
        return ((FilterContract.FilterPresenter) getPresenter()).getCaptureComponent().isRecording();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When an activity started with request code 8 returns, the whole permission check runs
        // again.
        if (requestCode == 8) {
            checkPermissions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The presenter is told of the attach right after the base class handles it.
        super.onAttach(activity);
        ((FilterContract.FilterPresenter) getPresenter()).onFragmentAttach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selfie_camera_preview_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // The permission tip is dismissed before the base teardown, with both the manager and the
        // service null-checked.
        if (createSelfieData() != null && createSelfieData().getPermissionService() != null) {
            createSelfieData().getPermissionService().dismissPermissionTip();
        }
        super.onDestroy();
    }

    @Override
    public void onOrientationChanged(int i) {
        // Orientation goes to the base class, then the presenter, then the SkeletonView if there
        // is one.
        super.onOrientationChanged(i);
        ((FilterContract.FilterPresenter) getPresenter()).onOrientationChanged(i);
        if (skeletonView == null) {
            return;
        }
        skeletonView.setOrientation(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to MTPermission with this fragment as target, which is how the methods
        // annotated with code 8 are reached.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeListener != null) {
            resumeListener.onFragmentResumed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: the service checks its own state first, then checkPermissions
        // requests whatever is still missing.
        createSelfieData().getPermissionService().checkPermission();
        checkPermissions();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        polaroidAnimView = view.findViewById(R.id.v_selfie_polaroid_capture_anim);
        skeletonView = (SkeletonView) view.findViewById(R.id.sv_selfie_skeleton);
        skeletonDetectLayout = view.findViewById(R.id.rl_selfie_skeleton_detect);
        int angle = SelfieSkeletonStorage.getSkeletonValue();
        // A negative stored angle is clamped to 0, e.g. -1 becomes 0 before it reaches the
        // presenter and the SkeletonView.
        updateSkeletonAngle(angle < 0 ? 0 : angle);

        // For isFromXunFei the stub is inflated here and the mask starts at the 1:1 ratio; later
        // ratio changes arrive through changeRatioUI.
        if (SelfieLaunchHelper.isFromXunFei()) {
            previewMaskStub = (ViewStub) view.findViewById(R.id.vs_preview_mask);
            previewMaskStub.inflate();
            previewMask = (PreviewMask) view.findViewById(R.id.preview_mask);
            updatePreviewMask(CameraDelegater.AspectRatioEnum.RATIO_1_1);
        }
    }

    /**
     * Lets the host react once onResume has finished.
     */
    public interface ResumeListener {
        void onFragmentResumed();
    }
}
