/*
 * Runs a captured picture through the AR render engine held in a FrameProcessor and hands the
 * rendered preview back through ProcessorListener, with optional acne and nevus removal and a
 * depth blur. initProcessor builds the engine and default blur settings, and startProcessing
 * reports onReady. processPicture then moves work from a pool thread onto the render thread: the
 * first picture goes through startInitTask, later ones only through runProcessing, and
 * suspendProcessing queues the engine's process step. The engine answers in onBitmapReady, which
 * swaps the preview in imageSource, caches a copy per blur id and alpha on disk, and notifies the
 * listener on the main thread. applyBlur serves a cached result when one exists and otherwise
 * re-renders; processPicture, applyBlur and all render-thread work are refused while state is
 * DESTROYED.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.support.face.FaceDetector;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.BitmapConverter;
import com.renvozo.oxygen.core.MTFilterControl;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.MediaUtils;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.util.task.multi.BitmapMultiTask;
import com.renvozo.oxygen.framework.common.util.task.multi.ResultAction;
import com.renvozo.oxygen.framework.common.util.task.multi.ResultCallbackAdapter;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.data.entity.SkeletonBean;
import com.renvozo.oxygen.selfie.helper.suit.BaseSuitHelper;
import com.renvozo.oxygen.selfie.helper.suit.SelfieSkeletonHelper;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.processor.texture.FrameProcessor;
import com.renvozo.oxygen.selfie.util.SelfieLogger;
import com.renvozo.oxygen.selfie.util.cache.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies selfie effects to a picture on the render thread and caches blur results.
 */
public class SelfieProcessor implements BaseSuitHelper.Host, FrameProcessor.FrameCallback {

    /**
     * 处理结果回调
     */
    public interface ProcessorListener {
        /**
         * 初始化完成
         */
        void onReady();

        /**
         * 处理失败
         */
        void onFailed();

        void onBitmapReady(Bitmap image);

        void runOnRender(Runnable runnable);
    }
    public interface DoneCallback {
        void onDone();
    }
    /**
     * Starts at DESTROYED. startProcessing moves it to CREATED, a successful render in
     * onBitmapReady moves it to INIT_READY, and destroy returns it to DESTROYED. processPicture
     * uses INIT_READY to skip the full init path.
     */
    private enum State {
        CREATED, DESTROYED, INIT_READY
    }

    /**
     * Cleared by suspendProcessing(true) when render work is queued, and set again when
     * onBitmapReady gets a valid result; exposed through isReady.
     */
    private boolean ready = true;
    private Handler mainHandler;
    private FrameProcessor effectProcessor;
    @NonNull
    private SelfieSkeletonHelper dataHelper = new SelfieSkeletonHelper(this);
    private int intensity;
    private FaceData faceData;
    private ProcessorListener processorListener;
    private ImageDataHolder imageSource;
    private LruCache<String, BlurCache> bitmapCache;
    /**
     * Static timestamp used only to log how long the acne step and the engine load took.
     */
    private static long lastTimeMillis;
    private State state = State.DESTROYED;

    /**
     * Recomputed from each picture's shape in updatePreviewType and passed to the engine whenever
     * blur settings are applied.
     */
    private MTFilterControl.MBCARPreviewTypeEnum previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;

    private boolean bodyMaskEnabled;

    /**
     * Serves both as the buffer that saveLayerBitmap scales the picture into and as the monitor
     * that runAfterUnlock waits on while it reports isWorking.
     */
    private final PreviewBufferScaler lock = new PreviewBufferScaler();

    //去痘去痣的图片
    private NativeBitmap originalBitmap;
    /**
     * Like originalBitmap, set only by the spot-removal callback in applyFaceEffect. Once both are
     * valid, later init runs reuse them instead of detecting again, and destroy recycles both.
     */
    private NativeBitmap resultBitmap;

    //缓存图片，稍后统一回收
    private List<NativeBitmap> pendingBitmaps = new ArrayList<>();

    SelfieProcessor() {
    }

    /**
     * Returns the bitmap the engine should load. It returns the input itself when the input is
     * invalid, when both acne and nevus switches are off, when no face is found, or when
     * flatNativeBitmap is missing. It returns the copy kept from an earlier run while that run's
     * result is still valid. Otherwise it returns a fresh copy whose spot removal finishes
     * asynchronously. flatNativeBitmap is recycled on the switch-off, reuse and no-face exits but
     * kept on the async path.
     */
    private NativeBitmap applyFaceEffect(final NativeBitmap originalBitmap, final NativeBitmap flatNativeBitmap) {
        if (!BitmapUtils.isValid(originalBitmap)) {
            return originalBitmap;
        }

        final boolean acneSwitch = AppSettings.getAcneSwitch();
        final boolean nevusSwitch = AppSettings.getNevusSwitch();
        if (!acneSwitch && !nevusSwitch) {
            if (flatNativeBitmap != null) {
                flatNativeBitmap.recycle();
            }
            return originalBitmap;
        }

        // A previous result only needs to be pushed back to the effect processor as its overlay;
        // no detection runs.
        if (BitmapUtils.isValid(this.originalBitmap) && BitmapUtils.isValid(resultBitmap)) {
            if (effectProcessor != null) {
                effectProcessor.setOverlayBitmap(resultBitmap, false);
            }
            if (flatNativeBitmap != null) {
                flatNativeBitmap.recycle();
            }
            return this.originalBitmap;
        }

        // Faces passed in through setFaceData or found earlier are reused; detection runs only
        // when there are none.
        if (faceData == null || faceData.getFaceCount() == 0) {
            faceData = FaceDetector.getInstance().detectFaces(originalBitmap, true);
        }

        if (faceData.getFaceCount() <= 0) {
            if (flatNativeBitmap != null) {
                flatNativeBitmap.recycle();
            }
            return originalBitmap;
        }
        if (flatNativeBitmap == null || flatNativeBitmap.isRecycled()) {
            return originalBitmap;
        }

        // All three actions and the later spot removal read this copy rather than the caller's
        // bitmap.
        final NativeBitmap copy = originalBitmap.copy();
        final InterFacePoint interFacePoint = new InterFacePoint();
        interFacePoint.run(copy, faceData);

        // One flag per detected face, filled by the glasses action and read by removeSpots in
        // deliver.
        final boolean[] glassesFlags = new boolean[faceData.getFaceCount()];

        new BitmapMultiTask.Builder()
                .setCallback(new ResultCallbackAdapter<NativeBitmap>() {
                    @Override
                    public void deliver(@Nullable final List<NativeBitmap> list, @Nullable final Throwable throwable) {
                        // deliver takes the three action results by position. It does nothing when
                        // the list is null or empty, which keeps the reuse check at the top of
                        // this method false for the next run.
                        if (list != null && !list.isEmpty()) {

                            final NativeBitmap enhancement = list.get(0);
                            final NativeBitmap skinMask = list.get(1);
                            final NativeBitmap nevus = list.get(2);
                            resultBitmap = SpotRemovalProcessor.removeSpots(copy, enhancement, skinMask, nevus, glassesFlags, faceData, interFacePoint, acneSwitch,
                                    nevusSwitch);

                            // The three intermediate bitmaps are recycled once removeSpots has
                            // used them; only copy and resultBitmap are kept.
                            enhancement.recycle();
                            skinMask.recycle();
                            nevus.recycle();

                            // Storing copy here completes the pair that the reuse check at the top
                            // of this method looks for.
                            SelfieProcessor.this.originalBitmap = copy;
                            if (effectProcessor != null) {
                                effectProcessor.setOverlayBitmap(resultBitmap, false);
                            }

                        }
                    }
                })
                .addAction(new ResultAction() {
                    @Override
                    public Object get() {
                        return compute();
                    }

                    public NativeBitmap compute() {
                        return BitmapConverter.convert(copy);
                    }
                })
                .addAction(new ResultAction() {
                    @Override
                    public Object get() {
                        return compute();
                    }

                    public NativeBitmap compute() {
                        return SpotRemovalProcessor.detectNevus(copy, faceData, interFacePoint);
                    }
                })
                .addAction(new ResultAction() {
                    @Override
                    public Object get() {
                        return compute();
                    }

                    public NativeBitmap compute() {
                        return SpotRemovalProcessor.detectGlasses(copy, glassesFlags, faceData, interFacePoint);
                    }
                })
                .enableAutoStart()
                .start();

        // Returns the copy, which becomes this.originalBitmap once deliver has run.
        return copy;
    }

    /**
     * Runs callback once the lock stops working, but waits only when canApplyEffect holds;
     * otherwise callback runs at once on the calling thread. With a null callback nothing runs
     * after the wait.
     */
    private void runAfterUnlock(final String id, final int alpha, final DoneCallback callback) {
        if (canApplyEffect(id, alpha)) {
            boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
            // The main thread does not block on the monitor. The wait moves into a SyncTask, and
            // callback runs from its onSuccess; onFailure drops the callback.
            if (mainThread) {
                TaskManager.getInstance().submit(new SyncTask("Body_Mask_Join") {
                    @Override
                    public Object execute() {
                        synchronized (lock) {
                            // The loop rechecks isWorking after every wake-up, so an early notify
                            // does not release the wait while the buffer is busy; an interrupt is
                            // logged and waiting continues.
                            while (lock.isWorking()) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    }
                }, new TaskCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (callback != null) {
                            callback.onDone();
                        }

                    }

                    @Override
                    public void onFailure() {

                    }
                });
                return;
            } else {
                synchronized (lock) {
                    while (lock.isWorking()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback == null) {
                    return;
                }
            }
        } else if (callback == null) {
            return;
        }
        callback.onDone();
    }

    /**
     * The entry is put into the LRU cache right after saveBitmapAsync is started, so lookups can
     * find it while its write is under way; hasCachedEffect checks entries for isSaving.
     */
    private void cacheEffect(final String id, final String cacheKey, final NativeBitmap cache) {
        BlurCache blurCache = new BlurCache(id, cacheKey);
        String tempFilePath = blurCache.getTempFilePath();
        FileUtils.ensureDirectory(tempFilePath);
        FileUtils.deleteDirectory(new File(tempFilePath).getParentFile(), false);
        blurCache.saveBitmapAsync(cache);
        getBitmapCache().put(cacheKey, blurCache);
    }


    /**
     * True only for a real blur while the buffer is busy: id not "0", alpha not 0, lock not ready
     * and still working. Example: id "0" or alpha 0 gives false, so runAfterUnlock calls back at
     * once.
     */
    private boolean canApplyEffect(String id, int alpha) {

        if (lock == null) {
            return false;
        }
        return !"0".equals(id) && alpha != 0 &&
                !lock.isReady() && lock.isWorking();
    }

    @NonNull
    private String buildCacheKey(final String id, final int alpha) {
        return id + '_' + alpha;
    }

    private void postToMain(final Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * Does nothing once destroyed or before initProcessor. With force set, it clears ready and
     * queues the engine's process step on the render thread; with force false it has no effect.
     */
    private void suspendProcessing(final boolean force) {
        if (state == State.DESTROYED) {
            return;
        }
        if (effectProcessor == null) {
            return;
        }
        if (force) {
            ready = false;
            runOnRender(new Runnable() {
                @Override
                public void run() {
                    effectProcessor.process();
                }
            });
        }
    }

    /**
     * Full first-picture path, run on the render thread. It builds the flat mask, applies acne and
     * nevus removal, loads the result into the engine and scales it into the lock buffer. Then it
     * waits for the buffer if a blur is active and applies every suit setting, logging each step's
     * time against lastTimeMillis.
     */
    private void startInitTask(final NativeBitmap originalBitmap) {
        SelfieLogger.logDebug(">>>Processor initTask");
        lastTimeMillis = System.currentTimeMillis();
        final NativeBitmap flatNativeBitmap = prepareBitmap(originalBitmap);

        final NativeBitmap faceBitmap = applyFaceEffect(originalBitmap, flatNativeBitmap);
        SelfieLogger.logDebug(">>>Effect Acne time=" + (System.currentTimeMillis() - lastTimeMillis));
        lastTimeMillis = System.currentTimeMillis();
        runProcessing(faceBitmap);
        runAfterUnlock(dataHelper.getDefocusId(), dataHelper.getDefocusAlpha(), new DoneCallback() {
            @Override
            public void onDone() {
                runInitSteps();
            }
        });
    }


    /**
     * Applies the face shape and face parts, then the helper calls behind the acne, filter,
     * texture and color wrappers, and last requestApply so the AR filter takes the new parameters.
     */
    private void runInitSteps() {
        dataHelper.loadFaceShapeConfig();
        dataHelper.applyFacePart();
        applyAcneParams();
        applyFilterParams();
        applyTextureParams();
        applyColorParams();
        refreshEffect();
    }

    /**
     * Compares the picture's long-to-short side ratio with the screen ratio, so orientation does
     * not matter. Example: 3000x4000 gives 1.333; if that is more than 0.1 from the screen ratio,
     * it exceeds 1.2222222 and selects 4:3. Under the same condition 1000x1000 gives 1.0 and
     * selects 1:1. An invalid bitmap keeps the previous type.
     */
    private void updatePreviewType(final NativeBitmap bitmap) {

        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        float screenRatio;
        if (w > h) {
            screenRatio = w * 1.0f / h;
        } else {
            screenRatio = h * 1.0f / w;
        }
        final float targetRatio = (float) DeviceUtil.getScreenSize() / (float) DeviceUtil.getScreenHeight();
        if (Math.abs(screenRatio - targetRatio) <= 0.1f) {
            previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_16_V_9;
        } else if (screenRatio > 1.2222222f) {
            previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
        } else {
            previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_1_V_1;
        }

    }

    /**
     * Marks the processor CREATED so render work is accepted, then posts onReady to the main
     * thread.
     */
    public void startProcessing() {
        state = State.CREATED;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (processorListener != null) {
                    processorListener.onReady();
                }
            }
        });
    }

    /**
     * Converts the picture and gives the result to the effect processor as its mask; returns null
     * for an invalid input.
     */
    private NativeBitmap prepareBitmap(NativeBitmap originalBitmap) {
        if (!BitmapUtils.isValid(originalBitmap)) {
            return null;
        }
        NativeBitmap flatNativeBitmap = BitmapConverter.convert(originalBitmap);
        if (effectProcessor != null) {
            effectProcessor.setMaskBitmap(flatNativeBitmap, false);
        }
        return flatNativeBitmap;
    }

    /**
     * Called from startInitTask and, once state is INIT_READY, directly for later pictures. Faces
     * are detected only when none are held, so faceData kept from an earlier picture is used for
     * this one.
     */
    private void runProcessing(final NativeBitmap originalBitmap) {

        updatePreviewType(originalBitmap);
        if (faceData == null) {
            faceData = FaceDetector.getInstance().detectFaces(originalBitmap, true);
        }
        if (effectProcessor != null) {
            effectProcessor.loadBitmap(originalBitmap, faceData, false, true);
        }
        saveLayerBitmap(originalBitmap);
    }



    /**
     * refresh the parameters of the AR filter
     */
    private void refreshEffect() {
        // effectProcessor is dereferenced directly, so this requires initProcessor to have run.
        final ARProcessor engine = effectProcessor.getEngine();
        engine.getArFilter().requestApply();
    }

    private void saveLayerBitmap(NativeBitmap mosiacLayerOriginalBitmap) {
        // Skipped before initProcessor; otherwise scales the loaded picture into the lock buffer
        // whose busy state runAfterUnlock waits on.
        if (effectProcessor != null && effectProcessor.getEngine() != null) {
            lock.scaleToBuffer(mosiacLayerOriginalBitmap, effectProcessor.getEngine());
        }

    }

    private void applyFilterParams() {
        dataHelper.applyBodySlim();
    }

    private void applyTextureParams() {
        dataHelper.applyAtmosphere();
    }

    private void applyColorParams() {
        dataHelper.applyMakeup();
    }

    private void applyAcneParams() {
        dataHelper.reapplyFilter();
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setFaceData(FaceData faceData) {
        this.faceData = faceData;
    }

    private LruCache<String, BlurCache> getBitmapCache() {
        // Created lazily with double-checked locking on the class. Capacity is 5 entries when
        // hasEnoughSpace fails for the threshold 100, else 10, and stays fixed once created.
        if (bitmapCache == null) {
            synchronized (SelfieProcessor.class) {
                if (bitmapCache == null) {
                    boolean limitSize =
                            !MediaUtils.hasEnoughSpace(Environment.getExternalStorageDirectory().getAbsolutePath(), 100);
                    bitmapCache = new LruCache<>(limitSize ? 5 : 10);
                }
            }
        }
        return bitmapCache;
    }

    @Override
    public void onBitmapReady(final NativeBitmap bitmap) {
        SelfieLogger.logDebug(">>>Effect afterLoad = " + (System.currentTimeMillis() - lastTimeMillis));
        if (!BitmapUtils.isValid(bitmap)) {
            SelfieLogger.logDebug("bitmap is null");
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onFailed();
                    }
                }
            });
            return;
        }
        ready = true;
        state = State.INIT_READY;
        if (imageSource != null) {
            // While any cache entry is still being written, the old preview is parked in
            // pendingBitmaps instead of recycled; otherwise the parked ones and the old preview
            // are recycled now.
            if (hasCachedEffect()) {
                addPendingBitmap(imageSource.getOriginalBitmap());
            } else {
                recyclePendingBitmaps();
                BitmapUtils.recycleBitmap(imageSource.getOriginalBitmap());
            }
            imageSource.setNativePreview(bitmap);
        }
        //缓存默认效果
        cacheEffect(dataHelper.getDefocusId(), buildCacheKey(dataHelper.getDefocusId(), dataHelper.getDefocusAlpha()),
                bitmap.copy());
        // The listener gets the rendered bitmap, not the cached copy, and getImage is read on the
        // main thread inside the runnable.
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (processorListener != null) {
                    processorListener.onBitmapReady(bitmap.getImage());
                }
            }
        });


    }

    public void applySuit(final OxygenSuitBean suit) {
        dataHelper.setSuitBean(suit);
    }

    public void applyFilter(final OxygenSuitItemBean item) {
        dataHelper.setFilter(item);
    }

    public void applySkeleton(final SkeletonBean skeletonBean) {
        dataHelper.setSkeleton(skeletonBean);
    }

    public void setImageSource(ImageDataHolder image) {
        imageSource = image;
    }

    public void setProcessorListener(ProcessorListener listener) {
        processorListener = listener;
    }

    @Override
    public void runOnRender(final Runnable runnable) {
        // Render-thread work is dropped while DESTROYED or without a listener, since only the
        // listener can run it on the render thread.
        if (state == State.DESTROYED) {
            return;
        }
        if (processorListener == null) {
            return;
        }
        processorListener.runOnRender(runnable);
    }

    public void applySuitItems(final Map<String, OxygenSuitItemBean> makeupItems) {
        dataHelper.setMakeupItems(makeupItems);
    }

    public void setBodyMaskEnabled(final boolean enabled) {
        bodyMaskEnabled = enabled;
    }

    /**
     * Returns true only when a re-render was queued. It returns false after posting onFailed while
     * DESTROYED, when blur matches the current defocus id and alpha, and when a cached result was
     * loaded. In that last case imageSource and the listener are updated synchronously on the
     * calling thread rather than posted.
     */
    public boolean applyBlur(final BlurBean blur) {
        if (state == State.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onFailed();
                    }
                }
            });
            return false;
        }
        if (blur != null && !TextUtils.isEmpty(blur.getID()) && blur.getID().equals(dataHelper.getDefocusId())
                && blur.getAlpha() == dataHelper.getDefocusAlpha()) {
            return false;
        }
        BlurCache blurCache;
        // A null blur means no blur and maps to the key for id "" and alpha 0.
        if (blur == null) {
            blurCache = getBitmapCache().get(buildCacheKey("", 0));
        } else {
            blurCache = getBitmapCache().get(buildCacheKey(blur.getID(), blur.getAlpha()));
        }
        if (blurCache != null && blurCache.hasCache()) {
            NativeBitmap nativeBitmap = blurCache.loadBitmap();
            if (BitmapUtils.isValid(nativeBitmap)) {
                if (imageSource != null) {
                    if (hasCachedEffect()) {
                        addPendingBitmap(imageSource.getOriginalBitmap());
                    } else {
                        recyclePendingBitmaps();
                        BitmapUtils.recycleBitmap(imageSource.getOriginalBitmap());
                    }
                    imageSource.setNativePreview(nativeBitmap);
                }
                if(processorListener!=null){
                    processorListener.onBitmapReady(nativeBitmap.getImage());
                }
                return false;
            }
        }
        // Waits for a busy buffer before queuing the engine change, then suspendProcessing(true)
        // queues the process step that renders with the new setting; onBitmapReady caches that
        // result.
        runAfterUnlock(blur == null ? "" : blur.getID(), blur == null ? 0 : blur.getAlpha(), new DoneCallback() {
            @Override
            public void onDone() {
                runOnRender(new Runnable() {
                    @Override
                    public void run() {
                        if (effectProcessor == null || effectProcessor.getEngine() == null) {
                            return;
                        }
                        dataHelper.applySkeletonKeyPoints();
                        // A null value under Defocus turns the blur off, for a null blur or one
                        // marked original.
                        if (blur == null || blur.isOriginal()) {
                            final Map<String, String> setting = new HashMap<>(2);
                            setting.put("Defocus", null);
                            effectProcessor.getEngine().applyMakeupWithPreview(
                                    setting, true, previewType);
                        } else {
                            final String configPlistPath = blur.getConfigPlistPath();
                            final String filePath;
                            // Internal blurs resolve to a configuration path built from the id;
                            // external ones use the bean's own plist path.
                            if (blur.isInternal()) {
                                filePath = String.format("selfie/atmosphere/Defocus/%s/configuration.plist",
                                        blur.getID());
                            } else {
                                filePath = configPlistPath;
                            }
                            final Map<String, String> setting = new HashMap<>(2);
                            setting.put("Defocus", filePath);
                            effectProcessor.getEngine().applyMakeupWithPreview(
                                    setting, true, previewType);
                            // Alpha 40 becomes a filter value of 0.4f.
                            effectProcessor.getEngine().setFilterValue(
                                    "Defocus", blur.getAlpha() / 100.0f);
                        }
                        refreshEffect();
                        // The new defocus becomes the current one only after the engine has it;
                        // the equality check at the top of applyBlur and the cache key in
                        // onBitmapReady both read these values.
                        if (blur == null) {
                            dataHelper.setDefocusParams("", 0);
                        } else {
                            dataHelper.setDefocusParams(blur.getID(), blur.getAlpha());
                        }
                    }
                });
                suspendProcessing(true);
            }
        });
        return true;
    }

    /**
     * Creates the FrameProcessor and engine with a fixed 1080x1920 configuration. intensity is
     * passed to setDeviceOrientation2, so setIntensity has to be called first. It picks the
     * default defocus id from the suit, or a fixed id, with alpha 0, and ends with
     * startProcessing, which lifts the DESTROYED state that processPicture checks.
     */
    public void initProcessor() {


        final ARProcessor.ProcessorConfig config = new ARProcessor.ProcessorConfig.ProcessorConfigBuilder().
                withWidth(1080).withHeight(1920).withArFilterEnabled(true).withFilterControlEnabled(true)
                .withBlurEnabled(true).withDarkCornerEnabled(false).build();

        effectProcessor = new FrameProcessor(config);

        effectProcessor.setCallback(this);

        effectProcessor.getEngine().setFrameDataType(3);

        effectProcessor.getEngine().setSelfieModel(MTFilterControl.MBCSelfieModelEnum.MBC_SELFIE_MODEL_NORMAL);

        effectProcessor.getEngine().setRenderSort(0);

        effectProcessor.getEngine().setDeviceOrientation2(intensity);

        //设置初始虚化数据
        final OxygenSuitBean defaultSuit = dataHelper.getSuit();
        if (defaultSuit != null && defaultSuit.getNativeOxygenSuitBean() != null &&
                defaultSuit.getNativeOxygenSuitBean().getDefocus() != null) {
            final OxygenSuitItemBean defocus = defaultSuit.getNativeOxygenSuitBean().getDefocus();
            dataHelper.setDefocusParams(defocus.getId(), 0);
        } else {
            dataHelper.setDefocusParams("DF001", 0);
        }
        startProcessing();
    }

    /**
     * Invalid input or a DESTROYED state posts onFailed. Otherwise a pool thread queues the load
     * on the render thread, a full init while state is not INIT_READY and a plain reload after
     * that, followed by suspendProcessing(true) for the process step.
     */
    public void processPicture(final NativeBitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onFailed();
                    }
                }
            });
            return;
        }
        if (state == State.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onFailed();
                    }
                }
            });
            return;
        }
        TaskPools.pickPool().getExecutorService()
                .execute(new SimplePriorityTask("PictureConfirmProcessor - process") {
                    @Override
                    public void execute() {
                        runOnRender(new Runnable() {
                            @Override
                            public void run() {
                                if (state == State.INIT_READY) {
                                    runProcessing(bitmap);
                                } else {
                                    startInitTask(bitmap);
                                }
                            }
                        });
                        suspendProcessing(true);
                    }
                });
    }

    @Override
    public ARProcessor getRenderer() {
        // Null before initProcessor.
        if (effectProcessor == null) {
            return null;
        }
        return effectProcessor.getEngine();
    }

    public void updateBlur(final BlurBean blur) {
        // Only records the blur as current; nothing is rendered, so a following applyBlur with the
        // same id and alpha returns false.
        if (blur != null) {
            dataHelper.setDefocusParams(blur.getID(), blur.getAlpha());
        }
    }

    public void updateSuitItems(final Map<String, OxygenSuitItemBean> atmosphereItems) {
        dataHelper.setAtmosphereItems(atmosphereItems);
    }

    public void destroy() {
        // Sets DESTROYED first so later calls refuse new work. The engine is released on the
        // render thread when a listener exists, while pending bitmaps and the spot-removal pair
        // are recycled right away on the calling thread.
        state = State.DESTROYED;
        if (processorListener != null) {
            processorListener.runOnRender(new Runnable() {
                @Override
                public void run() {
                    if (effectProcessor != null) {
                        effectProcessor.release();
                    }
                }
            });
        }
        recyclePendingBitmaps();
        BitmapUtils.recycleBitmap(originalBitmap);
        BitmapUtils.recycleBitmap(resultBitmap);
    }

    @Override
    public void onFaceDetected() {
    }

    @Override
    public boolean isPreviewDisabled() {
        // Reports the setBodyMaskEnabled flag to FrameProcessor through the callback interface.
        return bodyMaskEnabled;
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // nothing
    }

    /**
     * Reinitialises the effect processor on the render thread and reruns the full init path,
     * including face effects, then queues the process step.
     */
    public void reprocessBitmap( final NativeBitmap bitmap) {
        runOnRender(new Runnable() {
            @Override
            public void run() {
                if (effectProcessor != null) {
                    effectProcessor.init();
                }
                startInitTask(bitmap);
            }
        });
        suspendProcessing(true);
    }

    public void releaseEffect() {
        // Frees the engine on the render thread without changing state.
        runOnRender(new Runnable() {
            @Override
            public void run() {
                if (effectProcessor != null) {
                    effectProcessor.release();
                }
            }
        });
    }

    public void addPendingBitmap(NativeBitmap bitmap) {
        // Guarded by this object's monitor, which recyclePendingBitmaps shares; recreates the list
        // if it is null.
        synchronized (SelfieProcessor.this) {
            if (pendingBitmaps == null) {
                pendingBitmaps = new ArrayList<>();
            }
            pendingBitmaps.add(bitmap);
        }
    }

    public void recyclePendingBitmaps() {
        synchronized (SelfieProcessor.this) {
            if (pendingBitmaps == null) {
                return;
            }
            // Walking backwards lets remove(i) drop each entry without shifting entries not yet
            // visited.
            for (int i = pendingBitmaps.size() - 1; i >= 0; i--) {
                BitmapUtils.recycleBitmap(pendingBitmaps.get(i));
                pendingBitmaps.remove(i);
            }
        }
    }

    public boolean hasCachedEffect() {
        // True while any cache entry reports isSaving; onBitmapReady and applyBlur use it to
        // decide whether an old preview can be recycled. Any exception during the scan is logged
        // and treated as false.
        try {
            for (final Map.Entry<String, BlurCache> entry : getBitmapCache().getMap().entrySet()) {
                final Object v = entry.getValue();
                if (v instanceof BlurCache) {
                    if (((BlurCache) v).isSaving()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Debug.printException(e);
            return false;
        }
        return false;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public MTFilterControl.MBCARPreviewTypeEnum getPreviewType() {
        return previewType;
    }

}
