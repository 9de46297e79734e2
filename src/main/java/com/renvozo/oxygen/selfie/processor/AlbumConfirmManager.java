/*
 * Drives suit, atmosphere, face-part and blur edits on an album photo through a lazily created
 * AlbumConfirmProcessor, and saves or restores the photo data across a Bundle. start() wires the
 * processor to this manager and to the data holder, then starts its engine. Each apply or change
 * method marks applyRequested and forwards the change. While the processor is in CREATED state,
 * the method then calls onProcessStarted, which the processor can also call back through
 * ProcessCallback. onProcessStarted sends the holder's effect bitmap to processPhoto at most once
 * per instance, and rendered bitmaps are passed on to the BitmapCallback.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.processor.base.IAlbumData;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.processor.base.ImageSaver;
import com.renvozo.oxygen.state.IndexFlagPair;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AlbumConfirmManager extends ImageCacheManager implements AlbumConfirmProcessor.ProcessCallback {

    private AlbumConfirmProcessor confirmProcessor;
    /**
     * Set by every user edit except previewSuit; onProcessStarted does nothing until it is true.
     */
    private boolean applyRequested;
    /**
     * Once set, it is never cleared in this class, so processPhoto runs at most once per manager.
     */
    private boolean dispatched;

    private ImageSaveInfo saveInfo = null;
    private BitmapCallback callback;
    /**
     * The Bundle given to the constructor, read by restoreInstanceState and dropped after a
     * successful restore.
     */
    private Bundle savedState;

    public AlbumConfirmManager() {
    }

    public AlbumConfirmManager(Bundle bundle) {
        savedState = bundle;
    }

    @NonNull
    private AlbumConfirmProcessor getConfirmProcessor() {
        // Created on first use, so edits made before start() reach a processor that has no
        // callback or data holder yet. After release() nulls it, the next call builds a fresh one.
        if (confirmProcessor == null) {
            confirmProcessor = new AlbumConfirmProcessor();
        }
        return confirmProcessor;
    }

    @NonNull
    @Override
    protected ImageDataHolder createDataHolder() {
        return new AlbumImageProcessor();
    }

    public void setAlpha(int index) {
        applyRequested = true;
        // The second argument is true unless the processor reports INIT_READY, and the other apply
        // methods follow the same pattern. In CREATED state, processing is started directly rather
        // than waiting for the processor's callback.
        getConfirmProcessor().changeSuitAlpha(index, getConfirmProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (callback != null) {
            callback.onBitmapReady(bitmap);
        }
    }

    public void saveState(Bundle outState) {
        // Nothing is saved without a bundle or data holder. Only the album data is stored, under
        // KEY_DATA_IMPL, which restoreInstanceState reads back.
        if (outState == null || getDataHolder() == null) {
            return;
        }
        IAlbumData data = getDataHolder().getAlbumData();
        if (data != null) {
            outState.putSerializable("KEY_DATA_IMPL", data);
        }
    }

    public void applyAtmosphere(AtmosphereSuitItemBean atmosphereSuitItemBean) {
        applyRequested = true;
        getConfirmProcessor().changeAtmosphereItem(atmosphereSuitItemBean, getConfirmProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }
    }

    public void showFacePart(FacePartSubItemBean facePartSubItemBean) {
        applyRequested = true;
        getConfirmProcessor().changeFacePartItem(facePartSubItemBean);
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }
    }

    public void applySuit(OxygenSuitBean data) {
        applyRequested = true;
        getConfirmProcessor().changeOxygenSuit(data, getConfirmProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }
    }

    @NonNull
    @Override
    protected ImageSaver createImageSaver() {
        return new DiskImageSaver();
    }

    /**
     * 试用套装,不计入渲染等状态
     */
    public void previewSuit(OxygenSuitBean suitBean) {
        // Leaves applyRequested untouched and never calls onProcessStarted, unlike the apply
        // methods.
        getConfirmProcessor().selectOxygenSuit(suitBean);
    }

    public void setSaveInfo(ImageSaveInfo saveInfo) {
        this.saveInfo = saveInfo;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    public void applyMaterial(String materialId, int alpha) {
        applyRequested = true;
        getConfirmProcessor().changeAtmosphereItemAlpha(materialId, alpha, getConfirmProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }
    }

    public void showFaceParts(List<FacePartSubItemBean> facePartSubItemBeans, float progress) {
        applyRequested = true;
        getConfirmProcessor().changeFacePartAlpha(facePartSubItemBeans, progress);
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }

    }

    public void applyItems(boolean isOnlyBrows, OxygenSuitItemBean... itemBeans) {
        applyRequested = true;
        getConfirmProcessor().changeAtmosphereItems(getConfirmProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY, isOnlyBrows, itemBeans);
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }
    }

    public boolean applyBlur(BlurBean blurBean) {
        applyRequested = true;
        // Returns true whenever the state is CREATED, since photo processing was just requested;
        // otherwise it returns changeDefocus's own result.
        boolean dispatch = getConfirmProcessor().changeDefocus(blurBean, getConfirmProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);

        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
            return true;
        }
        return dispatch;
    }

    public void start() {
        // The callback and data holder are set before initEngine; onProcessStarted reads the
        // holder's effect bitmap when it fires.
        getConfirmProcessor().setCallback(this);
        getConfirmProcessor().setDataHolder(getDataHolder());
        getConfirmProcessor().initEngine();
    }

    @Override
    public void onProcessStarted() {
        // After release() there is no processor, so a late callback is ignored.
        if (confirmProcessor == null) {
            return;
        }
        if (applyRequested && !dispatched) {
            dispatched = true;
            // The holder comes from createDataHolder, an AlbumImageProcessor, whose effect bitmap
            // is the decoded source photo.
            NativeBitmap original = getDataHolder().getEffectBitmap();
            confirmProcessor.processPhoto(original);
        }
    }

    @Override
    public void onProcessFailed() {
    }

    public void resetFaceParts() {
        applyRequested = true;
        getConfirmProcessor().refreshFaceParts();
        if (getConfirmProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            onProcessStarted();
        }
    }

    public ImageSaveInfo getSaveInfo() {
        return saveInfo;
    }

    public boolean isSuitReady() {
        if (confirmProcessor == null) {
            return false;
        }
        return confirmProcessor.isSuitReady();
    }

    public void restoreInstanceState() {
        if (savedState == null) {
            return;
        }
        // A missing key or a value that is not an IAlbumData leaves everything untouched and keeps
        // savedState for a later call.
        Serializable serializable = savedState.getSerializable("KEY_DATA_IMPL");
        IAlbumData albumData = null;
        if (serializable instanceof IAlbumData) {
            albumData = (IAlbumData) serializable;
        }
        if (albumData == null) {
            //为空，相当于没有保存试一试数据
            return;
        }
        setAlbumData(albumData);
        // Cleared only after a successful restore, so calling this method again does not restore
        // the data a second time.
        savedState = null;
        // Readiness is checked off the calling thread and reported through EventBus as an
        // IndexFlagPair carrying the isReady() result.
        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("AlbumConfirmManager - onRestoreInstanceState") {
            @Override
            public void execute() {
                boolean ready = isReady();
                EventBus.getDefault().post(new IndexFlagPair(1, ready));
            }
        });
    }

    /**
     * 正在应用来自用户的操作
     */
    public boolean isApplyRequested() {
        return applyRequested;
    }

    @Override
    public void release() {
        // The base class releases first; then the processor is released and dropped, and the
        // getters below return null or 0 until a new processor is created.
        super.release();
        if (confirmProcessor != null) {
            confirmProcessor.release();
            confirmProcessor = null;
        }
    }

    public OxygenSuitBean getSuitBean() {
        if (confirmProcessor == null) {
            return null;
        }
        return confirmProcessor.getOxygenSuit();
    }

    public Map<String, OxygenSuitItemBean> getSuitItemMap() {
        if (confirmProcessor == null) {
            return null;
        }
        return confirmProcessor.getAtmosphereItems();
    }

    public String getSelectedId() {
        if (confirmProcessor == null) {
            return null;
        }
        return confirmProcessor.getSuitId();
    }

    /**
     * Returns the processor's suit alpha, or 0 when there is no processor.
     */
    public int getSelectedIndex() {
        if (confirmProcessor == null) {
            return 0;
        }
        return confirmProcessor.getSuitAlpha();
    }

    public Map<Integer, FacePartSubItemBean> getFacePartMap() {
        if (confirmProcessor == null) {
            return null;
        }
        return confirmProcessor.getFacePartItems();
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
