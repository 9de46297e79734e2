/*
 * Base for capture-mode helpers that turn a camera frame into a picture, either through a subclass
 * or through the shared SelfieImageProcessor. setView stores the presenter only as a weak
 * reference, and modeCallback relays the processor's bitmap, loading and done events to it,
 * dropping them once the presenter is gone. When SelfieSettings.isSelfiePolaroid() is on,
 * takePictureWithFace only stores the frame and face data in pendingRequest. takePicture then adds
 * the mode and preview bitmap, submits the request and clears it, so face data stored before
 * takePicture goes into the same request. Otherwise both calls go to the abstract processPicture
 * methods. ModeEnum lists the modes, and its lookups count only visible entries.
 */
package com.renvozo.oxygen.selfie.helper;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 特殊拍摄模式处理
 */
public abstract class BaseModeHelper {
    private static final String TAG = "BaseModeHelper";
    protected CameraManager controller;
    /**
     * Held weakly, so this helper does not keep the presenter reachable; getView returns null once
     * it has been collected.
     */
    protected WeakReference<SelfieCameraContract.Presenter> viewRef;
    /**
     * Created lazily by either take method. In polaroid mode takePicture submits it and then sets
     * it to null.
     */
    private SelfieImageProcessor.ProcessParams pendingRequest;
    /**
     * Each method fetches the presenter again and does nothing if it was never set or has been
     * collected.
     */
    private SelfieImageProcessor.ProcessCallback modeCallback = new SelfieImageProcessor.ProcessCallback() {

        @Override
        public boolean isRealtimeMode() {
            // The processor's realtime question is answered by the subclass's canTakePicture.
            return BaseModeHelper.this.canTakePicture();
        }

        @Override
        public void showBitmap(Bitmap mirrorImage) {
            SelfieCameraContract.Presenter view = BaseModeHelper.this.getView();
            if (view != null) {
                view.showBitmap(mirrorImage);
            }
        }

        @Override
        public void onProcessDone(boolean success, ModeEnum mode) {
            SelfieCameraContract.Presenter view = BaseModeHelper.this.getView();
            if (view != null) {
                view.onProcessDone(success, mode);
            }
        }

        @Override
        public void setLoading(boolean processing) {
            SelfieCameraContract.Presenter view = BaseModeHelper.this.getView();
            if (view != null) {
                view.setLoading(processing);
            }
        }
    };

    public BaseModeHelper(CameraManager controller) {
        this.controller = controller;
    }

    @Nullable
    protected SelfieCameraContract.Presenter getView() {
        // Returns null both when setView never ran and when the referenced presenter has been
        // collected.
        if (this.viewRef != null && this.viewRef.get() != null) {
            return this.viewRef.get();
        }
        return null;
    }

    /**
     * No-op hooks for subclasses to override; prepareInBackground is annotated for a worker
     * thread.
     */
    @WorkerThread
    public void prepareInBackground() {
    }

    public void onFaceData(FaceData faceData) {
    }

    public void setView(SelfieCameraContract.Presenter value) {
        this.viewRef = new WeakReference<>(value);
    }

    protected abstract BaseModeHelper.ModeEnum getModeEnum();

    protected abstract boolean canTakePicture();

    public void onStateChanged(boolean stopped) {
    }

    public boolean takePicture(Bitmap previewBitmap, int flag) {
        if (SelfieSettings.isSelfiePolaroid()) {
            // The callback is registered with saveImage before process is called for this request.
            SelfieImageProcessor.getInstance().saveImage(this.modeCallback);
            if (this.pendingRequest == null) {
                this.pendingRequest = new SelfieImageProcessor.ProcessParams();
            }

            this.pendingRequest.mode = this.getModeEnum();
            this.pendingRequest.previewBitmap = previewBitmap;
            SelfieImageProcessor.getInstance().process(this.pendingRequest);
            // Cleared after submission, so the next capture starts a new request and does not
            // reuse earlier face data.
            this.pendingRequest = null;
            return true;
        } else {
            // flag is passed as processPicture's previewViewWidth parameter.
            return this.processPicture(previewBitmap, flag);
        }
    }

    public boolean takePictureWithFace(Bitmap previewBitmap, int flag, FaceData faceData) {
        if (SelfieSettings.isSelfiePolaroid()) {
            if (this.pendingRequest == null) {
                this.pendingRequest = new SelfieImageProcessor.ProcessParams();
            }

            // Only stored here; nothing is processed until takePicture submits the request. flag
            // is not read in this branch.
            this.pendingRequest.sourceBitmap = previewBitmap;
            this.pendingRequest.faceData = faceData;
            return true;
        } else {
            return this.processPictureWithFace(previewBitmap, flag, faceData);
        }
    }

    protected boolean isControllerReady() {
        // True only when the controller and its state service are both non-null and the service
        // reports the front-facing camera.
        return this.controller != null && this.controller.getStateService() != null && this
                .controller.getStateService().isFrontFacing();
    }

    protected abstract boolean processPicture(Bitmap bitmap, int previewViewWidth);

    protected abstract boolean processPictureWithFace(Bitmap bitmap, int previewViewWidth, FaceData faceData);

    public static enum ModeEnum {
        MODE_TAKE("mode_take", true);

        /**
         * The order of this array defines the mode indices. getMode(int), getModeList and getIndex
         * walk it and skip modes that are not visible.
         */
        private static final ModeEnum[] MODE_SORT_ARRAY = new ModeEnum[]{MODE_TAKE};
        private static final String MODE_TAKE_ID = "mode_take";
        private String id;
        private boolean visible;

        private ModeEnum(String id, boolean visibility) {
            this.id = id;
            this.visible = visibility;
        }

        @NonNull
        public static BaseModeHelper.ModeEnum getMode(int index) {
            int answer = 0;
            ModeEnum[] modes = MODE_SORT_ARRAY;
            int count = modes.length;

            for (int i = 0; i < count; ++i) {
                ModeEnum mode = modes[i];
                if (mode.isVisible()) {
                    if (answer == index) {
                        return mode;
                    }

                    ++answer;
                }
            }

            return MODE_TAKE;
        }

        @NonNull
        public static BaseModeHelper.ModeEnum getMode(String id) {
            // Switches on the id's hash and then checks equals. Both a match and any unknown id
            // return MODE_TAKE. A null id throws NullPointerException at hashCode.
            byte matched = -1;
            switch (id.hashCode()) {
                case -2021703261:
                    if (id.equals("mode_take")) {
                        matched = 0;
                    }
            default:
                switch (matched) {
                    case 0:
                    default:
                        return MODE_TAKE;
                }
            }
        }

        @NonNull
        public static List<BaseModeHelper.ModeEnum> getModeList() {
            ArrayList<ModeEnum> list = new ArrayList<>();
            ModeEnum[] modes = MODE_SORT_ARRAY;
            int count = modes.length;

            for (int i = 0; i < count; ++i) {
                ModeEnum mode = modes[i];
                if (mode.isVisible()) {
                    list.add(mode);
                }
            }

            return list;
        }

        private boolean isVisible() {
            return this.visible;
        }

        public String getId() {
            return this.id;
        }

        /**
         * Gives the position among visible modes, matched by id. If this mode is hidden, the loop
         * finishes and returns the number of visible modes, for example 0 when MODE_TAKE is
         * hidden.
         */
        public int getIndex() {
            int result = 0;
            ModeEnum[] modes = MODE_SORT_ARRAY;
            int count = modes.length;

            for (int i = 0; i < count; ++i) {
                ModeEnum mode = modes[i];
                if (mode.isVisible()) {
                    if (mode.id.equals(this.getId())) {
                        return result;
                    }

                    ++result;
                }
            }

            return result;
        }

        /**
         * Uses the same id switch as getMode(String); every path returns an empty string.
         */
        public String getUIString() {
            byte matched = -1;
            switch (this.id.hashCode()) {
                case -2021703261:
                    if (this.id.equals("mode_take")) {
                        matched = 0;
                    }
            default:
                switch (matched) {
                    case 0:
                    default:
                        return "";
                }
            }
        }

        /**
         * Changes the shared enum constant, so the new value affects every visibility-based lookup
         * above for all callers.
         */
        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

}
