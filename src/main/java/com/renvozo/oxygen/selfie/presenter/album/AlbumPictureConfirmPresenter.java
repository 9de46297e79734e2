/*
 * Effect presenter for the album picture confirm screen. It forwards suit, atmosphere, blur and
 * parameter changes to the processor after showing loading, and onBitmapReady hides loading and
 * shows the result. Processing starts from the sticky IndexFlagPair event, which arrives once
 * restoreState or undo registers this presenter on EventBus. saveImage builds the save info in a
 * background task and caches it on the processor, so a later save reuses a successful result.
 * resetEffect unregisters, then releases the processor and the album model data.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.contract.effect.EffectContract;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.helper.watermark.WatermarkManager;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.processor.SelfieProcessorManager;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;
import com.renvozo.oxygen.state.IndexFlagPair;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumPictureConfirmPresenter extends EffectContract.EffectPresenter {

    /**
     * Holds the bitmap from WatermarkManager.loadWatermark. It is written on the async event
     * thread and read on the main thread, hence volatile, and it stays cached for later events.
     */
    private volatile Bitmap defocusBitmap;

    /**
     * Set from the auto-watermark setting on each flagged event. It decides whether the overlay
     * bitmap is shown at all.
     */
    private volatile boolean defocusEnabled;

    /**
     * Created lazily on the main looper, so posts run on the main thread whichever thread calls
     * postToMain.
     */
    private Handler mainHandler;


    private void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private MaterialDownLoadCenter.ActivityEnum getController() {
        return MaterialDownLoadCenter.ActivityEnum.ALBUM;
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void setAlpha(int alpha) {
        if (isViewAttached() && getProcessor() != null) {
            getView().showLoading();
            getProcessor().setAlpha(alpha);
        }
    }

    /**
     * Called when a render finishes; without an attached view the bitmap is dropped. The overlay
     * is passed as visible unless isDefocusHidden, that is, unless the processor reports the suit
     * ready.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().showBitmap(bitmap);

        if (defocusEnabled) {
            getView().showDefocusBitmap(!isDefocusHidden(), defocusBitmap);
        }
    }

    @Override
    public void saveState(Bundle time) {
        if (getProcessor() == null) {
            return;
        }
        getProcessor().saveState(time);
    }

    @Override
    public void applyAtmosphere(AtmosphereSuitItemBean item) {
        if (isViewAttached() && getProcessor() != null) {
            getView().showLoading();
            getProcessor().applyAtmosphere(item);
        }
    }

    /**
     * Each suit in the album data source receives the blur through onUserChangeDefocus, not only
     * the selected one. blurBean must not be null.
     */
    public void notifySuitsOfBlur(BlurBean blurBean) {
        List<OxygenSuitBean> oxygenSuitBeans = OxygenSuitModelProxy.getInstance().getDataSource(getSuitType());
        if (oxygenSuitBeans == null) {
            return;
        }
        for (OxygenSuitBean oxygenSuitBean : oxygenSuitBeans) {
            oxygenSuitBean.onUserChangeDefocus(blurBean.toOxygenSuitItemBean());
        }
    }

    /**
     * Needs an attached view and a loaded album data source; otherwise neither the download center
     * nor the suits are updated. Loading is shown only when the processor's applyBlur returns
     * true, so a blur it does not accept leaves the view unchanged.
     */
    @Override
    public void applyBlur(BlurBean blurBean, final boolean needReport) {
        if (!isViewAttached()) {
            return;
        }

        if (OxygenSuitModelProxy.getInstance().getDataSource(getSuitType()) == null) {
            return;
        }

        MaterialDownLoadCenter.setItemForActivity(blurBean, getController());
        notifySuitsOfBlur(blurBean);
        //应用模糊
        if (getProcessor() != null && getProcessor().applyBlur(blurBean)) {
            getView().showLoading();
        }
        if (needReport) {
            AnalyticsReporter.reportXuhuaClick(blurBean);
        }
    }

    @Override
    public void applySuit(OxygenSuitBean suit) {
        if (getProcessor() != null) {
            getProcessor().previewSuit(suit);
        }
    }

    @Override
    public void applyParam(String param, int strength) {
        if (isViewAttached() && getProcessor() != null) {
            getView().showLoading();
            getProcessor().applyMaterial(param, strength);
        }
    }

    @Override
    public void applySuitItems(boolean fullChanged, OxygenSuitItemBean... items) {
        if (isViewAttached() && getProcessor() != null) {
            getView().showLoading();
            getProcessor().applyItems(fullChanged, items);
        }
    }

    /**
     * Rebuilds a BlurBean from the selected suit's album defocus item, with the seek index as
     * alpha, and applies it without the click report; the value-change report is sent instead. For
     * example, a seek to 40 gives a blur with that item's type and id and an alpha of 40.
     */
    @Override
    public void setCurrentIndex(int indexFromSeek) {
        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        if (bean == null) {
            return;
        }
        OxygenSuitItemBean albumDefocusBean = bean.getAlbumDefocusBean();
        if (albumDefocusBean == null) {
            return;
        }
        BlurBean blurBean = new BlurBean();
        blurBean.setType(albumDefocusBean.getType());
        blurBean.setID(albumDefocusBean.getId());
        blurBean.setAlpha(indexFromSeek);
        applyBlur(blurBean, false);
        com.renvozo.oxygen.selfie.util.AnalyticsReporter.reportXuhuaValueChange(blurBean);
    }

    /**
     * Clearing every sticky event before registering stops an IndexFlagPair from an earlier
     * session from being delivered at registration, so only events posted later start processing.
     * The processor manager restores from the bundle before the current processor restores itself.
     */
    @Override
    public void restoreState(Bundle time) {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);

        SelfieProcessorManager.getInstance().restoreState(time);
        if (getProcessor() != null) {
            getProcessor().restoreInstanceState();
        }
    }


    @Override
    public void updateSuit(OxygenSuitBean suit) {
        if (isViewAttached() && getProcessor() != null) {
            getView().showLoading();
            getView().showSuit(true, suit);
            getProcessor().applySuit(suit);
        }
    }

    /**
     * Registers on EventBus again, so a sticky IndexFlagPair still held is delivered and
     * processing runs again. It must follow an unregister, because EventBus rejects registering
     * the same subscriber twice.
     */
    @Override
    public void undo() {
        EventBus.getDefault().register(this);
    }

    /**
     * Only releases the current processor; the EventBus registration and the model data are left
     * in place.
     */
    @Override
    public void redo() {
        if (getProcessor() != null) {
            getProcessor().release();
        }
    }

    /**
     * Unregistering first stops further async events from reaching a processor that is being
     * released. Clearing the data source afterwards makes applyBlur and notifySuitsOfBlur return
     * early until data is loaded again.
     */
    @Override
    public void resetEffect() {
        EventBus.getDefault().unregister(this);

        if (getProcessor() != null) {
            getProcessor().release();
        }
        SelfieProcessorManager.getInstance().release();
        OxygenSuitModelProxy.getInstance().clearAlbumEditDefocusBean(getSuitType());
        OxygenSuitModelProxy.getInstance().clearDateSource(getSuitType());
    }

    @Override
    public OxygenSuitBean getCurrentSuit() {
        return OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
    }

    /**
     * There are three outcomes. Without a processor, a null result is shown. A cached successful
     * save is shown again without saving. Otherwise the save info is built off the main thread.
     */
    @Override
    public void saveImage() {
        if (!isViewAttached()) {
            return;
        }

        if (getProcessor() == null) {
            getView().showResult(null, true);
            return;
        }
        if (getProcessor().getSaveInfo() != null && getProcessor().getSaveInfo().isSaveSuccessful()) {
            getView().showResult(getProcessor().getSaveInfo(), false);
            return;
        }

        getView().showLoading();

        TaskManager.getInstance().submit(new SyncTask("PictureConfirmPresenter - doSaveImage") {

            @Override
            public Object execute() {
                if (getProcessor() != null) {
                    AnalyticsReporter.reportEditPageSave(getProcessor().getSuitBean(), getProcessor()
                            .getSuitItemMap(), getProcessor().getSelectedId(), getProcessor().getSelectedIndex(),
                            getProcessor().getFacePartMap()
                    );
                    // A watermark is added only when the auto-watermark setting is on and
                    // isDefocusHidden is false, that is, when the processor's suit is not ready.
                    return getProcessor().buildSaveInfo(AppSettings.getAutoAddWatermark() && !isDefocusHidden());
                }
                return null;
            }
        }, new TaskCallback() {
            @Override
            public void onFailure() {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading();
            }

            // A result that is not an ImageSaveInfo, including null, keeps the earlier save info,
            // and showResult still runs with it. onFailure only hides loading.
            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }

                if (o instanceof ImageSaveInfo) {
                    ImageSaveInfo info = (ImageSaveInfo) o;
                    getProcessor().setSaveInfo(info);
                }
                getView().showResult(getProcessor().getSaveInfo(), true);
            }
        });
    }

    @Override
    public boolean isSuitReady() {
        return getProcessor() != null && getProcessor().isReady();
    }

    /**
     * Selects the first suit of the album data source in both the suit and the atmosphere models
     * before rendering it. An empty or missing data source does nothing.
     */
    @Override
    public void showOriginal() {
        if (isViewAttached() && getProcessor() != null) {
            List<OxygenSuitBean> oxygenSuitBeans = OxygenSuitModelProxy.getInstance().getDataSource(getSuitType());
            if (oxygenSuitBeans != null && oxygenSuitBeans.size() != 0) {
                OxygenSuitModelProxy.getInstance().setSelectBean(oxygenSuitBeans.get(0), getSuitType());
                AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(oxygenSuitBeans.get(0), getAtmosphereType());
                getView().showLoading();
                getView().showSuit(false, oxygenSuitBeans.get(0));
                getProcessor().applySuit(oxygenSuitBeans.get(0));
            }
        }
    }

    /**
     * True when the processor reports the suit ready. In that case onBitmapReady passes the
     * overlay as hidden and saveImage adds no watermark.
     */
    public boolean isDefocusHidden() {
        return getProcessor() != null && getProcessor().isSuitReady();
    }

    /**
     * Runs on a background thread and, being sticky, also receives the last posted event when the
     * presenter registers. Events with a false flag, a missing processor or data holder, or an
     * invalid effect bitmap are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC, sticky = true)
    public void onEvent(final IndexFlagPair time) {
        if (!time.getFlag()) {
            return;
        }

        if (getProcessor() == null || getProcessor().getDataHolder() == null) {
            return;
        }

        NativeBitmap nativeBitmap = getProcessor().getDataHolder().getEffectBitmap();

        if (!BitmapUtils.isValid(nativeBitmap)) {
            return;
        }

        final Bitmap image = nativeBitmap.getImage();

        defocusEnabled = AppSettings.getAutoAddWatermark();
        // The lock stops two concurrent async events from both loading the bitmap; once loaded, it
        // is reused.
        synchronized (this) {
            if (defocusEnabled && defocusBitmap == null) {
                defocusBitmap = WatermarkManager.loadWatermark();
            }
        }

        // Views must be updated on the main thread, so the display is posted there. The processor
        // is started right after posting, without waiting for the bitmap to be shown.
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                getView().showBitmap(image);
                if (defocusEnabled) {
                    getView().showDefocusBitmap(true, defocusBitmap);
                }
            }
        });
        getProcessor().start();
    }
}
