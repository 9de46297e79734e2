/*
 * Runs an album photo through the GL photo engine. A bitmap passed to processPhoto is
 * face-detected, loaded into the engine, given face-reshape, makeup, atmosphere, filter and
 * defocus settings, and rendered, and the result goes back through ProcessCallback, mostly on the
 * main thread. Work moves between the caller, a TaskPools executor and the engine's GL thread; the
 * GL thread is reached through runOnEngine, which drops work once the state is DESTROYED.
 * initEngine must run first: it builds the engine, seeds the defocus parameters and moves the
 * state to CREATED, and the first valid output moves it to INIT_READY so later photos only reload.
 * AlbumSuitHelper holds the suit, atmosphere and defocus selections and applies them back through
 * the Host methods here, while outputs are copied into an LRU of BlurCache entries that
 * changeDefocus can reuse.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.support.face.FaceDetector;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.BitmapConverter;
import com.renvozo.oxygen.core.MTFilterControl;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.common.util.MediaUtils;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.helper.suit.AlbumSuitHelper;
import com.renvozo.oxygen.selfie.helper.suit.BaseSuitHelper;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.processor.texture.PhotoProcessor;
import com.renvozo.oxygen.selfie.util.cache.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumConfirmProcessor implements BaseSuitHelper.Host, PhotoProcessor.ProcessCallback {
    /**
     * Listener for start, results and failures. Most notifications reach it through postToMain,
     * but a cache hit in changeDefocus calls it on the caller's thread.
     */
    private ProcessCallback callback;
    /**
     * Lifecycle: DESTROYED from construction until initEngine calls start, CREATED until the first
     * valid engine output, then INIT_READY. release returns it to DESTROYED, after which
     * runOnEngine and requestRender do nothing.
     */
    private ProcessorStateEnum state;
    /**
     * Created lazily by postToMain and bound to the main looper.
     */
    private Handler mainHandler;
    /**
     * Created in initEngine; most engine calls check it for null, so calls made before initEngine
     * are skipped rather than failing.
     */
    private PhotoProcessor engine;
    /**
     * Receives each new output as its native preview; its old original bitmap is either recycled
     * or parked in pendingBitmaps.
     */
    private ImageDataHolder frameSource;
    /**
     * Kept across photos: ensureFaceData re-runs detection only when this is null or reports zero
     * faces.
     */
    private FaceData faceData;
    private NativeBitmap primaryBitmap;
    private NativeBitmap secondaryBitmap;
    /**
     * Original bitmaps whose recycling was deferred because a BlurCache entry was still saving.
     * Guarded by this object's monitor and emptied by releasePendingBitmaps.
     */
    private List<NativeBitmap> pendingBitmaps;
    /**
     * Built lazily by getBitmapCache; maps keys from buildCacheKey to saved render results.
     */
    private LruCache<String, BlurCache> bitmapCache;
    @NonNull
    private AlbumSuitHelper suitManager;
    /**
     * Aspect class passed to the engine with defocus makeup; it defaults to 4:3 and is recomputed
     * from each loaded bitmap by updatePreviewType.
     */
    private MTFilterControl.MBCARPreviewTypeEnum previewType;
    /**
     * Runs the body-mask preparation and also serves as the monitor that the mask waits block on.
     */
    private final PreviewBufferScaler bodyMaskJoiner;
    private boolean processingFlag;

    /**
     * Leaves the state DESTROYED, so nothing reaches the engine until initEngine calls start.
     */
    public AlbumConfirmProcessor() {
        suitManager = new AlbumSuitHelper(this);
        previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
        state = ProcessorStateEnum.DESTROYED;
        pendingBitmaps = new ArrayList<>();
        bodyMaskJoiner = new PreviewBufferScaler();
    }

    /**
     * Joins the three values with underscores; for example, suit "pure", defocus "3" and alpha 60
     * give "pure_3_60". Both onBitmapReady and changeDefocus build keys this way, so a lookup
     * finds a saved render only when all three values match.
     */
    private String buildCacheKey(String suitId, String defocusId, int defocusAlpha) {
        return suitId + "_" + defocusId + "_" + defocusAlpha;
    }

    /**
     * Silently skipped while the engine or its native processor is absent.
     */
    private void applyNativeProgress(int paramType, float value) {
        if (engine != null && engine.getProcessor() != null) {
            engine.getProcessor().setFaceLiftParam(paramType, value);
        }
    }

    // Waits until the body mask is done before running the callback; on the main thread the wait runs as a task.
    private void waitForMaskIfNeeded(final String defocusId, final int nAlpha, CompletionCallback callback) {
        if (needsMaskWait(defocusId, nAlpha)) {
            // Waiting here would block the main thread, so the same loop is moved into a
            // TaskManager task and the callback runs from its success handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                TaskManager.getInstance().submit(new SyncTask("Body_Mask_Join") {
                    @Override
                    public Object execute() {
                        synchronized (bodyMaskJoiner) {
                            // Loops because wait can return before the work is done, so each
                            // wakeup rechecks isWorking. The wait ends only when something
                            // notifies on bodyMaskJoiner.
                            while (bodyMaskJoiner.isWorking()) {
                                try {
                                    bodyMaskJoiner.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }
                    }
                }, new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
                return;
            }

            // Off the main thread the caller itself blocks until the mask work finishes, and the
            // callback then runs on that same thread.
            synchronized (bodyMaskJoiner) {
                while (bodyMaskJoiner.isWorking()) {
                    try {
                        bodyMaskJoiner.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Both branches fall through to run the callback synchronously when one is given; a
            // null callback just returns.
            if (callback == null) {
                return;
            }
        } else if (callback == null) {
            return;
        }

        callback.onComplete();
    }

    /**
     * A wait is needed only when a defocus effect is active (an id other than "0" and a nonzero
     * alpha) and the mask is still being built. For example, ("0", 50) or ("3", 0) never wait.
     */
    private boolean needsMaskWait(String defocusId, int nAlpha) {
        return !"0".equals(defocusId) && nAlpha != 0 && !bodyMaskJoiner.isReady() && bodyMaskJoiner.isWorking();
    }

    /**
     * Creates the temp path's directory, calls FileUtils.deleteDirectory on its parent, then
     * starts an asynchronous save and registers the entry under cacheKey. The entry reports
     * isSaving while the save is under way, which hasCachedBitmap checks.
     */
    private void saveBitmapToCache(String defocusID, String cacheKey, NativeBitmap bmp) {
        BlurCache blurCache = new BlurCache(defocusID, cacheKey);
        final String path = blurCache.getTempFilePath();
        com.renvozo.library.util.file.FileUtils.createDir(path);
        com.renvozo.library.util.file.FileUtils.deleteDirectory(new File(path).getParentFile(), false);
        blurCache.saveBitmapAsync(bmp);
        String dbKey = cacheKey;
        getBitmapCache().put(dbKey, blurCache);
    }

    /**
     * Drops work after release and while no engine exists; otherwise queues it for the engine's GL
     * thread.
     */
    private void runOnEngine(Runnable run) {
        if (state == ProcessorStateEnum.DESTROYED) {
            return;
        }

        if (engine != null) {
            engine.postToGlThread(run);
        }
    }

    /**
     * Every main-thread notification goes through one lazily created Handler on the main looper.
     */
    private void postToMain(Runnable run) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(run);
    }

    /**
     * Full path for a photo. Face data comes first so the load has faces, then the overlay, the
     * engine load with the body mask start, and the face-part values. The face-shape, makeup,
     * atmosphere and filter configuration is deferred until any body-mask wait for the current
     * defocus settings has ended.
     */
    private void applyBitmapPipeline(NativeBitmap bitmap) {
        ensureFaceData(bitmap);
        applySourceBitmap(bitmap);
        applyInitialBitmap(bitmap);
        findAlbumFaceParts();
        waitForMaskIfNeeded(suitManager.getDefocusId(), suitManager.getDefocusAlpha(), new CompletionCallback() {

            @Override
            public void onComplete() {
                applyFaceShapeConfig();
            }
        });
    }

    /**
     * Invalid bitmaps are ignored; the value returned by BitmapConverter.convert is what the
     * engine receives as overlay.
     */
    private void applySourceBitmap(NativeBitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }

        bitmap = BitmapConverter.convert(bitmap);
        if (engine != null) {
            engine.setOverlayBitmap(bitmap, true);
        }
    }

    /**
     * Keeps earlier face data when it has at least one face. A null result or zero faces triggers
     * a fresh detection on this bitmap.
     */
    private void ensureFaceData(NativeBitmap bitmap) {
        if (faceData != null) {
            final int faceCount = faceData.getFaceCount();
            if (faceCount != 0) {
                return;
            }
        }

        faceData = FaceDetector.getInstance().detectFaces(bitmap, true);
    }

    /**
     * This is the whole of the work for photos arriving in INIT_READY. There ensureFaceData is
     * skipped, so existing face data is reused and detection runs only when none exists.
     */
    private void applyInitialBitmap(NativeBitmap bitmap) {
        updatePreviewType(bitmap);
        if (faceData == null) {
            faceData = FaceDetector.getInstance().detectFaces(bitmap, true);
        }
        if (engine != null) {
            engine.loadBitmap(bitmap, faceData, false, true);
        }
        // The body-mask preparation starts only after the engine holds the bitmap, and it uses the
        // engine's processor.
        applyBodyMask(bitmap);
    }

    /**
     * Compares the long side over the short side with the device ratio from DeviceUtil. A
     * 1920x1080 image gives 1.78 and becomes 16:9 if the device ratio is within 0.1 of that.
     * Otherwise a 4000x3000 image at 1.33 exceeds 11/9 (about 1.22) and becomes 4:3, while a
     * square image at 1.0 becomes 1:1.
     */
    private void updatePreviewType(NativeBitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }

        float ratio;
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        if (bmpW > bmpH) {
            ratio = 1.0f * bmpW / bmpH;
        } else {
            ratio = 1.0f * bmpH / bmpW;
        }

        float screenRatio = (float) DeviceUtil.getScreenSize() / com.renvozo.library.util.device.DeviceUtil.getScreenWidth();
        if (Math.abs(ratio - screenRatio) <= 1 / 10f) {
            previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_16_V_9;
        } else if (ratio > 11 / 9f) {
            previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
        } else {
            previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_1_V_1;
        }
    }

    private void applyBodyMask(NativeBitmap bitmap) {
        if (engine == null || engine.getProcessor() == null) {
            return;
        }

        bodyMaskJoiner.scaleToBuffer(bitmap, engine.getProcessor());
    }

    /**
     * Recreates the list if it is null, under the same lock that releasePendingBitmaps uses.
     */
    private void addPendingBitmap(NativeBitmap bitmap) {
        synchronized (this) {
            if (pendingBitmaps == null) {
                pendingBitmaps = new ArrayList<>();
            }

            pendingBitmaps.add(bitmap);
        }
    }

    /**
     * Pushes each non-separator face-part item's progress to the native processor, and items of
     * disabled packages get their no-effect progress instead. Parameter 21 is set to 0.7 first,
     * and only when the album data source has packages.
     */
    private void findAlbumFaceParts() {
        if (engine == null || engine.getProcessor() == null) {
            return;
        }

        ARProcessor nativeProcessor = engine.getProcessor();
        ArrayList<FacePartPackageBean> nodes = FacePartModelProxy.getInstance().getDataSource(getFacePartType());
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        nativeProcessor.setFaceLiftParam(21, 0.7f);

        for (FacePartPackageBean parent : nodes) {
            if (parent.subNodes == null) {
                continue;
            }

            final boolean bEnable = FacePartModelProxy.getInstance().isBeanEnable(parent, getFacePartType());
            for (FoldListView.SubNode node : parent.subNodes) {
                FacePartSubItemBean subBean = (FacePartSubItemBean) node;
                if (subBean.isFolderSeparator()) {
                    continue;
                }

                nativeProcessor.setFaceLiftParam(subBean.getIntType(), !bEnable ? subBean.getNoneEffectNativeProgress() : subBean.getNativeProgress());
            }
        }
    }

    /**
     * Loads the face-shape plist and sets filter param 4124 to 0 before any per-item value, then
     * writes the face-part values. It ends with the atmosphere, makeup and filter updates,
     * followed by requestApply.
     */
    private void applyFaceShapeConfig() {
        if (engine == null || engine.getProcessor() == null) {
            return;
        }

        engine.getProcessor().applyFaceConfig("selfie/face_shape/configuration.plist");
        engine.getProcessor().setFilterParam(4124, 0);
        ArrayList<FacePartPackageBean> albumBeans = FacePartModelProxy.getInstance().getDataSource(getFacePartType());
        if (albumBeans != null) {
            for (FacePartPackageBean parentBean : albumBeans) {
                if (parentBean.subNodes == null) {
                    continue;
                }

                final boolean bEnabled = FacePartModelProxy.getInstance().isBeanEnable(parentBean, getFacePartType());
                // Package type 2 holds slim-face variants. Its selected item's int type, 101 to
                // 104, picks which slim list to drive; any other type leaves the list null, so
                // nothing is set.
                if (parentBean.getType() == 2) {
                    List<FacePartSubItemBean> slimBeans = null;
                    FacePartSubItemBean slimMainBean = parentBean.getSelectSubItemBean();
                    if (slimMainBean.getIntType() == 101) {
                        slimBeans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
                    } else if (slimMainBean.getIntType() == 102) {
                        slimBeans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
                    } else if (slimMainBean.getIntType() == 103) {
                        slimBeans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
                    } else if (slimMainBean.getIntType() == 104) {
                        slimBeans = FacePartModelProxy.getInstance().getRoundSlimFace(getFacePartType());
                    }
                    if (slimBeans != null) {
                        for (FacePartSubItemBean slimBean : slimBeans) {
                            // Negative defaults count as 0, and the default is doubled, scaled by
                            // the selected alpha and capped at 1. For example, default 40 and
                            // alpha 80 give 80 * 0.8 / 100 = 0.64, while default 70 and alpha 100
                            // give 1.4, which is cut to 1.
                            int progressMax = slimBean.getDefValue() <= 0 ? 0 : slimBean.getDefValue();
                            progressMax *= 2;
                            float pro = slimMainBean.getAlpha() / 100f * progressMax / 100f;
                            if (pro > 1) {
                                pro = 1;
                            }
                            engine.getProcessor().setFaceLiftParam(slimBean.getIntType(), !bEnabled ? slimBean.getNoneEffectNativeProgress() : pro);
                        }
                    }
                }

                // Type 2 packages also fall through to this loop, so their own sub-items are
                // written after the slim list.
                for (FoldListView.SubNode node : parentBean.subNodes) {
                    FacePartSubItemBean bean = (FacePartSubItemBean) node;
                    if (bean.isFolderSeparator()) {
                        continue;
                    }

                    int nNativeType = bean.getIntType();
                    // These six types are left out of this pass and keep the values written
                    // earlier, such as those from findAlbumFaceParts in the pipeline.
                    if (nNativeType == 1 || nNativeType == 10 || nNativeType == 19 || nNativeType == 11 || nNativeType == 13 || nNativeType == 16) {
                        continue;
                    }

                    engine.getProcessor().setFaceLiftParam(bean.getIntType(), !bEnabled ? bean.getNoneEffectNativeProgress() : bean.getNativeProgress());
                }
            }
        }

        applyAtmosphereConfig();
        applyOxygenSuitConfig();
        applyFilterGroup();
        // requestApply runs last so it follows the three suit-helper updates above.
        applyEngineConfig();
    }

    private void applyAtmosphereConfig() {
        suitManager.applyAtmosphere();
    }

    private void applyOxygenSuitConfig() {
        suitManager.applyMakeup();
    }

    private void applyFilterGroup() {
        suitManager.reapplyFilter();
    }

    /**
     * Assumes the engine and its processor exist. Callers reach it after an engine check or from
     * GL runnables queued by runOnEngine.
     */
    private void applyEngineConfig() {
        engine.getProcessor().getArFilter().requestApply();
    }

    /**
     * Walks from the end so removing by index never shifts an entry not yet visited; each bitmap
     * is recycled before it is removed.
     */
    private void releasePendingBitmaps() {
        synchronized (this) {
            if (pendingBitmaps == null) {
                return;
            }

            for (int index = pendingBitmaps.size() - 1; index >= 0; index--) {
                NativeBitmap bitmap = pendingBitmaps.get(index);
                BitmapUtils.recycleBitmap(bitmap);
                pendingBitmaps.remove(index);
            }
        }
    }

    /**
     * Created once under the class lock. Capacity is 10 entries when MediaUtils.hasEnoughSpace
     * reports room on external storage for 100, else 5.
     */
    private LruCache<String, BlurCache> getBitmapCache() {
        if (bitmapCache == null) {
            synchronized (AlbumConfirmProcessor.class) {
                if (bitmapCache == null) {
                    int maxCount = MediaUtils.hasEnoughSpace(Environment.getExternalStorageDirectory().getAbsolutePath(), 100) ? 10 : 5;
                    bitmapCache = new LruCache<>(maxCount);
                }
            }
        }

        return bitmapCache;
    }

    /**
     * Answers whether any cache entry is still being written, not whether one exists. Callers use
     * it to defer recycling an original bitmap; any exception is logged and counts as false, which
     * lets the recycling go ahead.
     */
    private boolean hasCachedBitmap() {
        try {
            for (Map.Entry<String, BlurCache> entry : getBitmapCache().getMap().entrySet()) {
                Object object = entry.getValue();
                if (!(object instanceof BlurCache)) {
                    continue;
                }

                BlurCache blurCache = (BlurCache) object;
                if (blurCache.isSaving()) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Debug.e(e);
            return false;
        }
    }

    /**
     * Every face-part lookup in this class uses the album data source.
     */
    private FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    /**
     * Switches to CREATED before posting onProcessStarted, so the listener already sees a live
     * state.
     */
    public void start() {
        state = ProcessorStateEnum.CREATED;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProcessStarted();
                }
            }
        });
    }

    /**
     * The alpha is stored on the suit bean in either mode, and nothing happens without a selected
     * suit. With bSync the renderer is left alone; otherwise a pool thread pushes the makeup alpha
     * and requests a render.
     */
    public void changeSuitAlpha(final int alpha, boolean bSync) {
        OxygenSuitBean oxygenSuitBean = suitManager.getSuit();
        if (oxygenSuitBean == null) {
            return;
        }

        oxygenSuitBean.setAlpha(alpha);
        if (!bSync) {
            final int _nAlpha = alpha;
            TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("Album-changeOxygenSuitAlpha") {
                @Override
                public void execute() {
                    suitManager.setMakeupAlpha(_nAlpha);
                    requestRender();
                }
            });
        }
    }

    /**
     * Host hook the suit helper uses to reach the GL thread; it has the same release and null
     * rules as runOnEngine.
     */
    @Override
    public void runOnRender(Runnable run) {
        runOnEngine(run);
    }

    /**
     * Unknown item ids are ignored. The engine update is posted to the GL thread, while the render
     * request is issued from the pool thread.
     */
    public void changeAtmosphereItemAlpha(final String itemID, final int alpha, boolean bSync) {
        Map<String, OxygenSuitItemBean> items = suitManager.getAtmosphereItems();
        if (items == null) {
            return;
        }

        OxygenSuitItemBean bean = items.get(itemID);
        if (bean == null) {
            return;
        }

        bean.setAlpha(alpha);
        if (!bSync) {
            final String _pItemID = itemID;
            final int _nAlpha = alpha;

            TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("Album-changeAtmosphereItemAlpha") {
                @Override
                public void execute() {
                    runOnEngine(new Runnable() {
                        @Override
                        public void run() {
                            suitManager.setAtmosphereItemAlpha(_pItemID, _nAlpha);
                        }
                    });

                    requestRender();
                }
            });
        }
    }

    /**
     * Uses the same slim formula as applyFaceShapeConfig, but with the caller's percent for every
     * item and no enabled check. An empty or null list only triggers the render.
     */
    public void changeFacePartAlpha(final List<FacePartSubItemBean> facePartSubItemBeanList, final float alphaPercent) {
        runOnEngine(new Runnable() {
            @Override
            public void run() {
                if (facePartSubItemBeanList != null && facePartSubItemBeanList.size() > 0) {
                    for (FacePartSubItemBean slimBean : facePartSubItemBeanList) {
                        int progressMax = slimBean.getDefValue() <= 0 ? 0 : slimBean.getDefValue();
                        progressMax *= 2;
                        float pro = alphaPercent / 100f * progressMax / 100f;
                        if (pro > 1) {
                            pro = 1;
                        }
                        applyNativeProgress(slimBean.getIntType(), pro);
                    }
                }
            }
        });
        requestRender();
    }

    /**
     * Writes one item's current native progress on the GL thread and renders; a null bean does
     * nothing.
     */
    public void changeFacePartItem(FacePartSubItemBean bean) {
        if (bean == null) {
            return;
        }

        final FacePartSubItemBean repaintBean = bean;
        runOnEngine(new Runnable() {
            @Override
            public void run() {
                applyNativeProgress(repaintBean.getIntType(), repaintBean.getNativeProgress());
            }
        });

        requestRender();
    }

    /**
     * Stores the single item in the suit helper right away with defocusSame false. With bSync the
     * engine is not touched; otherwise the atmosphere and requestApply run on the GL thread,
     * followed by a render.
     */
    public void changeAtmosphereItem(final AtmosphereSuitItemBean item, boolean bSync) {
        if (item == null) {
            return;
        }

        applySuitItems(false, new OxygenSuitItemBean[]{item.toOxygenSuitItemBean()});
        if (!bSync) {
            TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("Album-changeAtmosphereItem") {
                @Override
                public void execute() {
                    runOnEngine(new Runnable() {
                        @Override
                        public void run() {
                            applyAtmosphereConfig();
                            applyEngineConfig();
                        }
                    });

                    requestRender();
                }
            });
        }
    }

    private void applySuitItems(boolean defocusSame, OxygenSuitItemBean... itemBeans) {
        suitManager.updateAtmosphereItems(defocusSame, itemBeans);
    }

    /**
     * Batch form of changeAtmosphereItem that passes defocusSame through to the suit helper.
     */
    public void changeAtmosphereItems(boolean bSync, boolean defocusSame, OxygenSuitItemBean... itemBeans) {
        applySuitItems(defocusSame, itemBeans);
        if (!bSync) {
            TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("Album-changeAtmosphereItems") {
                @Override
                public void execute() {
                    runOnEngine(new Runnable() {
                        @Override
                        public void run() {
                            applyAtmosphereConfig();
                            applyEngineConfig();
                        }
                    });

                    requestRender();
                }
            });
        }
    }

    /**
     * Only records the selection in the helper; nothing is applied or rendered.
     */
    public void selectOxygenSuit(OxygenSuitBean bean) {
        suitManager.setSuitBean(bean);
    }

    /**
     * Requires a non-null bean. The helper applies the suit first, and when defocusSame is true no
     * render follows here. Otherwise the chain waits for any pending body mask, then a pool task
     * queues makeup, atmosphere, filter and requestApply on the GL thread and renders.
     */
    public void changeOxygenSuit(final OxygenSuitBean oxygenSuitBean, boolean defocusSame) {
        suitManager.applySuit(oxygenSuitBean, defocusSame);
        final boolean bDefocusSame = oxygenSuitBean.isRealOriginal();
        if (!defocusSame) {
            waitForMaskIfNeeded(suitManager.getDefocusId(), suitManager.getDefocusAlpha(), new CompletionCallback() {
                @Override
                public void onComplete() {
                    TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("Album-changeOxygenSuit") {
                        @Override
                        public void execute() {
                            runOnEngine(new Runnable() {
                                @Override
                                public void run() {
                                    applyOxygenSuitConfig();
                                    applyAtmosphereConfig();
                                    applyFilterGroup();
                                    applyEngineConfig();
                                }
                            });

                            requestRender();
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true only when asynchronous defocus rendering was queued. A released processor
     * reports failure to the listener, and a null bean, an empty id or an unchanged id and alpha
     * are ignored. A valid cached render for the new key is shown straight away, and with bSync
     * only the helper's parameters change.
     */
    public boolean changeDefocus(final BlurBean bean, boolean bSync) {
        if (state == ProcessorStateEnum.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProcessFailed();
                    }
                }
            });
            return false;
        }

        if (bean == null) {
            return false;
        } else if (TextUtils.isEmpty(bean.getID())) {
            return false;
        } else if (bean.getID().equals(suitManager.getDefocusId()) && bean.getAlpha() == suitManager.getDefocusAlpha()) {
            return false;
        }

        // Parameters are stored before the cache check, so the helper reflects the request even
        // when a cached bitmap answers it.
        suitManager.setDefocusParams(bean.getID(), bean.getAlpha());

        final String suitID;
        OxygenSuitBean oxygenSuitBean = suitManager.getSuit();
        if (oxygenSuitBean != null) {
            suitID = oxygenSuitBean.getId();
        } else {
            // Without a suit the key uses "pure", as onBitmapReady does, so both build the same
            // key.
            suitID = "pure";
        }

        String cacheKey = buildCacheKey(suitID, bean.getID(), bean.getAlpha());
        BlurCache blurCache = getBitmapCache().get(cacheKey);
        if (blurCache != null && blurCache.hasCache()) {
            NativeBitmap bitmap = blurCache.loadBitmap();
            if (BitmapUtils.isValid(bitmap)) {
                if (frameSource != null) {
                    // While any cache save is still running, the old original is parked in
                    // pendingBitmaps instead of being recycled; otherwise earlier parked bitmaps
                    // and the original are recycled now.
                    if (hasCachedBitmap()) {
                        addPendingBitmap(frameSource.getOriginalBitmap());
                    } else {
                        releasePendingBitmaps();
                        NativeBitmap origin = frameSource.getOriginalBitmap();
                        BitmapUtils.recycleBitmap(origin);
                    }

                    frameSource.setNativePreview(bitmap);
                }

                // Called directly on the current thread, unlike the posted notifications
                // elsewhere.
                if (callback != null) {
                    callback.onBitmapReady(bitmap.getImage());
                }

                return false;
            }
        }

        if (!bSync) {
            // Only the asynchronous path waits for the body mask, and only when the new defocus
            // settings need it.
            waitForMaskIfNeeded(bean.getID(), bean.getAlpha(), new CompletionCallback() {
                @Override
                public void onComplete() {
                    TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("Album-changeDefocus") {
                        @Override
                        public void execute() {
                            runOnEngine(new Runnable() {
                                @Override
                                public void run() {
                                    if (engine == null || engine.getProcessor() == null) {
                                        return;
                                    }

                                    // An original bean clears the Defocus makeup by passing a null
                                    // path. Other beans load their plist, internal ones from the
                                    // bundled selfie/atmosphere/Defocus/<id> folder, and the
                                    // strength is the alpha over 100, so 60 gives 0.6.
                                    if (bean.isOriginal()) {
                                        Map<String, String> map = new HashMap<>(2);
                                        map.put("Defocus", null);
                                        engine.getProcessor().applyMakeupWithPreview(map, true, previewType);
                                    } else {
                                        String filePath = bean.getConfigPlistPath();
                                        if (bean.isInternal()) {
                                            filePath = String.format("selfie/atmosphere/Defocus/%s/configuration.plist", bean.getID());
                                        }

                                        Map<String, String> map = new HashMap<>(2);
                                        map.put("Defocus", filePath);
                                        engine.getProcessor().applyMakeupWithPreview(map, true, previewType);
                                        engine.getProcessor().setFilterValue("Defocus", (float) (bean.getAlpha()) / 100);
                                    }

                                    applyEngineConfig();
                                }
                            });
                            requestRender();
                        }
                    });
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Interface callback that has no effect here.
     */
    @Override
    public void onAlphaChanged(int progress) {
    }

    /**
     * Reports what the suit helper's isTimeSuit returns.
     */
    public boolean isSuitReady() {
        return suitManager.isTimeSuit();
    }

    /**
     * Must run before any processing. It builds a 1080x1920 engine with AR filter, filter control,
     * blur and dark corner enabled, registers this as its callback and sets fixed processor modes.
     * The defocus parameters are seeded from the suit's native defocus item, or "0" and 0 when
     * there is none, and start then switches to CREATED.
     */
    public void initEngine() {
        ARProcessor.ProcessorConfig.ProcessorConfigBuilder builder = new ARProcessor.ProcessorConfig.ProcessorConfigBuilder();
        builder.withWidth(1080);
        builder.withHeight(1920);
        builder.withArFilterEnabled(true);
        builder.withFilterControlEnabled(true);
        builder.withBlurEnabled(true);
        builder.withDarkCornerEnabled(true);

        ARProcessor.ProcessorConfig config = builder.build();
        engine = new PhotoProcessor(config);
        engine.setCallback(this);
        engine.getProcessor().setFrameDataType(3);
        engine.getProcessor().setSelfieModel(MTFilterControl.MBCSelfieModelEnum.MBC_ALBUM_MODEL_NORMAL);
        engine.getProcessor().setRenderSort(0);
        OxygenSuitBean oxygenSuitBean = suitManager.getSuit();
        if (oxygenSuitBean != null && oxygenSuitBean.getNativeOxygenSuitBean() != null && oxygenSuitBean.getNativeOxygenSuitBean().getDefocus() != null) {
            OxygenSuitItemBean suitItemBean = oxygenSuitBean.getNativeOxygenSuitBean().getDefocus();
            suitManager.setDefocusParams(suitItemBean.getId(), suitItemBean.getAlpha());
        } else {
            suitManager.setDefocusParams("0", 0);
        }

        start();
    }

    /**
     * Host accessor; the value reflects the last bitmap measured by updatePreviewType.
     */
    @Override
    public MTFilterControl.MBCARPreviewTypeEnum getPreviewType() {
        return previewType;
    }

    /**
     * Null before initEngine.
     */
    @Override
    public ARProcessor getRenderer() {
        return engine == null ? null : engine.getProcessor();
    }

    /**
     * Returns processingFlag as it stands.
     */
    @Override
    public boolean isPreviewDisabled() {
        return processingFlag;
    }

    public ProcessorStateEnum getState() {
        return state;
    }

    public OxygenSuitBean getOxygenSuit() {
        return suitManager.getSuit();
    }

    public Map<String, OxygenSuitItemBean> getAtmosphereItems() {
        return suitManager.getAtmosphereItems();
    }

    /**
     * Collects active face-part items keyed by native int type, and a later item with the same
     * type replaces an earlier one. Disabled packages, package types 101 to 104, separators and
     * zero-alpha items are left out, and a type 2 package contributes only its selected item,
     * whatever its alpha.
     */
    public Map<Integer, FacePartSubItemBean> getFacePartItems() {
        HashMap<Integer, FacePartSubItemBean> multi = new HashMap<>(32);
        ArrayList<FacePartPackageBean> albumBeans = FacePartModelProxy.getInstance().getDataSource(getFacePartType());
        if (albumBeans == null) {
            return multi;
        }
        for (FacePartPackageBean packageBean : albumBeans) {
            final boolean bEnable = FacePartModelProxy.getInstance().isBeanEnable(packageBean, getFacePartType());
            if (!bEnable) {
                continue;
            }

            if (packageBean.subNodes == null) {
                continue;
            }

            if (packageBean.getType() == 2) {
                multi.put(packageBean.getSelectSubItemBean().getIntType(), packageBean.getSelectSubItemBean());
                continue;
            }

            int packageType = packageBean.getType();
            if (packageType == 101 || packageType == 102 || packageType == 103 || packageType == 104) {
                continue;
            }

            for (FoldListView.SubNode node : packageBean.subNodes) {
                if (!(node instanceof FacePartSubItemBean)) {
                    continue;
                }

                FacePartSubItemBean subItemBean = (FacePartSubItemBean) node;
                if (subItemBean.isFolderSeparator() || subItemBean.getAlpha() == 0) {
                    continue;
                }

                multi.put(subItemBean.getIntType(), subItemBean);
            }

        }
        return multi;
    }

    /**
     * Returns the defocus id held by the suit helper.
     */
    public String getSuitId() {
        return suitManager.getDefocusId();
    }

    /**
     * Returns the defocus alpha held by the suit helper.
     */
    public int getSuitAlpha() {
        return suitManager.getDefocusAlpha();
    }

    /**
     * Resets filter param 4124 and parameter 21 to 0 on the calling thread, then queues a rewrite
     * of every face-part value on the GL thread.
     */
    public void refreshFaceParts() {
        ArrayList<FacePartPackageBean> nodes = FacePartModelProxy.getInstance().getDataSource(getFacePartType());
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        if (engine != null && engine.getProcessor() != null) {
            engine.getProcessor().setFilterParam((4124), 0);
            engine.getProcessor().setFaceLiftParam(21, 0);
        }

        applyFacePartProgress(nodes);
    }

    /**
     * A finished face detection only needs a new frame.
     */
    @Override
    public void onFaceDetected() {
        requestRender();
    }

    /**
     * Ignored after release or before initEngine; otherwise asks the engine to process a frame.
     */
    public void requestRender() {
        if (state == ProcessorStateEnum.DESTROYED) {
            return;
        }
        if (engine == null) {
            return;
        }
        engine.process();
    }

    /**
     * Unlike applyFaceShapeConfig, a type 2 package here only drives its slim list and skips its
     * own sub-items, and no types are excluded from the plain loop.
     */
    private void applyFacePartProgress(final ArrayList<FacePartPackageBean> nodes) {
        runOnEngine(new Runnable() {
            @Override
            public void run() {
                for (FacePartPackageBean parent : nodes) {
                    if (parent.subNodes == null) {
                        continue;
                    }

                    final boolean bEnable = FacePartModelProxy.getInstance().isBeanEnable(parent, getFacePartType());
                    if (parent.getType() == 2) {
                        List<FacePartSubItemBean> slimBeans = null;
                        FacePartSubItemBean slimSelectedBean = parent.getSelectSubItemBean();
                        if (slimSelectedBean.getIntType() == 101) {
                            slimBeans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
                        } else if (slimSelectedBean.getIntType() == 102) {
                            slimBeans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
                        } else if (slimSelectedBean.getIntType() == 103) {
                            slimBeans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
                        } else if (slimSelectedBean.getIntType() == 104) {
                            slimBeans = FacePartModelProxy.getInstance().getRoundSlimFace(getFacePartType());
                        }
                        if (slimBeans != null && slimBeans.size() > 0) {
                            for (FacePartSubItemBean slimBean : slimBeans) {
                                int progressMax = slimBean.getDefValue() <= 0 ? 0 : slimBean.getDefValue();
                                progressMax *= 2;
                                float pro = slimSelectedBean.getAlpha() / 100f * progressMax / 100f;
                                if (pro > 1) {
                                    pro = 1;
                                }
                                applyNativeProgress(slimBean.getIntType(), !bEnable ? slimBean.getNoneEffectNativeProgress() : pro);
                            }
                        }
                        continue;
                    }

                    for (FoldListView.SubNode node : parent.subNodes) {
                        FacePartSubItemBean bean = (FacePartSubItemBean) node;
                        if (bean.isFolderSeparator()) {
                            continue;
                        }

                        applyNativeProgress(bean.getIntType(), !bEnable ? bean.getNoneEffectNativeProgress() : bean.getNativeProgress());
                    }
                }
            }
        });
        requestRender();
    }

    public void setCallback(ProcessCallback callback) {
        this.callback = callback;
    }

    /**
     * Needed for outputs to reach the preview and for old originals to be recycled; without it,
     * results only go to the listener and the cache.
     */
    public void setDataHolder(ImageDataHolder holder) {
        frameSource = holder;
    }

    /**
     * Invalid input or a released processor reports failure on the main thread. Otherwise a pool
     * task queues the work on the GL thread and requests a render. Before the first output the
     * full pipeline runs; afterwards only applyInitialBitmap reloads the bitmap.
     */
    public void processPhoto(NativeBitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProcessFailed();
                    }
                }
            });
            return;
        }

        if (state == ProcessorStateEnum.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProcessFailed();
                    }
                }
            });
            return;
        }

        final NativeBitmap _bmp = bitmap;
        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("PictureConfirmProcessor - process") {
            @Override
            public void execute() {
                runOnEngine(new Runnable() {
                    @Override
                    public void run() {
                        if (state == ProcessorStateEnum.INIT_READY) {
                            applyInitialBitmap(_bmp);
                        } else {
                            applyBitmapPipeline(_bmp);
                        }
                    }
                });
                requestRender();
            }
        });
    }

    /**
     * The state switches first so queued runOnEngine work and render requests are dropped, then
     * the engine and the held bitmaps are released.
     */
    public void release() {
        state = ProcessorStateEnum.DESTROYED;
        if (engine != null) {
            engine.release();
        }

        releasePendingBitmaps();
        BitmapUtils.recycleBitmap(primaryBitmap);
        BitmapUtils.recycleBitmap(secondaryBitmap);
    }

    /**
     * Handles the engine's finished output. An invalid bitmap only reports failure on the main
     * thread. A valid one moves the state to INIT_READY unless released, so later processPhoto calls take the
     * short reload path.
     */
    @Override
    public void onBitmapReady(final NativeBitmap output) {
        if (!BitmapUtils.isValid(output)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProcessFailed();
                    }
                }
            });

            return;
        }

        // Keeps DESTROYED if release already ran, so a late output cannot revive the processor.
        if (state != ProcessorStateEnum.DESTROYED) {
            state = ProcessorStateEnum.INIT_READY;
        }
        if (frameSource != null) {
            if (hasCachedBitmap()) {
                addPendingBitmap(frameSource.getOriginalBitmap());
            } else {
                releasePendingBitmaps();
                NativeBitmap original = frameSource.getOriginalBitmap();
                NativeBitmap origin = frameSource.getEffectBitmap();
                // Uses the same deferral rule as changeDefocus, except that the original is also
                // kept when it is the very same object as the effect bitmap.
                if (original != origin) {
                    BitmapUtils.recycleBitmap(original);
                }
            }

            frameSource.setNativePreview(output);
        }

        final String suitId;
        OxygenSuitBean oxygenSuitBean = suitManager.getSuit();
        if (oxygenSuitBean != null) {
            suitId = oxygenSuitBean.getId();
        } else {
            suitId = "pure";
        }

        String key = buildCacheKey(suitId, suitManager.getDefocusId(), suitManager.getDefocusAlpha());
        // The cache gets its own copy, so the saved image stays separate from the output used as
        // the preview. The key records the suit and defocus settings that produced it.
        saveBitmapToCache(suitManager.getDefocusId(), key, output.copy());
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBitmapReady(output.getImage());
                }
            }
        });
    }

    /**
     * Continuation that runs once a body-mask wait has ended.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Listener for processor results; onBitmapReady receives the Android Bitmap taken from the
     * engine's NativeBitmap.
     */
    public interface ProcessCallback {
        void onProcessStarted();

        void onBitmapReady(Bitmap bitmap);
        void onProcessFailed();
    }

    /**
     * Transitions are listed on the state field.
     */
    public enum ProcessorStateEnum {
        CREATED,
        DESTROYED,
        INIT_READY
    }

}
