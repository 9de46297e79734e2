/*
 * Runs the selfie camera screen. When setCameraManager is called it wires a camera manager with
 * state, face-tracking, frame-capture, touch and video-record services, then turns their callbacks
 * and the view's requests into photo capture, segmented video recording, suit switching and update
 * or core-user popups. Listener callbacks that touch the view post to the main thread with
 * postToMain and re-check isViewAttached there. The flags isCameraReady and canTakePhoto gate
 * capture: each preview start clears both, the first shown frame sets isCameraReady, and
 * PresenterHandler sets canTakePhoto 250 ms later. Popups that arrive before that first frame wait
 * in pendingUpdateData and pendingUserContent and are replayed then.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.mbccore.face.MBCFaceDetectHelper;
import com.renvozo.face.ext.MTFaceData;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.extension.callback.DisplayProcessor;
import com.renvozo.library.camera.extension.callback.FrameCallback;
import com.renvozo.library.camera.d.a.CameraGestureListener;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.renderarch.arch.OutputSize;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.service.CameraEventDispatcher;
import com.renvozo.oxygen.common.component.camera.service.CameraPermissionService;
import com.renvozo.oxygen.common.component.camera.service.CameraStateService;
import com.renvozo.oxygen.common.component.camera.service.FaceDetectorHelper;
import com.renvozo.oxygen.common.component.camera.service.FocusHelper;
import com.renvozo.oxygen.common.component.camera.service.FrameCaptureService;
import com.renvozo.oxygen.common.component.camera.service.RecordController;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.common.helper.UpdateDialogs;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.util.PackageVersionUtils;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.analytics.PushStatistics;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.state.FlagHolder;
import com.renvozo.oxygen.state.IndexFlagPair;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.constant.OpenScreenConfig;
import com.renvozo.oxygen.selfie.constant.SelfieLabels;
import com.renvozo.oxygen.selfie.contract.ISelfieCameraBottomContract;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.data.entity.CoreUserContentBean;
import com.renvozo.oxygen.selfie.data.entity.SkeletonBean;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.data.entity.XunFeiInfo;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.helper.ModeHelperRegistry;
import com.renvozo.oxygen.selfie.helper.SelfieImageProcessor;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.helper.watermark.WatermarkBitmaps;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.camera.CameraPreviewBridge;
import com.renvozo.oxygen.selfie.processor.AlbumDataImpl;
import com.renvozo.oxygen.selfie.processor.SelfieProcessorManager;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;
import com.renvozo.oxygen.selfie.util.BitmapCropper;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.selfie.util.SelfieAnalytics;
import com.renvozo.oxygen.selfie.util.SelfieLogger;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;
import com.renvozo.oxygen.selfie.util.TickCountDownTimer;
import com.renvozo.oxygen.selfie.util.TipAnimator;
import com.renvozo.oxygen.selfie.video.RecordConfig;
import com.renvozo.oxygen.selfie.video.VideoDisc;
import com.renvozo.oxygen.selfie.video.VideoRecorder;
import com.renvozo.oxygen.setting.bean.UpdateData;
import com.renvozo.oxygen.setting.util.CoreUserController;
import com.renvozo.oxygen.setting.util.UpdateController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SelfieCameraPresenter extends SelfieCameraContract.Presenter implements ARProcessor.ResultListener, CoreUserController.ContentCallback, UpdateController.UpdateCallback {
    /**
     * Static, so shared by every presenter instance; set in startTakePhoto and read only to log
     * elapsed milliseconds in the frame-capture callbacks.
     */
    public static long sessionStartTime;
    /**
     * Built in setCameraManager and null before it; getCurrentModeHelper turns that null into a
     * null helper, while getModeRegistry callers use it unchecked.
     */
    private ModeHelperRegistry modeHelper;
    /**
     * Display callbacks installed on the manager; of these, only onFirstFrameShown does any work.
     */
    private DisplayProcessor cameraCallback = new DisplayProcessor() {
        @Override
        public boolean wantsPreviewFrames() {
            return false;
        }

        @Override
        public void bindObserverManager(ObserverManager manager) {
        }

        @Override
        public void onPreviewFrame(byte[] data, int width, int height) {
        }

        @Override
        public void onFirstFrameShown() {
            // All flag and view changes are posted to the main looper and skipped if the view has
            // detached by the time the runnable runs.
            SelfieCameraPresenter.this.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (SelfieCameraPresenter.this.isViewAttached()) {
                        SelfieCameraPresenter.this.getView().refreshTopState();
                        // Message 0 makes PresenterHandler set canTakePhoto back to true 250 ms
                        // later, so a photo cannot be taken at the very moment the first frame
                        // appears.
                        Message obtainMessage = SelfieCameraPresenter.this.handler.obtainMessage(0);
                        SelfieCameraPresenter.this.handler.sendMessageDelayed(obtainMessage, 250);
                        // Set before the replays below so onUpdateResult and onContentReceived
                        // take their show path instead of storing the data again.
                        SelfieCameraPresenter.this.isCameraReady = true;
                        // The update popup is replayed before the core-user content; each pending
                        // value is cleared right after its replay, so it is replayed at most once.
                        if (SelfieCameraPresenter.this.pendingUpdateData != null) {
                            SelfieCameraPresenter.this.onUpdateResult(SelfieCameraPresenter.this.pendingUpdateData);
                            SelfieCameraPresenter.this.pendingUpdateData = null;
                        }
                        if (SelfieCameraPresenter.this.pendingUserContent != null) {
                            SelfieCameraPresenter.this.onContentReceived(SelfieCameraPresenter.this.pendingUserContent);
                            SelfieCameraPresenter.this.pendingUserContent = null;
                        }
                    }
                }
            });
        }
    };
    private TouchGestureListener touchListener = new TouchGestureListener();
    /**
     * Read in the state service's onPreviewStarted; while false, preview start skips the
     * mode-helper notification, the detect setup and the camera-state view update.
     */
    private boolean trackingEnabled = true;
    private boolean suitPanelEnabled = true;
    /**
     * Orientation in degrees used for video rotation, watermark and analytics; latched from
     * deviceOrientation when a recording starts with no file yet, or set directly by
     * setCaptureOrientation.
     */
    private int captureOrientation = 0;
    /**
     * True until the first aspect-ratio callback has been forwarded to the view; later ratio
     * changes reach the view only through changeAspectRatio.
     */
    private boolean isFirstAspectPending = true;
    /**
     * Recording progress set by the VideoRecorder listener and onRecordFinished, reset to INIT by
     * startRecordVideo; startRecordAt reads it to decide whether a press stops the recording.
     */
    private VideoFromStateEnum videoFromState = VideoFromStateEnum.INIT;
    /**
     * Set on the first shown frame and cleared on every preview start; it gates switchCamera and
     * canOpenAlbum and decides whether popups are shown or held.
     */
    private boolean isCameraReady = false;
    private Handler mainHandler;
    /**
     * Built by setVideoMode. onRecordProgress, stopVideoRecord and finishVideoRecord use it
     * without a null check, so they rely on a video start having run first.
     */
    private VideoRecorder videoRecorder;
    /**
     * First movie suit taken by downloadMovieSuits; once set it stays set, so later calls do not
     * pick a first suit again.
     */
    private OxygenSuitBean selectedMovieSuit;
    private VideoRecorder.RecorderListener videoStateListener;
    private RecordConfig videoConfig;
    private boolean isCapturing;
    private UpdateController updateChecker;
    private CoreUserController coreUserController;
    /**
     * Width and height of the last album image measured in onMediaThumbClick; getFrameSize returns
     * it for any path, and it is null before the first measurement.
     */
    private int[] faceRect;
    /**
     * cameraRect and cameraRectF come from setCameraRects; the XunFei paths of startRecordAt and
     * captureFrameBitmap read cameraRect, and watermark sizing reads cameraRectF.
     */
    private RectF cameraRectF;
    private Rect cameraRect;
    /**
     * Popup data that arrived before the first frame; onFirstFrameShown replays and clears both.
     */
    private CoreUserContentBean pendingUserContent;
    private UpdateData pendingUpdateData;
    private VideoRecorder.RecordCallback videoDiscListener;
    /**
     * Set by stopVideoRecord and finishVideoRecord and cleared by resetRecordState; while true
     * isBusy reports busy, and onRecordFinished only processes a file when it is true.
     */
    private boolean isVideoRecording;
    /**
     * Open-screen countdown, non-null only between startCountdown and cancelCountdown.
     */
    private TickCountDownTimer countdownTimer;
    private ISelfieCameraBottomContract.VideoModeEnum videoMode;
    private ARProcessor cameraCore;
    /**
     * Created by createVideoRecordService and installed on the manager as its state listener,
     * which startRecordAt and finishVideoRecord then call.
     */
    private RecordController videoRecordService;
    /**
     * Last orientation from the frame callback, copied into captureOrientation when a recording
     * starts with no file yet.
     */
    private int deviceOrientation = 0;
    /**
     * Cleared on each preview start, set again by PresenterHandler 250 ms after the first frame
     * and directly by setConfirmState; takePhoto does nothing while it is false.
     */
    private boolean canTakePhoto = true;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, and
     * it holds the presenter only weakly.
     */
    private Handler handler = new PresenterHandler(this);
    /**
     * Frame-capture callbacks from the manager: one receives face data for analytics and the mode
     * helper, the other only the bitmap and orientation.
     */
    private FrameCaptureService.FrameCaptureListener frameCallback = new FrameCaptureService.FrameCaptureListener() {
        @Override
        public void onFrameCapturedWithFace(Bitmap bitmap, int orientation, MTFaceData faceData) {
            // Only the view change is posted; the statistics and the hand-off to the mode helper
            // below run on the calling thread, so the helper can get the bitmap before the confirm
            // page appears.
            SelfieCameraPresenter.this.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (SelfieCameraPresenter.this.isViewAttached()) {
                        if (!SelfieSettings.isSelfiePolaroid()) {
                            SelfieCameraPresenter.this.getView().onPreviewHidden();
                            // Outside polaroid mode the captured frame goes to the confirm page.
                            SelfieCameraPresenter.this.getView().showConfirmFragment();
                        }
                    }
                }
            });
            SelfieLogger.logDebug(">>>onOriginalFrameCaptured = " + (System.currentTimeMillis() - sessionStartTime));
            // When the conversion yields null the face statistics keep their previous values, but
            // the frame is still passed to the helper with null face data.
            FaceData data = MBCFaceDetectHelper.convertMTFaceDataToFaceData(faceData, null);
            SelfieAnalytics.getStats().screenOrientation = orientation;
            if (data != null) {
                SelfieAnalytics.getStats().faceCount = data.getFaceCount();
                SelfieAnalytics.getStats().faceCountMode = SelfieAnalytics.genderCountText(data);
                // Age is recorded only for exactly one face; with two or more faces the previous
                // age value stays in the statistics.
                if (data.getFaceCount() == 1) {
                    SelfieAnalytics.getStats().ageDetection = data.getAge(0);
                    Debug.e("SelfieCameraPresenter", "识别到人脸年龄为：" + SelfieAnalytics.getStats().ageDetection);
                }
            }
            // Every greenrobot sticky event is dropped before the new picture is handed over, the
            // same step taken before the album editor opens.
            org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
            BaseModeHelper helper = getCurrentModeHelper();
            // Without a registry the method stops here: the statistics above are already written,
            // but no picture is taken and no takephoto_action event is reported.
            if (helper == null) {
                return;
            }
            helper.takePictureWithFace(bitmap, orientation, data);
            SelfieLogger.logDebug(">>>onOriginalFrameCaptured end = " + (System.currentTimeMillis() - sessionStartTime));
            SelfieAnalytics.reportCameraEvent("takephoto_action");
        }

        @Override
        public void onFrameCaptured(Bitmap bitmap, int orientation) {
            BaseModeHelper helper = getCurrentModeHelper();
            if (helper == null) {
                return;
            }
            SelfieLogger.logDebug(">>>onEffectFrameCaptured = " + (System.currentTimeMillis() - sessionStartTime));
            // The helper takes the picture on the calling thread; afterwards the camera goes back
            // to FREE and the click-defend overlay is hidden on the main thread, ending the BUSY
            // state set in takePhoto.
            helper.takePicture(bitmap, orientation);
            SelfieCameraPresenter.this.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (SelfieCameraPresenter.this.isViewAttached()) {
                        SelfieCameraPresenter.this.resetToFreeState();
                    }
                }
            });
            SelfieLogger.logDebug(">>>onEffectFrameCaptured end = " + (System.currentTimeMillis() - sessionStartTime));
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Builds the processor once with blur, filter control and AR filter enabled, with this
     * presenter as its result listener; getArProcessor returns this same instance, and the preview
     * bridge wraps it too.
     */
    public SelfieCameraPresenter() {
        ARProcessor.ProcessorConfig config = new ARProcessor.ProcessorConfig.ProcessorConfigBuilder().
                withBlurEnabled(true).
                withFilterControlEnabled(true).
                withArFilterEnabled(true).
                build();
        cameraCore = new ARProcessor(this, config, true);
    }

    /**
     * Asks the view to redraw the top menu; getView is used without an attachment check.
     */
    @Override
    public void notifyViewStateChanged() {
        getView().refreshTopMenuAfterVideo();
    }

    /**
     * Registers this presenter as the processor's result listener again; with no processor nothing
     * happens.
     */
    @Override
    public void attachResultListener() {
        if (getArProcessor() != null) {
            getArProcessor().setListener(this);
        }
    }

    /**
     * True only when a view exists and it reports a dialog or panel as showing; with no view the
     * result is false.
     */
    @Override
    public boolean isViewReady() {
        SelfieCameraContract.SelfieCameraView view = getView();
        return view != null && view.isDialogOrPanelShowing();
    }

    /**
     * Measures the chosen album image on a task thread and, back in the callback, rejects images
     * under 90000 pixels with a toast; otherwise it opens the media editor and prepares an image
     * processor. Example: 300 x 300 = 90000 passes, 299 x 300 = 89700 is rejected. A null item, a
     * null size or one with fewer than two entries does nothing, and onFailure does nothing
     * either.
     */
    @Override
    public void onMediaThumbClick(final AlbumMediaItem albumItem, final ImageView textMaskView) {
        if (albumItem != null) {
            TaskManager.getInstance().submit(new SyncTask("TakeModeHelper - handleOriginalFrameCaptured") {
                @Override
                public Object execute() {
                    // The size is kept in the field as well as returned, which is what
                    // getFrameSize later hands out.
                    faceRect = com.renvozo.library.util.bitmap.ImageSizeUtils.getImageSize(albumItem.getImagePath());
                    return faceRect;
                }
            }, new TaskCallback() {
                @Override
                public void onSuccess(Object obj) {
                    int[] size = (int[]) obj;
                    if (size != null && size.length >= 2) {
                        if (size[0] * size[1] < 90000) {
                            ToastUtils.showCenterToast(getView(), R.string.album_edit_photo_pixel_low);
                            return;
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
                        getView().openMediaEditor(albumItem, textMaskView);
                        // The processor is created after the editor opens; its readiness check
                        // then runs on a pool thread and is published as a sticky IndexFlagPair(1,
                        // ready), so a subscriber that registers later still receives it. Without
                        // a processor the flag is false.
                        AlbumDataImpl albumData = new AlbumDataImpl();
                        albumData.setPhotoPath(albumItem.getImagePath());
                        SelfieProcessorManager.getInstance().createProcessor(albumData);
                        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("TakeModeHelper - handleOriginalFrameCaptured") {
                            @Override
                            public void execute() {
                                SelfieProcessorManager manager =
                                        SelfieProcessorManager.getInstance();
                                ImageCacheManager processor = manager.getProcessor();
                                boolean shouldUnlock = processor != null ? processor.isReady() : false;
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new IndexFlagPair(1, shouldUnlock));
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Switches only after the first frame and while the manager reports the camera ready. The
     * saved front-camera setting is the opposite of isCameraAvailable() at call time, not saved in
     * the H5_POST_IMAGE flow, and the same value goes to statistics.
     */
    @Override
    public void switchCamera() {
        if (isCameraReady()) {
            if (getCameraManager() != null) {
                if (getCameraManager().isCameraReady()) {
                    boolean desiredFrontCamera = !isCameraAvailable();
                    if (SelfieFlowHelper.getInstance().getFlowType() != SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
                        SelfieSettings.setFrontOpen(desiredFrontCamera);
                    }
                    getCameraManager().getDelegater().switchCamera();
                    BeautyStatistics.reportCameraSwitch(desiredFrontCamera);
                }
            }
        }
    }

    /**
     * Releases the BUSY camera state and hides the click-defend overlay; used after an
     * effect-frame capture, a cancelled countdown and by resumeCamera.
     */
    private void resetToFreeState() {
        if (!(getCameraManager() == null || getCameraManager().getStateService() == null)) {
            getCameraManager().getStateService().setCameraState(CameraStateService.CameraStateEnum.FREE);
        }
        setLoading(false);
    }

    /**
     * Requires the view to be a SelfieCameraActivity, because it is cast and handed to
     * SelfieLaunchHelper. Both launch callbacks ask an attached view to reload. Then an update
     * check and a core-user content check start; their results come back through onUpdateResult
     * and onContentReceived.
     */
    @Override
    public void handleIntent(Intent intent) {
        SelfieLaunchHelper.setActivity((SelfieCameraActivity) getView());
        SelfieLaunchHelper.launch(intent, new SelfieLaunchHelper.LaunchCallback() {
            @Override
            public void onDataReady() {
                if (SelfieCameraPresenter.this.isViewAttached()) {
                    getView().onReloadRequested();
                }
            }

            @Override
            public void onLocationReady() {
                if (SelfieCameraPresenter.this.isViewAttached()) {
                    getView().onReloadRequested();
                }
            }
        });
        // Both controllers are created once and reused on later intents; releaseCallbacks detaches
        // this presenter from both.
        if (updateChecker == null) {
            updateChecker = new UpdateController();
        }
        updateChecker.setUpdateCallback(this);
        updateChecker.checkUpdate(false);
        if (coreUserController == null) {
            coreUserController = new CoreUserController();
            coreUserController.setContentCallback(this);
        }
        coreUserController.checkCoreUserContent();
    }

    /**
     * Takes the first selfie suit whose isOriginal() is true, applies it with no tip, and posts
     * FlagHolder(true). A null list or one with no such suit leaves everything unchanged.
     */
    @Override
    public void selectOriginalSuit() {
        List<OxygenSuitBean> dataSource = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (dataSource != null) {
            OxygenSuitBean oxygenSuitBean = null;
            for (int i1 = 0; i1 < dataSource.size(); i1++) {
                if (dataSource.get(i1).isOriginal()) {
                    oxygenSuitBean = dataSource.get(i1);
                    break;
                }
            }
            if (oxygenSuitBean != null) {
                applySuit(oxygenSuitBean, true, false);
                org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(oxygenSuitBean.isOriginal()));
            }
        }
    }

    /**
     * The listener is cleared before the field is nulled so no later tick or finish reaches the
     * view; a second call finds null and does nothing.
     */
    @Override
    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.setListener(null);
            countdownTimer = null;
        }
    }

    @Override
    public ARProcessor getArProcessor() {
        return cameraCore;
    }

    private boolean isCameraReady() {
        return isCameraReady;
    }

    /**
     * Returns the delegater's isCameraOpened(), or true when there is no manager or delegater. The
     * flash cycle in toggleFlashMode, the detect intervals and switchCamera's saved setting all
     * choose their branch by this value.
     */
    private boolean isCameraAvailable() {
        if (getCameraManager() == null || getCameraManager().getDelegater() == null) {
            return true;
        }
        return getCameraManager().getDelegater().isCameraOpened();
    }

    /**
     * Center crop for the open-screen ad bitmap, delegated to BitmapCropper.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        return BitmapCropper.cropCenter(bitmap, width, height);
    }

    /**
     * Builds the watermark for a recording: its size comes from cameraRectF and the camera frame
     * size, and it is drawn for captureOrientation. A null size gives no watermark.
     */
    private Bitmap captureFrameBitmap(MTCamera.Size size) {
        if (size != null) {
            int[] wmSize = WatermarkBitmaps.computeWatermarkSize(cameraRectF, size.width, size.height);
            // In the XunFei flow both sizes are scaled by the fit rectangle's fractional width and
            // height. Example: fractions 1.0 and 0.5625 turn 1080 x 1920 into 1080 x 1080. With
            // null info the rectangle is all zeros, so both sizes become 0.
            if (SelfieLaunchHelper.isFromXunFei()) {
                XunFeiInfo info = SelfieLaunchHelper.xunFeiInfo;
                RectF rectF = computeFitRect(com.renvozo.library.util.device.DeviceUtil.getScreenWidth(), info != null ? info.width : 0, info != null ? info.height : 0, cameraRect.width(), cameraRect.height());
                wmSize[0] = (int) (((float) wmSize[0]) * rectF.width());
                wmSize[1] = (int) (((float) wmSize[1]) * rectF.height());
            }
            return WatermarkBitmaps.createWatermarkBitmap(wmSize[0], wmSize[1], captureOrientation);
        }
        return null;
    }

    /**
     * Returns, as fractions of the destination, a centered rectangle as wide as the screen and as
     * tall as the source aspect gives at that width, each clamped to the destination. Example:
     * screen 1080, source 1 x 1, destination 1080 x 1920: height 1080, left 0, top 420, giving (0,
     * 0.21875, 1, 0.78125). Any non-positive source or destination dimension returns an all-zero
     * RectF.
     */
    private RectF computeFitRect(int screenWidth, int srcWidth, int srcHeigth, int dstWidth, int dstHeight) {
        RectF rectF = new RectF();
        if (srcWidth > 0 && srcHeigth > 0 && dstWidth > 0 && dstHeight > 0) {
            // srcHeigth * screenWidth / srcWidth, truncated to int; this value is the vertical
            // extent of the rectangle. Example: 960 * 1080 / 720 = 1440.
            int scaleWidth = (int) (srcHeigth * screenWidth * 1.0f / srcWidth);
            if (screenWidth > dstWidth) {
                screenWidth = dstWidth;
            }
            if (scaleWidth > dstHeight) {
                scaleWidth = dstHeight;
            }
            // Halving the leftover space centers the rectangle; with nothing left over, left and
            // top are 0.
            float left = ((float) (dstWidth - screenWidth)) / 2.0f;
            float top = ((float) (dstHeight - scaleWidth)) / 2.0f;
            rectF.set(left / ((float) dstWidth), top / ((float) dstHeight), (((float) screenWidth) + left) / ((float) dstWidth), (((float) scaleWidth) + top) / ((float) dstHeight));
        }
        return rectF;
    }

    /**
     * A non-null suit is always stored as the selfie selection; the mode helper, atmosphere,
     * makeup, view and saved id change only when the current helper is a TakeModeHelper. A tip
     * appears only for a non-original suit with showToast set, and animate goes to TipAnimator.
     * The registry must exist, since it is used unchecked.
     */
    private void applySuit(OxygenSuitBean suit, boolean animate, boolean showToast) {
        if (suit != null) {
            OxygenSuitModelProxy.getInstance().setSelectBean(suit, OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
            BaseModeHelper helper = getModeRegistry().getCurrentHelper();
            if (helper instanceof TakeModeHelper) {
                TakeModeHelper helper1 = (TakeModeHelper) helper;
                helper1.setOxygenSuit(suit);
                AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(suit, AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
                MakeupModel.getInstance().onUserChangeOxygenSuit(suit);
                showSuit(suit);
                OxygenSuitSpHelper.saveSuitIdFromBean(suit, true);
                if (!suit.isOriginal() && showToast) {
                    TipAnimator.show(suit.getItemName(), com.renvozo.library.util.res.ResourceUtils.getString(R.string.selfie_tip_suit), animate);
                }
            }
        }
    }

    /**
     * Fills capture statistics from the state service before a photo or after a video: mode label,
     * ratio label, delay status, front camera and flash status. inputMode 0 leaves the mode label
     * unchanged. Only the three listed ratios and delay levels 0, 3 and 6 are mapped; other values
     * keep the previous entries.
     */
    private void applyPhotoParams(CameraStateService stateService, int inputMode) {
        if (stateService != null) {
            if (inputMode != 0) {
                SelfieAnalytics.getStats().captureMode = SelfieLabels.getTakePictureLabel(inputMode);
            }
            if (stateService.getAspectRatio() == CameraDelegater.AspectRatioEnum.RATIO_1_1) {
                SelfieAnalytics.getStats().captureRatio = "1:1";
            } else if (stateService.getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                SelfieAnalytics.getStats().captureRatio = "16:9";
            } else if (stateService.getAspectRatio() == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
                SelfieAnalytics.getStats().captureRatio = "4:3";
            }
            if (stateService.getDelayLevel() == 0) {
                SelfieAnalytics.getStats().delayCloseStatus = "";
            } else if (stateService.getDelayLevel() == 3) {
                SelfieAnalytics.getStats().delayCloseStatus = "";
            } else if (stateService.getDelayLevel() == 6) {
                SelfieAnalytics.getStats().delayCloseStatus = "";
            }
            // Front-camera and flash fields are written only when a manager and delegater exist;
            // frontCamera takes the isCameraAvailable() value.
            if (!(getCameraManager() == null || (getCameraManager().getDelegater() == null))) {
                SelfieAnalytics.getStats().frontCamera = isCameraAvailable();
                CameraDelegater.FlashModeEnum flashModeEnum = stateService.getFlashMode();
                if (flashModeEnum == CameraDelegater.FlashModeEnum.TORCH || flashModeEnum == CameraDelegater.FlashModeEnum.ON) {
                    SelfieAnalytics.getStats().flashStatus = "";
                } else {
                    SelfieAnalytics.getStats().flashStatus = "";
                }
                // Runs last, so with frontCamera true and isMovieSuitSupported() false this
                // assignment is the one that remains.
                if (SelfieAnalytics.getStats().frontCamera && !isMovieSuitSupported()) {
                    SelfieAnalytics.getStats().flashStatus = "";
                }
            }
        }
    }

    /**
     * The fractional crop goes only to a MediaCodecVideoRecorder; other recorders and a null
     * service are left unchanged.
     */
    private void applyVideoRect(RecordController recordService, @NonNull RectF rectF) {
        if (recordService != null) {
            com.renvozo.library.camera.component.videorecorder.MTVideoRecorder recorder = recordService.getRecorder();
            if (recorder instanceof com.renvozo.library.camera.component.videorecorder.MediaCodecVideoRecorder) {
                ((com.renvozo.library.camera.component.videorecorder.MediaCodecVideoRecorder) recorder).setVideoRect(rectF.left, rectF.top, rectF.right, rectF.bottom);
            }
        }
    }

    /**
     * Builds a new VideoRecorder, config and listeners for the mode and releases the previous
     * recorder. It returns early, keeping the current recorder, only when a recorder exists, the
     * mode is unchanged, the mode is SHORT_VIDEO_SEPARATE and the recorder is not enabled; every
     * other case rebuilds. Requires a camera manager, which is used unchecked.
     */
    private void setVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoMode) {
        if (!(this.videoRecorder == null || videoMode != this.videoMode || videoMode != ISelfieCameraBottomContract.VideoModeEnum.SHORT_VIDEO_SEPARATE || this.videoRecorder.isEnabled())) {
            return;
        }
        this.videoMode = videoMode;
        this.videoConfig = new RecordConfig(this.videoMode.getMaxDuration(), this.videoMode.getMinDuration());
        // Reaching the maximum sets REACH_MIN_LIMIT and refreshes the top menu; reaching the
        // minimum sets COMPELET_RECORD, after which the next press in startRecordAt stops
        // recording instead of starting a segment.
        this.videoStateListener = new VideoRecorder.RecorderListener() {
            @Override
            public void onMaxDuration() {
                SelfieCameraPresenter.this.setVideoFromState(VideoFromStateEnum.REACH_MIN_LIMIT);
                if (SelfieCameraPresenter.this.isViewAttached()) {
                    getView().refreshTopMenuAfterVideo();
                }
            }

            @Override
            public void onMinDuration() {
                if (SelfieCameraPresenter.this.videoFromState != VideoFromStateEnum.COMPELET_RECORD) {
                    SelfieCameraPresenter.this.setVideoFromState(VideoFromStateEnum.COMPELET_RECORD);
                }
            }
        };
        this.videoDiscListener = new VideoRecorder.RecordCallback() {
            @Override
            public void onDiscUpdated(VideoDisc videoDisc, boolean refresh) {
                if (SelfieCameraPresenter.this.isViewAttached()) {
                    getView().updateVideoDisc(videoDisc, refresh);
                }
            }
        };
        // XunFei recordings keep their directory. Otherwise the temp directory is emptied for
        // every mode but SHORT_VIDEO_SEPARATE, and for that mode only when no recorder existed
        // yet, so files already there stay while a separate recording continues.
        if (SelfieLaunchHelper.isFromXunFei()) {
            this.videoConfig.path = StoragePaths.getXunfeiDirectory();
        } else {
            this.videoConfig.path = StoragePaths.getTempDirectory();
            File cacheDir;
            if (this.videoMode != ISelfieCameraBottomContract.VideoModeEnum.SHORT_VIDEO_SEPARATE) {
                cacheDir = new File(this.videoConfig.path);
                com.renvozo.library.util.file.FileUtils.deleteDirectory(cacheDir, false);
            } else if (this.videoRecorder == null) {
                cacheDir = new File(this.videoConfig.path);
                com.renvozo.library.util.file.FileUtils.deleteDirectory(cacheDir, false);
            }
        }
        // The save path reaches the record service before the recorder is built, so both use the
        // same directory.
        if (getCameraManager().getStateListener() != null) {
            getCameraManager().getStateListener().setVideoSavePath(this.videoConfig);
        }
        if (this.videoRecorder != null) {
            this.videoRecorder.release();
        }
        this.videoRecorder = new VideoRecorder(this.videoConfig, this.videoStateListener, this.videoDiscListener);
        this.videoRecorder.setPath(this.videoConfig.path);
    }

    private void setVideoFromState(VideoFromStateEnum videoFromState) {
        this.videoFromState = videoFromState;
    }

    /**
     * Lazily creates a main-looper Handler; posted tasks run in order on the main thread, which is
     * why each posted body checks isViewAttached again.
     */
    private void postToMain(Runnable task) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        this.mainHandler.post(task);
    }

    /**
     * Wraps cameraCore in a CameraPreviewBridge and installs its controller as the preview
     * component; a null manager is ignored.
     */
    private void bindCameraPreview(CameraManager cameraManager) {
        if (cameraManager != null) {
            cameraManager.setPreviewComponent(new CameraPreviewBridge(this.cameraCore, new CameraPreviewBridge.PreviewListener() {
                @Override
                public void onPreviewReady() {
                    SelfieCameraPresenter.this.notifyFaceFound();
                    BaseModeHelper helper = SelfieCameraPresenter.this.getCurrentModeHelper();
                    if (helper instanceof TakeModeHelper) {
                        helper.onStateChanged(SelfieCameraPresenter.this.isCameraAvailable());
                    }
                }

                @Override
                public void onFaceRectChanged(final Rect faceRect, final RectF cropRect) {
                    SelfieCameraPresenter.this.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (SelfieCameraPresenter.this.isViewAttached()) {
                                getView().updateFocusRect(faceRect, cropRect);
                            }
                        }
                    });
                }

                @Override
                public void runOnUi(Runnable runnable) {
                    if (!(SelfieCameraPresenter.this.getCameraManager() == null || SelfieCameraPresenter.this.getCameraManager().getListenerService() == null)) {
                        SelfieCameraPresenter.this.getCameraManager().getListenerService().runOnPreviewThread(runnable);
                    }
                }

                @Override
                public void onPreviewStopped() {
                    // Stopping the preview disables the menu on the main thread.
                    SelfieCameraPresenter.this.notifyFaceLost();
                }
            }).getCameraController());
        }
    }

    /**
     * Pauses the recorder, tells the view video mode ended and sets isVideoRecording, so isBusy
     * stays true until resetRecordState and onRecordFinished processes the file. Nothing happens
     * without an attached view.
     */
    private void stopVideoRecord(boolean bulkReset) {
        if (isViewAttached()) {
            this.videoRecorder.pauseRecording();
            getView().onVideoModeExited(this.videoMode, bulkReset);
            this.isVideoRecording = true;
        }
    }

    @Override
    public boolean isRealtimeMode() {
        return false;
    }

    /**
     * Forwards the flag to the ratio service's updateDetectInterval; with no manager or ratio
     * service it has no effect.
     */
    private void setFlashEnabled(boolean enabled) {
        if (getCameraManager() != null && getCameraManager().getRatioService() != null) {
            getCameraManager().getRatioService().updateDetectInterval(enabled);
        }
    }

    /**
     * Frame callback that keeps each device orientation for the next recording and passes it to
     * the view.
     */
    private FrameCallback createZoomListener() {
        return new FrameCallback() {
            @Override
            public void bindObserverManager(ObserverManager manager) {
            }

            @Override
            public void onDeviceOrientationChanged(int orientation) {
                SelfieCameraPresenter.this.deviceOrientation = orientation;
                SelfieCameraPresenter.this.getView().onOrientationChanged(orientation);
            }

            @Override
            public void onDisplayOrientationChanged(int displayOrientation) {
            }
        };
    }

    /**
     * Starts the actual capture after takePhoto or a finished countdown, stamping sessionStartTime
     * for the capture logs. Polaroid mode resets the panels and signals the take; otherwise the
     * flash is switched off first and the preview shown. A TakeModeHelper then gets an effect
     * report.
     */
    private void startTakePhoto() {
        if (isViewAttached()) {
            sessionStartTime = System.currentTimeMillis();
            getCameraManager().getListenerService().configureInput(true, true, false, true);
            if (SelfieSettings.isSelfiePolaroid()) {
                getView().resetPanels();
                getView().onTakeStarted();
            } else {
                syncFlashMode();
                getView().onPreviewShown();
            }
            BaseModeHelper helper = getCurrentModeHelper();
            if (helper instanceof TakeModeHelper) {
                SelfieAnalytics.reportTakePhoto("takephoto_effect_value", (TakeModeHelper) helper);
            }
        }
    }

    /**
     * From any mode other than OFF, toggleFlashMode goes to OFF, so this turns the flash off; it
     * stays on when flash is unavailable or the delegater refuses.
     */
    private void syncFlashMode() {
        if (getCameraManager().getStateService().getFlashMode() != CameraDelegater.FlashModeEnum.OFF) {
            toggleFlashMode();
        }
    }

    /**
     * Walks the selfie list circularly from currentSuit, one step per try in the chosen direction,
     * and returns the first downloaded suit whose id is none of movie_kit, 0 and separator.
     * Returns null for an empty list, an absent currentSuit or when no entry qualifies. The last
     * of size tries lands on currentSuit itself, so it can be returned.
     */
    public OxygenSuitBean findAdjacentSuit(OxygenSuitBean currentSuit, boolean forward) {
        List<OxygenSuitBean> beans = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (beans == null || beans.size() == 0) {
            return null;
        }
        int index = beans.indexOf(currentSuit);
        if (index == -1) {
            return null;
        }
        if (forward) {
            index++;
        } else {
            index--;
        }
        // Java remainder keeps the sign, so -1 % 5 is -1 and the check below turns it into the
        // last index 4; forward from index 4 in a list of 5 gives 5 % 5 = 0.
        index %= beans.size();
        if (index < 0) {
            index = beans.size() - 1;
        }
        int checked = 0;
        while (true) {
            OxygenSuitBean targetBean = beans.get(index);
            if (!"movie_kit".equals(targetBean.getId()) && !"0".equals(targetBean.getId()) && !"separator".equals(targetBean.getId()) && targetBean.isDownloaded()) {
                return targetBean;
            }
            // every entry has been checked once without a usable suit
            if (++checked >= beans.size()) {
                return null;
            }
            if (forward) {
                index++;
            } else {
                index--;
            }
            index %= beans.size();
            if (index < 0) {
                index = beans.size() - 1;
            }
        }
    }

    /**
     * Starts a recording segment at the touch point, or stops when the state is already
     * COMPELET_RECORD. Nothing happens without an attached view or a recorder. The view hears that
     * video mode began before the camera-ready check, so with a camera not ready the mode is
     * entered but nothing records.
     */
    public void startRecordAt(float x, float y) {
        if (isViewAttached()) {
            SelfieCameraContract.SelfieCameraView view = getView();
            if (this.videoRecorder != null) {
                if (this.videoFromState == VideoFromStateEnum.COMPELET_RECORD) {
                    stopVideoRecord(false);
                    return;
                }
                view.onVideoModeEntered(this.videoMode);
                CameraManager cameraManager = getCameraManager();
                if (cameraManager != null && cameraManager.isCameraReady()) {
                    // Orientation is latched only while no file exists, so later segments keep the
                    // first segment's orientation.
                    if (!isVideoCapturing()) {
                        captureOrientation = deviceOrientation;
                    }
                    // The name is temp_ plus the current milliseconds; the same name goes to the
                    // recorder path and to startRecord.
                    String videoName = "temp_" + System.currentTimeMillis() + "";
                    String videoSavePath = this.videoRecorder.getConfig().path + File.separator + videoName;
                    this.videoRecorder.startRecording(videoSavePath);
                    RecordController recordService = cameraManager.getStateListener();
                    // The XunFei crop reads cameraRect, so setCameraRects must have run before
                    // this path.
                    if (SelfieLaunchHelper.isFromXunFei()) {
                        XunFeiInfo info = SelfieLaunchHelper.xunFeiInfo;
                        applyVideoRect(recordService, computeFitRect(com.renvozo.library.util.device.DeviceUtil.getScreenWidth(), info != null ? info.width : 0, info != null ? info.height : 0, cameraRect.width(), cameraRect.height()));
                    }
                    Bitmap wmBitmap = null;
                    if (AppSettings.getAutoAddWatermark()) {
                        wmBitmap = captureFrameBitmap(cameraManager.getListenerService().getCameraDevice());
                    }
                    // Rotation code for startRecord: 0 gives 2, 90 gives 3, 180 gives 1, 270 gives
                    // 0; any other orientation keeps the default 2.
                    int rotation = 2;
                    switch (captureOrientation) {
                        case 0:
                            rotation = 2;
                            break;
                        case 90:
                            rotation = 3;
                            break;
                        case 180:
                            rotation = 1;
                            break;
                        case 270:
                            rotation = 0;
                            break;
                    }
                    // Audio is enabled only when RECORD_AUDIO is granted, 0 being
                    // PackageManager.PERMISSION_GRANTED; the recording starts either way.
                    recordService.setAudioEnabled(ContextCompat.checkSelfPermission(OxygenApplication.getApplication(), "android.permission.RECORD_AUDIO") == 0);
                    recordService.startRecord(videoName, this.videoRecorder.getConfig().getMaxDuration(), getCameraManager().getListenerService().getRenderers(), x, y, wmBitmap, rotation);
                }
            }
        }
    }

    /**
     * Acts only when isCameraAvailable() is false; any non-zero direction passes true to
     * setFlashEnabled, zero passes false.
     */
    @Override
    public void onFlashChanged(int direction) {
        if (!isCameraAvailable()) {
            setFlashEnabled(direction != 0);
        }
    }

    /**
     * Loads the configured open-screen ad, crops its center to width by height and hands it to the
     * callback; the drawable variant is ignored and a null callback drops the bitmap.
     */
    @Override
    public void loadBitmapAsync(final int width, final int height, final SelfieCameraContract.BitmapCallback callback) {
        ImageLoader.getInstance().loadBitmap(getView().getActivityContext(), OpenScreenConfig.adImageRes, new ImageLoader.ResourceCallback() {
            @Override
            public void onDrawableReady(Drawable drawable) {
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (callback != null) {
                    callback.showAdBitmap(SelfieCameraPresenter.this.cropBitmap(bitmap, width, height));
                }
            }
        });
    }

    /**
     * Replaces the field with a new started timer; when it finishes the view skips the splash and
     * the timer is cleared. Per-second ticks do nothing.
     */
    @Override
    public void startCountdown(long countDownInterval, long interval) {
        this.countdownTimer = new TickCountDownTimer(countDownInterval, interval);
        this.countdownTimer.setListener(new TickCountDownTimer.CountDownCallback() {
            @Override
            public void onFinished() {
                getView().onSplashSkipped();
                cancelCountdown();
            }

            @Override
            public void onSecondTick(int pastSeconds) {
            }
        });
        this.countdownTimer.start();
    }

    /**
     * A null bean is ignored. Before the first frame the bean is held for replay; after it, the
     * dialog opens only when the view is resumed and no dialog, panel, praise dialog, greeting
     * card or splash is showing, and otherwise the content is dropped.
     */
    @Override
    public void onContentReceived(final CoreUserContentBean contentBean) {
        if (contentBean != null) {
            if (!this.isCameraReady) {
                this.pendingUserContent = contentBean;
            } else if (isViewAttached() && getView().isResumed() && !getView().isDialogOrPanelShowing() && !getView().isPraiseDialogShowing() && !getView().isGreetingCardShowing() && !getView().isSplashShowing()) {
                // Confirming saves JOINED, hands the content to the view and reports the yes tap.
                Runnable confirmRunnable = new Runnable() {
                    @Override
                    public void run() {
                        CoreUserController.saveOperatingState(CoreUserController.UserOperatingStateEnum.JOINED);
                        getView().onCoreUserContentReceived(contentBean);
                        PushStatistics.reportCoreUserPopupYes(contentBean.getPushId());
                    }
                };
                // Each cancel moves the saved state one step, NONE to CANCEL_ONCE to CANCEL_TWICE;
                // from CANCEL_TWICE or any other value a cancel changes nothing.
                getView().showCoreUserDialog(contentBean, confirmRunnable, new Runnable() {
                    @Override
                    public void run() {
                        String operatingState = CoreUserController.getOperatingState();
                        if (operatingState.equals(CoreUserController.UserOperatingStateEnum.NONE.getDescription())) {
                            CoreUserController.saveOperatingState(CoreUserController.UserOperatingStateEnum.CANCEL_ONCE);
                        } else if (operatingState.equals(CoreUserController.UserOperatingStateEnum.CANCEL_ONCE.getDescription())) {
                            CoreUserController.saveOperatingState(CoreUserController.UserOperatingStateEnum.CANCEL_TWICE);
                        }
                    }
                });
                PushStatistics.reportCoreUserPopupShow(contentBean.getPushId());
            }
        }
    }

    /**
     * Shows the upgrade dialog only for a non-null update newer than the installed package, with
     * content and url present, while the view is resumed and nothing else is showing. Failing any
     * of these returns without keeping the data.
     */
    @Override
    public void onUpdateResult(final UpdateData updateData) {
        if (updateData != null && isViewAttached() && PackageVersionUtils.isVersionNewer(updateData.version) && getView().isResumed() && !getView().isDialogOrPanelShowing() && !getView().isPraiseDialogShowing() && !getView().isGreetingCardShowing() && !getView().isSplashShowing() && !TextUtils.isEmpty(updateData.getContent()) && !TextUtils.isEmpty(updateData.url)) {
            boolean isNewVersion = UpdateController.isNewVersion(updateData.version);
            // The condition parses as (not new and forced) ? dismiss interval not passed : not
            // new. A new version continues; a forced one that is not new continues only once the
            // interval has passed; any other one returns.
            if (!isNewVersion && updateData.isForceUpdate() ? !UpdateController.isDismissIntervalPassed() : !isNewVersion) {
                return;
            }
            Runnable confirmRunnable = new Runnable() {
                @Override
                public void run() {
                    UpdateDialogs.startUpdateFor(getView(), updateData);
                    PushStatistics.reportUpdatePopupYes("", String.valueOf(updateData.id));
                }
            };
            Runnable cancellRunnable = new Runnable() {
                @Override
                public void run() {
                    UpdateController.saveDismissTimestamp();
                }
            };
            // The hold comes after every filter, so only an update that would be shown is stored;
            // onFirstFrameShown replays it and the filters run again.
            if (!this.isCameraReady) {
                this.pendingUpdateData = updateData;
                return;
            }
            getView().showUpgradeDialog(updateData.getContent(), confirmRunnable, cancellRunnable);
            // The version name is saved only after the dialog is actually shown.
            UpdateController.saveUpdateVersionName(updateData.version);
            PushStatistics.reportUpdatePopupShow("", String.valueOf(updateData.id));
        }
    }

    /**
     * Installs display, preview, frame-capture, touch, state, frame, ratio and video-record
     * services on the manager, then builds the mode registry last and registers the presenter on
     * all of its helpers. A null manager still reaches the superclass, but nothing else is wired.
     */
    @Override
    public void setCameraManager(CameraManager manager) {
        super.setCameraManager(manager);
        if (manager != null) {
            manager.setDisplayProcessor(this.cameraCallback);
            bindCameraPreview(manager);
            manager.setFrameCaptureListener(frameCallback);
            manager.addListener(this.touchListener);
            manager.setStateService(createCameraStateService());
            getCameraManager().setFrameCallback(createZoomListener());
            manager.setRatioService(createFaceService());
            // isVideoSupported() returns true here, so the record service is always installed.
            if (isVideoSupported()) {
                manager.setStateListener(createVideoRecordService());
            }
            this.modeHelper = new ModeHelperRegistry(manager);
            this.modeHelper.setCallbackOnAll(this);
        }
    }

    /**
     * Initial aspect ratio is 4:3 in the H5_POST_IMAGE flow, 1:1 for XunFei, otherwise the saved
     * ratio. The service starts with flash OFF and disabled. Touch capture and delay come from
     * settings, except in H5_POST_IMAGE where touch capture is off and the delay stays 0.
     */
    private CameraStateService createCameraStateService() {
        int countDownTime = 0;
        CameraStateService stateService = new CameraStateService(SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE ? CameraDelegater.AspectRatioEnum.RATIO_4_3 :
                SelfieLaunchHelper.isFromXunFei() ?
                        CameraDelegater.AspectRatioEnum.RATIO_1_1 :
                        CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio())) {
            @Override
            public void onPreviewStarted() {
                super.onPreviewStarted();
                if (SelfieCameraPresenter.this.trackingEnabled) {
                    BaseModeHelper modeHelper = SelfieCameraPresenter.this.getCurrentModeHelper();
                    if (modeHelper != null) {
                        final boolean focusingFront = SelfieCameraPresenter.this.isCameraAvailable();
                        if (SelfieCameraPresenter.this.getCameraManager() != null) {
                            boolean z;
                            modeHelper.onStateChanged(focusingFront);
                            if (SelfieCameraPresenter.this.getCameraManager().getDelegater() != null) {
                                SelfieCameraPresenter.this.getCameraManager().getDelegater().setCameraMode(0);
                            }
                            // z is true only when camera support has not been checked yet, support
                            // is reported and isCameraAvailable() is false. It goes to
                            // setFlashEnabled and, when true, onFaceStateChanged gets false, the
                            // skeleton alpha (0 without a bean) and the guide-shown flag.
                            if (CameraCapability.isSupportChecked() || !CameraCapability.isSupported() || focusingFront) {
                                z = false;
                            } else {
                                z = true;
                            }
                            SelfieCameraPresenter.this.setFlashEnabled(z);
                            if (z) {
                                int alpha = 0;
                                if (modeHelper instanceof TakeModeHelper) {
                                    SkeletonBean bean = ((TakeModeHelper) modeHelper).getSkeletonBean();
                                    if (bean != null) {
                                        alpha = bean.getAlpha();
                                    }
                                }
                                if (SelfieCameraPresenter.this.getCameraManager().getRatioService() != null) {
                                    SelfieCameraPresenter.this.getCameraManager().getRatioService().onFaceStateChanged(false, alpha, SelfieSkeletonStorage.isUserGuideDisplayed());
                                }
                            }
                        }
                        // The view receives the inverse of the isCameraAvailable() value, posted
                        // to the main thread.
                        SelfieCameraPresenter.this.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (SelfieCameraPresenter.this.isViewAttached()) {
                                    SelfieCameraPresenter.this.getView().onCameraStateChanged(!focusingFront);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCameraStartPreview(@NonNull MTCamera.CameraInfo cameraInfo) {
                super.onCameraStartPreview(cameraInfo);
                SelfieCameraPresenter.this.canTakePhoto = false;
                SelfieCameraPresenter.this.isCameraReady = false;
            }

            @Override
            public void onAspectRatioChanged(final MTCamera.AspectRatio viewRatio) {
                super.onAspectRatioChanged(viewRatio);
                SelfieCameraPresenter.this.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (SelfieCameraPresenter.this.isViewAttached()) {
                            SelfieCameraPresenter.this.getView().refreshTopState();
                            if (SelfieCameraPresenter.this.isFirstAspectPending) {
                                SelfieCameraPresenter.this.isFirstAspectPending = false;
                                SelfieCameraPresenter.this.getView().onAspectRatioChanged(CameraDelegater.AspectRatioEnum.getAspectRatio(viewRatio));
                            }
                        }
                    }
                });
            }

            @Override
            public void onSwitchCamera() {
                if (SelfieCameraPresenter.this.isViewAttached() && SelfieCameraPresenter.this.getCameraManager() != null) {
                    final boolean isFrontCamera = SelfieCameraPresenter.this.isCameraAvailable();
                    FaceDetectorHelper faceService = SelfieCameraPresenter.this.getCameraManager().getFaceDetectService();
                    if (faceService != null) {
                        faceService.updateDetectInterval(isFrontCamera);
                    }
                    SelfieCameraPresenter.this.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (SelfieCameraPresenter.this.isViewAttached()) {
                                SelfieCameraPresenter.this.getView().refreshTopState();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPreviewStopping() {
                super.onPreviewStopping();
            }

            @Override
            public void onPreviewStopped() {
                super.onPreviewStopped();
            }
        };
        stateService.setFlashMode(CameraDelegater.FlashModeEnum.OFF);
        stateService.setEnabled(false);
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            stateService.setTouchTakeEnabled(false);
        } else {
            stateService.setTouchTakeEnabled(SelfieSettings.isCaptureByTouch());
            // Only delays 3 and 6 are kept; any other setting leaves countDownTime at 0, which
            // takePhoto treats as capture without countdown.
            int cameraCaptureDelay = SelfieSettings.getCameraCaptureDelay();
            if (cameraCaptureDelay != 3) {
                if (cameraCaptureDelay == 6) {
                    countDownTime = 6;
                }
            } else {
                countDownTime = 3;
            }
        }
        stateService.setDelayLevel(countDownTime);
        return stateService;
    }

    /**
     * Tracking results go to a TakeModeHelper as landmarks, to the processor as body data and to
     * the view as skeleton points on the main thread. The initial detect-interval flag is true
     * only when a delegater exists and isCameraAvailable() is false.
     */
    private CameraEventDispatcher createFaceService() {
        CameraEventDispatcher dispatcher = new CameraEventDispatcher(new CameraEventDispatcher.TrackingCallback() {
            @Override
            public void onTrackingResult(final int width, final int height, final float[] skeleton, float[] face, int[] facesPoints, float[] facesData) {
                BaseModeHelper helper = SelfieCameraPresenter.this.getCurrentModeHelper();
                if (helper instanceof TakeModeHelper) {
                    ((TakeModeHelper) helper).updateFaceLandmarks(width, height, skeleton, face, facesPoints, facesData);
                }
                if (SelfieCameraPresenter.this.getArProcessor() != null) {
                    SelfieCameraPresenter.this.getArProcessor().setBodyData(0, skeleton, face, height);
                }
                SelfieCameraPresenter.this.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (SelfieCameraPresenter.this.isViewAttached()) {
                            getView().onFacePointsUpdated(skeleton);
                        }
                    }
                });
            }
        });
        boolean z = getCameraManager() != null && getCameraManager().getDelegater() != null && !isCameraAvailable();
        dispatcher.updateDetectInterval(z);
        return dispatcher;
    }

    /**
     * Config values 15.0f and 1.0f follow the same max-then-min order as the RecordConfig built in
     * setVideoMode; files go to the XunFei or temp directory. The callback below drives what
     * happens when a recording starts, fails, pauses or ends.
     */
    private RecordController createVideoRecordService() {
        RecordConfig config = new RecordConfig(15.0f, 1.0f);
        config.path = SelfieLaunchHelper.isFromXunFei() ? StoragePaths.getXunfeiDirectory() : StoragePaths.getTempDirectory();
        this.videoRecordService = new RecordController(config, new RecordController.RecordCallback() {
            @Override
            public void onRecordStarted() {
                Debug.e("SelfieCameraPresenter", "onStartRecord");
                BaseModeHelper helper = getCurrentModeHelper();
                if (helper instanceof TakeModeHelper) {
                    ((TakeModeHelper) helper).setFaceTrackingEnabled(true);
                }
            }

            @Override
            public void onRecordProgress(long duration) {
                // Progress is passed to videoRecorder, which setVideoMode must have built before
                // recording started.
                SelfieCameraPresenter.this.videoRecorder.updateDuration(duration);
            }

            // Storage full shows a toast; state is reset and video mode exited; an
            // audio-permission denial falls back to takePhoto(1). The reset runs first so isBusy
            // and the FREE camera state no longer block that photo.
            @Override
            public void onRecordError(String error) {
                Debug.e("SelfieCameraPresenter", "onRecordFail");
                if ("STORAGE_FULL".equals(error)) {
                    ToastUtils.showToast(getView(), R.string.video_sd_no_enough);
                }
                resetRecordState();
                if (SelfieCameraPresenter.this.isViewAttached()) {
                    getView().onVideoModeExited(SelfieCameraPresenter.this.videoMode, false);
                }
                if ("AUDIO_PERMISSION_DENIED".equals(error)) {
                    takePhoto(1);
                }
            }

            // A completed recording sets COMPELET_RECORD and calls stopVideoRecord(true), which
            // sets isVideoRecording; without that flag nothing below runs.
            @Override
            public void onRecordFinished(String videoPath, boolean completed) {
                if (SelfieCameraPresenter.this.isViewAttached()) {
                    if (completed) {
                        SelfieCameraPresenter.this.setVideoFromState(VideoFromStateEnum.COMPELET_RECORD);
                        stopVideoRecord(true);
                    }
                    if (SelfieCameraPresenter.this.isVideoRecording) {
                        long duration = SelfieCameraPresenter.this.videoRecorder.getDisc().getDuration();
                        // Too short for a video: a duration of 800 is reset and taken as a photo
                        // with takePhoto(1), while 1500 goes on to statistics and result delivery.
                        // The reset before takePhoto lets isBusy pass.
                        if (duration < 1000) {
                            resetRecordState();
                            if (SelfieCameraPresenter.this.isViewAttached()) {
                                getView().onVideoModeExited(SelfieCameraPresenter.this.videoMode, false);
                            }
                            takePhoto(1);
                            return;
                        }
                        // Mode 0 leaves captureMode unchanged; the delay status that
                        // applyPhotoParams wrote is then cleared to null for a video.
                        applyPhotoParams(getCameraManager().getStateService(), 0);
                        SelfieAnalytics.getStats().delayCloseStatus = null;
                        SelfieAnalytics.getStats().videoDuration = SelfieAnalytics.formatDurationRange(duration);
                        SelfieAnalytics.getStats().screenOrientation = captureOrientation;
                        BaseModeHelper helper = getCurrentModeHelper();
                        if (helper instanceof TakeModeHelper) {
                            TakeModeHelper takeHelper = (TakeModeHelper) helper;
                            FaceData data = takeHelper.getFaceData();
                            if (data != null) {
                                SelfieAnalytics.getStats().faceCount = data.getFaceCount();
                                SelfieAnalytics.getStats().faceCountMode = SelfieAnalytics.genderCountText(data);
                            }
                            takeHelper.setFaceTrackingEnabled(false);
                            SelfieAnalytics.reportTakePhoto("takevideo_effect_value", takeHelper);
                        }
                        if (TextUtils.isEmpty(SelfieAnalytics.getStats().captureMode)) {
                            SelfieAnalytics.getStats().captureMode = "";
                        }
                        SelfieAnalytics.reportCameraEvent("takevideo_action");
                        // Reset comes before re-enabling the recorder; setEnabled(true) also makes
                        // the next setVideoMode rebuild instead of keeping this recorder.
                        resetRecordState();
                        SelfieCameraPresenter.this.videoRecorder.setEnabled(true);
                        if (SelfieCameraPresenter.this.videoDiscListener != null) {
                            SelfieCameraPresenter.this.videoDiscListener.onDiscUpdated(SelfieCameraPresenter.this.videoRecorder.getDisc(), true);
                        }
                        XunFeiInfo info = SelfieLaunchHelper.xunFeiInfo;
                        // For XunFei the path goes into the info and back through setResult with
                        // -1, which is Activity.RESULT_OK; other flows hand the view a
                        // VideoRecordBean.
                        if (SelfieLaunchHelper.isFromXunFei() && info != null) {
                            info.videoPath = videoPath;
                            Intent result = new Intent();
                            result.putExtra("EXTRA_KEY_XUNFEI_INFO", info);
                            getView().setResult(-1, result);
                        } else {
                            VideoRecordBean recordBean = buildVideoRecordBean(videoPath);
                            getView().onVideoRecorded(recordBean);
                        }
                    }
                }
            }

            // Marks the permission service as ERROR, shows the audio permission tip, and resets
            // the disc when a recorder and disc exist.
            @Override
            public void onRecordPaused() {
                if (!(getCameraManager() == null || getCameraManager().getPermissionService() == null)) {
                    CameraPermissionService permissionService = getCameraManager().getPermissionService();
                    permissionService.setPermissionStatus(CameraPermissionService.CameraPermissionStatusEnum.ERROR);
                    permissionService.showAudioPermissionTip();
                }
                if (SelfieCameraPresenter.this.videoRecorder != null && SelfieCameraPresenter.this.videoRecorder.getDisc() != null) {
                    SelfieCameraPresenter.this.videoRecorder.getDisc().reset();
                }
            }
        });
        return this.videoRecordService;
    }

    /**
     * Requires a record service on the manager. Output size is filled only when the renderer
     * reports one, and the atmosphere flag only for a TakeModeHelper; otherwise those fields keep
     * their defaults.
     */
    public VideoRecordBean buildVideoRecordBean(String videoPath) {
        VideoRecordBean recordBean = new VideoRecordBean();
        recordBean.mVideoPath = videoPath;
        OutputSize outputSize = getCameraManager().getStateListener().getRecordRenderer();
        if (outputSize != null) {
            recordBean.mOutputWidth = outputSize.width;
            recordBean.mOutputHeight = outputSize.height;
        }
        recordBean.mCurrentOrientation = captureOrientation;
        BaseModeHelper modeHelper = getCurrentModeHelper();
        if (modeHelper instanceof TakeModeHelper) {
            recordBean.mIsAtmosphereWithTime = ((TakeModeHelper) modeHelper).isInTakeMode();
        }
        return recordBean;
    }

    /**
     * Forwards the polaroid save result to an attached view.
     */
    @Override
    public void onProcessDone(boolean available, BaseModeHelper.ModeEnum mode) {
        if (isViewAttached()) {
            getView().onPolaroidSaved(available, mode);
        }
    }

    /**
     * When available, the current helper prepares in the background; previouslyOpened is not used.
     * A registry without a current helper is used unchecked.
     */
    @Override
    public void onStateChanged(boolean available, boolean previouslyOpened) {
        if (available) {
            if (getModeRegistry() != null) {
                getModeRegistry().getCurrentHelper().prepareInBackground();
            }
        }
    }

    private BaseModeHelper getCurrentModeHelper() {
        if (this.modeHelper == null) {
            return null;
        }
        return this.modeHelper.getCurrentHelper();
    }

    @Override
    public ModeHelperRegistry getModeRegistry() {
        return this.modeHelper;
    }

    /**
     * Busy when the disc is recording, the camera state is BUSY, isCapturing is set or
     * isVideoRecording is set; takePhoto, startRecordVideo and canOpenAlbum refuse while busy.
     */
    @Override
    public boolean isBusy() {
        if (this.videoRecorder != null) {
            if (this.videoRecorder.getDisc() != null && this.videoRecorder.getDisc().getState() == VideoDisc.VideoDicActionStateEnum.RECORDING) {
                return true;
            }
        }
        if (getCameraManager() != null && getCameraManager().getStateService() != null && getCameraManager().getStateService().getCameraState() == CameraStateService.CameraStateEnum.BUSY) {
            return true;
        }
        if (this.isCapturing) {
            return true;
        }
        if (this.isVideoRecording) {
            return true;
        }
        return false;
    }

    /**
     * The path is ignored; the size from the last onMediaThumbClick is returned, null before any.
     */
    @Override
    public int[] getFrameSize(String path) {
        return this.faceRect;
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        if (isViewAttached()) {
            getView().setAlbumBitmap(bitmap);
        }
    }

    /**
     * Must run before the XunFei recording and watermark paths, which read these rectangles.
     */
    @Override
    public void setCameraRects(@NonNull Rect cameraRect, @NonNull RectF cameraRectF) {
        this.cameraRect = cameraRect;
        this.cameraRectF = cameraRectF;
    }

    /**
     * Resets the recorder's disc when present and returns the camera state to FREE, without
     * touching the click-defend overlay.
     */
    @Override
    public void resetCameraState() {
        if (this.videoRecorder != null && this.videoRecorder.getDisc() != null) {
            this.videoRecorder.getDisc().reset();
        }
        if (!(getCameraManager() == null || getCameraManager().getStateService() == null)) {
            getCameraManager().getStateService().setCameraState(CameraStateService.CameraStateEnum.FREE);
        }
    }

    @Override
    public void showSuit(OxygenSuitBean suit) {
        if (isViewAttached()) {
            getView().onSuitChanged(suit);
        }
    }

    /**
     * The view's capture delay finished, so capture starts now.
     */
    @Override
    public void onCountdownFinish() {
        startTakePhoto();
    }

    /**
     * A cancelled countdown releases BUSY and hides the overlay that takePhoto showed.
     */
    @Override
    public void onCountdownCancel() {
        resetToFreeState();
    }

    /**
     * Skipped with no manager, a camera not ready, or a ratio whose desc equals the saved one
     * ignoring case. Otherwise the ratio is saved, applied to the delegater and state service, and
     * the view is told only when attached.
     */
    @Override
    public void changeAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
        if (getCameraManager() == null) {
            return;
        }
        if (!getCameraManager().isCameraReady()) {
            return;
        }
        if (SelfieSettings.getCurrentApplyRatio().equalsIgnoreCase(aspectRatio.getDesc())) {
            return;
        }
        SelfieSettings.setCurrentApplyRatio(aspectRatio.getDesc());
        getCameraManager().getDelegater().switchAspectRatio(aspectRatio);
        getCameraManager().getStateService().setAspectRatio(aspectRatio);
        if (!isViewAttached()) {
            return;
        }
        getView().onAspectRatioChanged(aspectRatio);
    }

    /**
     * Guards run in this order: capability, camera ready, not busy, attached view, record
     * permission; the first failure returns, and only the capability check shows a toast. Then the
     * state resets to INIT, the recorder is set up for the mode and a segment starts.
     */
    @Override
    public void startRecordVideo(ISelfieCameraBottomContract.VideoModeEnum videoMode, float x, float y) {
        if (!CameraCapability.isSupported()) {
            ToastUtils.showCenterToast(getView(), com.renvozo.library.util.res.ResourceUtils.getString(R.string.video_ar_unsupport_ar_mode));
            return;
        }
        if (!getCameraManager().isCameraReady()) {
            return;
        }
        if (isBusy()) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        if (!getView().isRecordPermissionOk()) {
            return;
        }
        videoFromState = VideoFromStateEnum.INIT;
        setVideoMode(videoMode);
        startRecordAt(x, y);
    }

    /**
     * Ends the current segment when the manager can capture: the view leaves video mode, the
     * recorder pauses, the disc view refreshes and the record service stops. isVideoRecording is
     * set so onRecordFinished processes the file.
     */
    @Override
    public void finishVideoRecord(boolean bulkReset) {
        if (!isViewAttached()) {
            return;
        }
        CameraManager cameraManager = getCameraManager();
        if (!cameraManager.canCapture()) {
            return;
        }
        getView().onVideoModeExited(this.videoMode, bulkReset);
        this.videoRecorder.pauseRecording();
        if (this.videoDiscListener != null) {
            this.videoDiscListener.onDiscUpdated(this.videoRecorder.getDisc(), true);
        }
        cameraManager.getStateListener().stopRecord();
        this.isVideoRecording = true;
    }

    /**
     * Runs only with an attached view, a ready camera, canTakePhoto true and nothing busy;
     * polaroid mode with a full queue shows a toast instead. The camera goes BUSY first, so
     * repeated calls are refused until resetToFreeState or resetCameraState.
     */
    @Override
    public void takePhoto(int mode) {
        // 判断拍照的条件
        if (isViewAttached() && getCameraManager() != null && getCameraManager().isCameraReady() && canTakePhoto && !isBusy()) {
            int inputMode;
            if (SelfieSettings.isSelfiePolaroid() && SelfieImageProcessor.getInstance().isQueueFull()) {
                ToastUtils.showCenterToast(getView(), com.renvozo.library.util.res.ResourceUtils.getString(R.string.selfie_polaroid_queue_full));
                return;
            }
            CameraStateService stateService = getCameraManager().getStateService();
            if (stateService != null) {
                stateService.setCameraState(CameraStateService.CameraStateEnum.BUSY);
                applyPhotoParams(stateService, mode);
                // inputMode now holds the delay level, not the mode argument; with a level above 0
                // the view runs the countdown and returns through onCountdownFinish or
                // onCountdownCancel.
                inputMode = stateService.getDelayLevel();
                if (inputMode > 0) {
                    setLoading(true);
                    getView().startDelayCapture(inputMode);
                } else {
                    startTakePhoto();
                }
            }
        }
    }

    @Override
    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    /**
     * With isCameraAvailable() false it cycles OFF and TORCH, with true OFF and ON; any mode other
     * than OFF goes to OFF. The state service is updated only when the delegater accepts, so it
     * never records a mode the camera refused. Returns false with no manager or no flash.
     */
    @Override
    public boolean toggleFlashMode() {
        if (getCameraManager() == null) {
            return false;
        }
        if (!getCameraManager().isFlashAvailable()) {
            return false;
        }
        CameraDelegater.FlashModeEnum currentMode = getCameraManager().getStateService().getFlashMode();
        CameraDelegater.FlashModeEnum targetMode;
        if (!isCameraAvailable()) {
            if (currentMode == CameraDelegater.FlashModeEnum.OFF) {
                targetMode = CameraDelegater.FlashModeEnum.TORCH;
            } else {
                targetMode = CameraDelegater.FlashModeEnum.OFF;
            }
        } else if (currentMode == CameraDelegater.FlashModeEnum.OFF) {
            targetMode = CameraDelegater.FlashModeEnum.ON;
        } else {
            targetMode = CameraDelegater.FlashModeEnum.OFF;
        }
        boolean changed = getCameraManager().getDelegater().setFlashMode(targetMode);
        Log.i("SelfieCameraPresenter", "executeCameraChangeFlashMode: " + changed);
        if (changed) {
            getCameraManager().getStateService().setFlashMode(targetMode);
        }
        return changed;
    }

    /**
     * While the suit panel is disabled (the filter strip is in use), swipes do not change the suit.
     */
    @Override
    public void setSuitPanelEnabled(boolean enabled) {
        suitPanelEnabled = enabled;
    }

    /**
     * Does nothing while the suit panel is disabled or no selfie suit is selected. The new suit is
     * applied the way applySuit does it, then a FlagHolder is posted, the slide is reported and
     * the tip animates in the swipe direction.
     */
    @Override
    public void selectAdjacentSuit(boolean forward) {
        if (!suitPanelEnabled) {
            return;
        }
        OxygenSuitBean currentSuit = OxygenSuitModelProxy.getInstance().getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (currentSuit == null) {
            return;
        }
        OxygenSuitBean targetSuit = null;
        OxygenSuitBean candidate = currentSuit;
        // findAdjacentSuit returns only suits whose isDownloaded() was true, so the loop normally
        // ends after its first pass; returning null or the current suit means there is nowhere to
        // move.
        for (; targetSuit == null || !targetSuit.isDownloaded(); targetSuit = candidate) {
            candidate = findAdjacentSuit(candidate, forward);
            if (candidate == null || candidate == currentSuit) {
                return;
            }
        }
        OxygenSuitModelProxy.getInstance().setSelectBean(targetSuit, OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        BaseModeHelper helper = getModeRegistry().getCurrentHelper();
        if (!(helper instanceof TakeModeHelper)) {
            return;
        }
        ((TakeModeHelper) helper).setOxygenSuit(targetSuit);
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(targetSuit, AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
        MakeupModel.getInstance().onUserChangeOxygenSuit(targetSuit);
        showSuit(targetSuit);
        OxygenSuitSpHelper.saveSuitIdFromBean(targetSuit, true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(targetSuit.isOriginal()));
        BeautyStatistics.reportSuitSelectBySlide(targetSuit);
        TipAnimator.show(targetSuit.getItemName(), com.renvozo.library.util.res.ResourceUtils.getString(R.string.selfie_tip_suit), forward);
    }

    /**
     * Shows or hides the click-defend overlay; without an attached view nothing changes.
     */
    @Override
    public void setLoading(boolean busy) {
        if (!isViewAttached()) {
            return;
        }
        getView().setClickDefendVisible(busy);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * True only when isCameraAvailable() is true and the camera info lists at least one flash
     * mode; no manager, delegater, state service or camera info gives false.
     */
    @Override
    public boolean isMovieSuitSupported() {
        if (getCameraManager() != null && getCameraManager().getDelegater() != null) {
            if (!isCameraAvailable()) {
                return false;
            }
            CameraStateService stateService = getCameraManager().getStateService();
            if (stateService == null) {
                return false;
            }
            MTCamera.CameraInfo cameraInfo = stateService.getCameraConfig();
            List<String> list = null;
            if (cameraInfo != null) {
                list = cameraInfo.getSupportedFlashModes();
            }
            if (list != null && list.size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detaches this presenter from both controllers so late results no longer arrive;
     * onUpdateResult and onContentReceived then stop being called by them.
     */
    @Override
    public void releaseCallbacks() {
        if (updateChecker != null) {
            updateChecker.setUpdateCallback((UpdateController.UpdateCallback) null);
        }
        if (coreUserController != null) {
            coreUserController.setContentCallback((CoreUserController.ContentCallback) null);
        }
    }

    /**
     * Works on the first suit with id movie_kit: the first movie suit becomes the selection and is
     * applied if downloaded. Each other suit that is available but not downloaded is downloaded,
     * and the selected one is also registered for the selfie screen.
     */
    @Override
    public void downloadMovieSuits() {
        List<OxygenSuitBean> dataSource = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (dataSource == null) {
            return;
        }
        OxygenSuitSpHelper.setMovieSuitNew(false);
        for (OxygenSuitBean bean : dataSource) {
            if (!"movie_kit".equals(bean.getId())) {
                continue;
            }
            List<OxygenSuitBean> movieSuitList = bean.getMovieSuitList();
            if (movieSuitList != null) {
                for (OxygenSuitBean movieSuit : movieSuitList) {
                    // Only the first movie suit of the first call is taken; when it is downloaded
                    // it is applied and the loop moves on without a download check.
                    if (selectedMovieSuit == null) {
                        selectedMovieSuit = movieSuit;
                        if (selectedMovieSuit.isDownloaded()) {
                            applySuit(selectedMovieSuit, true, false);
                            OxygenSuitSpHelper.setMovieSuitNew(false);
                            continue;
                        }
                    }
                    if (!movieSuit.isDownloaded() && movieSuit.getIsAvailable()) {
                        if (selectedMovieSuit != null && movieSuit.getId().equals(selectedMovieSuit.getId())) {
                            MaterialDownLoadCenter.setItemForActivity(movieSuit, MaterialDownLoadCenter.ActivityEnum.SELFIE);
                        }
                        // With no network and no download already running, a dialog opens and the
                        // method returns, so the later suits in the list are not started.
                        if (!MaterialDownLoadCenter.getInstance().getDownloadManager().isDownloading(movieSuit)
                                && !com.renvozo.library.util.network.NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                            if (isViewAttached()) {
                                getView().showAlbumNoNetDialog();
                            }
                            return;
                        }
                        MaterialDownLoadCenter.getInstance().downloadSuit(movieSuit);
                    }
                }
                // The method returns after the list; a movie_kit entry with a null list ends the
                // search through the break.
                return;
            }
            break;
        }
    }

    /**
     * The album opens only after the first frame and while nothing is busy.
     */
    @Override
    public boolean canOpenAlbum() {
        return isCameraReady() && !isBusy();
    }

    /**
     * Reports isVideoRecording, which stays true from a stopped segment until resetRecordState.
     */
    @Override
    public boolean isVideoMode() {
        return isVideoRecording;
    }

    @Override
    public void setCaptureOrientation(int captureOrientation) {
        this.captureOrientation = captureOrientation;
    }

    /**
     * Back from the confirm page: the camera is free again and its preview runs.
     */
    @Override
    public void resumeCamera() {
        resetToFreeState();
        if (getCameraManager() != null && getCameraManager().getDelegater() != null) {
            getCameraManager().getDelegater().resumePreview();
        }
    }

    /**
     * Photos can be taken only while no confirm page is up.
     */
    @Override
    public void setConfirmState(boolean confirmed) {
        this.canTakePhoto = confirmed;
    }

    /**
     * Back from the album the screen is built anew; it shows the suit that is selected.
     */
    @Override
    public void applyPendingAlbum() {
        OxygenSuitBean suit = OxygenSuitModelProxy.getInstance().getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (suit != null) {
            showSuit(suit);
        }
    }

    /**
     * The open-screen ad was tapped or skipped: its countdown stops.
     */
    @Override
    public void notifyAdDismissed() {
        cancelCountdown();
    }

    /**
     * False without a recorder; otherwise whether it already has a recorded file, which
     * startRecordAt uses to latch the orientation once.
     */
    public boolean isVideoCapturing() {
        if (videoRecorder == null) {
            return false;
        }
        return videoRecorder.hasRecordedFile();
    }

    /**
     * Fixed to true, so setCameraManager always installs the record service.
     */
    public boolean isVideoSupported() {
        return true;
    }

    /**
     * Posts to the main thread and enables the menu there if the view is still attached.
     */
    public void notifyFaceFound() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!SelfieCameraPresenter.this.isViewAttached()) {
                    return;
                }
                SelfieCameraPresenter.this.getView().onMenuStateChanged(true);
            }
        });
    }

    /**
     * Posts to the main thread and disables the menu there if the view is still attached.
     */
    public void notifyFaceLost() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!SelfieCameraPresenter.this.isViewAttached()) {
                    return;
                }
                SelfieCameraPresenter.this.getView().onMenuStateChanged(false);
            }
        });
    }

    /**
     * Clears both recording flags and frees the camera state, which is what lets isBusy pass
     * before the fallback photos in the record callback.
     */
    public void resetRecordState() {
        isVideoRecording = false;
        isCapturing = false;
        resetCameraState();
    }

    /**
     * True only when an attached view reports capture as blocked; onTap then turns focusing off
     * and takes no photo.
     */
    public boolean isRecordingInProgress() {
        if (!isViewAttached()) {
            return false;
        }
        if (getView().isCaptureBlocked()) {
            return true;
        }
        return false;
    }

    /**
     * Holds the presenter weakly so a pending delayed message does not keep it alive; after
     * collection the message is ignored. Only message 0 is handled.
     */
    private static class PresenterHandler extends Handler {
        private WeakReference<SelfieCameraPresenter> presenterRef;

        public PresenterHandler(SelfieCameraPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (this.presenterRef != null) {
                SelfieCameraPresenter presenter = presenterRef.get();
                if (presenter != null) {
                    switch (what) {
                        case 0:
                            presenter.canTakePhoto = true;
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Camera layout and gesture listener added to the manager; only taps and left or right flings
     * do work, and only those flings return true.
     */
    private class TouchGestureListener implements com.renvozo.library.camera.d.a.CameraLayoutListener, CameraGestureListener {
        /**
         * Set by onCameraLayoutFound; while null every tap falls outside the preview.
         */
        private MTCameraLayout layout;

        private TouchGestureListener() {
        }

        @Override
        public void onCameraLayoutFound(MTCameraLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onPreviewRectChanged(MTCameraLayout layout, Rect previewRect, Rect drawingRect) {
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Needs a manager, a focus task and a touch inside the preview. When the view blocks
         * capture, focus is turned off; without touch-to-take, focus is on and manual focus is
         * recorded; with it, focus is off and takePhoto(4) runs. It returns false in every case.
         */
        @Override
        public boolean onTap(MotionEvent e1, MotionEvent e2) {
            CameraManager manager = SelfieCameraPresenter.this.getCameraManager();
            if (manager == null) {
                return false;
            }
            FocusHelper task = manager.getFaceDetectTask();
            if (task == null) {
                return false;
            }
            if (!isTouchInLayout(e2)) {
                return false;
            }
            if (SelfieCameraPresenter.this.isRecordingInProgress()) {
                task.setFocusEnabled(false);
            } else {
                CameraStateService stateService = SelfieCameraPresenter.this.getCameraManager().getStateService();
                if (stateService == null || !stateService.isTouchTakeEnabled()) {
                    task.setFocusEnabled(true);
                    SelfieAnalytics.getStats().manualFocus = true;
                } else {
                    task.setFocusEnabled(false);
                    SelfieCameraPresenter.this.takePhoto(4);
                }
            }
            return false;
        }

        @Override
        public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onMultiScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * A left-to-right fling moves forward through the suits, and returning true consumes the
         * fling.
         */
        @Override
        public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            SelfieCameraPresenter.this.selectAdjacentSuit(true);
            return true;
        }

        @Override
        public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A right-to-left fling moves backward through the suits, and the fling is consumed.
            SelfieCameraPresenter.this.selectAdjacentSuit(false);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onScrollFinished(MotionEvent e1, MotionEvent e2, boolean scrollIsVertical) {
        }

        @Override
        public void onScale(float scaleFactor) {
        }

        @Override
        public boolean onMultiTap(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onLongPressUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void bindObserverManager(ObserverManager manager) {
        }

        @Override
        public void onScaleEnd() {
        }

        @Override
        public boolean onUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScaleBegin() {
            return false;
        }

        @Override
        public void onTap(PointF pointF, MotionEvent event) {

        }

        /**
         * False without an attached view or a layout; a NullPointerException from the layout check
         * is logged and also gives false.
         */
        private boolean isTouchInLayout(MotionEvent event) {
            if (!SelfieCameraPresenter.this.isViewAttached()) {
                return false;
            }
            if (layout != null) {
                try {
                    return layout.isInPreviewArea(event.getX(), event.getY());
                } catch (NullPointerException e) {
                    Debug.e(e);
                }
            }
            return false;
        }

    }

    /**
     * Parceled by ordinal, so reordering or inserting constants changes which value a parcel
     * written earlier reads back.
     */
    public enum VideoFromStateEnum implements Parcelable {
        INIT,
        REACH_MIN_LIMIT,
        COMPELET_RECORD,
        COMPELETE_CONCATE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(ordinal());
        }

        public static final Creator<VideoFromStateEnum> CREATOR = new Creator<VideoFromStateEnum>() {
            @Override
            public VideoFromStateEnum createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public VideoFromStateEnum[] newArray(int size) {
                return newArrayOf(size);
            }

            public VideoFromStateEnum readFromParcel(Parcel source) {
                // The stored ordinal indexes values() directly; an int outside the constants'
                // range throws ArrayIndexOutOfBoundsException.
                return VideoFromStateEnum.values()[source.readInt()];
            }

            public VideoFromStateEnum[] newArrayOf(int n) {
                return new VideoFromStateEnum[n];
            }
        };
    }
}
