/*
 * Shows a recorded video in a looping preview and can export it to a file with an optional
 * subtitle track. On create, the fragment reads a VideoRecordBean from the intent or the saved
 * bundle and builds the MTMV render view inside a container. When the core reports it is created,
 * it opens the file, fits it to the output size, puts it on a timeline and prepares the player,
 * which starts in onPrepared. A hosting context that implements PlayCallback controls audio,
 * subtitle visibility, speed and permissions, and is told when the timeline is ready and when
 * export finishes. Export grabs the current frame as a cover, adds the subtitle in the background
 * and switches the same player into save mode. A CyclicBarrier then joins the end of the save with
 * an optional cover write before reporting completion.
 */
package com.renvozo.oxygen.selfie.fragment.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.media.mtmvcore.MTMVGroup;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTMVTrack;
import com.renvozo.media.mtmvcore.MTSubtitle;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.mtmvcore.application.MTMVPlayer;
import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;
import com.renvozo.mtmvcore.backend.android.AndroidFragmentApplication;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.app.config.setting.VideoSetting;
import com.renvozo.oxygen.common.util.OrientationUtil;
import com.renvozo.oxygen.common.util.storage.StorageConfig;
import com.renvozo.oxygen.framework.common.util.FeatureUtil;
import com.renvozo.oxygen.framework.common.util.PathUtil;
import com.renvozo.oxygen.framework.common.util.task.NamedTask;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskExecutor;
import com.renvozo.oxygen.framework.common.util.task.TaskScheduler;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtil;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.LayerScaleUtil;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.helper.watermark.SubtitleHelper;
import com.renvozo.oxygen.selfie.helper.watermark.WatermarkHelper;
import com.renvozo.webview.utils.e;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * The fragment is its own listener for core lifecycle and player prepared, info and save events.
 * Public methods mostly set the player's mode and call prepareAsync, and the actual start is left
 * to onPrepared in preview or onSaveBegan in save mode.
 */
public class TakeModeVideoPlayFragment extends AndroidFragmentApplication implements MTMVCoreApplication.MTMVCoreApplicationListener, MTMVPlayer.OnPreparedListener, MTMVPlayer.OnErrorListener, MTMVPlayer.OnInfoListener, MTMVPlayer.OnSaveInfoListener {
    public static final String TAG = TakeModeVideoPlayFragment.class.getSimpleName();

    /**
     * Null until restoreState runs; initPlayer and onApplicationCreated finish the activity with
     * an error toast when it is still null.
     */
    protected VideoRecordBean record;

    private MTMVCoreApplication coreApplication;
    private MTMVTimeLine timeLine;
    private MTMVPlayer player;
    private MTMVTrack videoTrack;
    private MTSubtitle subtitle;
    /**
     * Kept so that onError can restart the save to the same path after turning hardware mode off.
     */
    private String savePath;

    /**
     * Bound to the looper of the thread that constructs the fragment; used only to delay hiding
     * the cover after hideCoverAnimated.
     */
    private android.os.Handler handler;
    private Runnable hideCoverRunnable;
    private FrameLayout playContainer;
    private RealtimeFilterImageView coverImage;
    private View rootView;
    private ImageView waterMarkImage;
    private View waterMarkParent;
    private PlayCallback callback;
    /**
     * Replaced on every exportVideo call with one or two parties; onSaveEnded and the
     * cover-writing task wait on it.
     */
    private CyclicBarrier saveBarrier;

    /**
     * A direct buffer of output width × height × 4 bytes that the player fills with the first
     * frame; for 720 × 1280 that is 3,686,400 bytes. getCoverBitmap turns it into a bitmap.
     */
    private ByteBuffer firstFrameBuffer = null;
    private Bitmap coverBitmap;
    /**
     * Starts true, is reread from VideoSetting only when restoring from a bundle, and is cleared
     * by onError before the save is retried.
     */
    private boolean hardwareMode = true;
    /**
     * Written by showCoverAnimated and read back by hideCoverAnimated, so the shrink and the
     * restore use the same scale and pivot.
     */
    private float coverScale = 0.75f;
    private float coverPivotY = 0.5f;
    private boolean volumeEnabled;
    /**
     * Cleared in onApplicationCreated and set in onApplicationDestroyed; isAlive returns false
     * while it is set.
     */
    private boolean destroyed;
    /**
     * The editor's length value multiplied by 1000; it is the length of the track, the group and
     * the subtitle.
     */
    private long duration;
    /**
     * Holds the source size only briefly: onApplicationCreated overwrites both fields with the
     * size fitted into the output, and the watermark and subtitle use those fitted values.
     */
    private int videoWidth;
    private int videoHeight;

    private String extraText = "";
    private LoadingDialog loadingDialog;

    /**
     * Picked up in onAttach only when the context implements it. Without it the subtitle is
     * hidden, the subtitle track and watermark are skipped, audio is off, and the group keeps its
     * default speed.
     */
    public interface PlayCallback {

        void onTimelineReady();

        boolean isAudioEnabled();

        boolean isSubtitleVisible();

        boolean isTopAligned();

        boolean isResumeAllowed();

        boolean isPlaybackAllowed();

        float getPlaybackSpeed();

        void cancelPendingTask();

        void onExportDone(boolean hasTip);

    }

    /**
     * Receives null instead of a bitmap when the fragment is not alive or the player is gone. When
     * the fragment is already dead at the call, it is invoked synchronously on the caller's
     * thread.
     */
    public interface FrameCaptureListener {

        void onFrameCaptured(Bitmap bitmap);
    }

    /**
     * The Handler is created here so that it attaches to the looper of the constructing thread.
     */
    public TakeModeVideoPlayFragment() {
        super();
        handler = new android.os.Handler();
    }

    /**
     * Returns false with no callback. It gates both the subtitle track and the watermark.
     */
    private boolean isCallbackReady() {
        return callback == null ? false : callback.isPlaybackAllowed();
    }

    /**
     * Runs on a background task from exportVideo and depends on the fitted videoWidth and
     * videoHeight, so it is only useful after onApplicationCreated. The subtitle is added only
     * when the overlay feature is on and the current style has a config path. Adding it to the
     * timeline means the following startSave renders it into the file.
     */
    private void createSubtitleTrack() {
        if (!isCallbackReady()) return;
        boolean sticker2D = FeatureUtil.isOverlayEnabled();
        if (sticker2D) {
            String srtPath = WatermarkHelper.getSubtitleConfigPath(WatermarkHelper.getCurrentStyle());
            if (!TextUtils.isEmpty(srtPath)) {
                subtitle = SubtitleHelper.createSubtitle(srtPath, videoWidth, videoHeight,
                        duration, shouldShowSubtitle(), record.mCurrentOrientation);
                if (subtitle != null) {
                    timeLine.a(subtitle);
                }
            }
        }
    }

    /**
     * Puts the player back into looping preview from frame 0. It does nothing until the core,
     * player and timeline all exist, and playback begins later in onPrepared.
     */
    private void prepareTimeLine() {
        if (player != null && timeLine != null && coreApplication != null) {
            player.stop();
            if (subtitle != null) {
                subtitle.setVisible(shouldShowSubtitle());
            }
            player.setTimeLine(timeLine);
            player.setSaveMode(false);
            player.seekTo(0, true);
            // Drops the old buffer before allocating, so the player writes the first frame into a
            // buffer that matches the current output size.
            releaseFrameBuffer();
            allocateFrameBuffer(coreApplication.getOutput_width(), coreApplication.getOutput_height());
            player.prepareAsync();
        }
    }

    private void hideCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Uses 4 bytes per pixel for RGBA; for example, 1080 × 1920 needs 8,294,400 bytes. If the
     * allocation throws, the field keeps its previous value, which is null after
     * releaseFrameBuffer, and the player is then given no buffer.
     */
    private void allocateFrameBuffer(int width, int height) {
        try {
            firstFrameBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstFrameBuffer != null && player != null) {
            player.setFirstFrameSaveBuffer(firstFrameBuffer);
        }
    }

    /**
     * The work is posted to the watermark view, so it runs on the UI thread. It does nothing until
     * the fitted video size is positive and the callback allows playback.
     */
    private void setupWaterMark() {
        waterMarkImage.post(new Runnable() {
            @Override
            public void run() {
                if (videoWidth > 0 && videoHeight > 0 && isCallbackReady()) {
                    Bitmap waterMarkBitmap = null;
                    if (FeatureUtil.isOverlayEnabled()) {
                        waterMarkBitmap = WatermarkHelper.getWatermarkBitmap();
                    }
                    if (waterMarkBitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(record.mCurrentOrientation);
                        float initZoom1 = LayerScaleUtil.getInitZoom((float) videoWidth, (float) videoHeight);
                        // The 1080 factors cancel, so scale equals initZoom1 * DeviceUtil.getScreenWidth() /
                        // videoWidth, using the fitted video width.
                        float initZoom2 = initZoom1 * 1080.0f / videoWidth;
                        // For example, initZoom1 = 1 with a fitted width of 720 and a 1080-pixel
                        // screen gives initZoom2 = 1.5 and scale = 1.5 × 1080 / 1080 = 1.5.
                        float scale = initZoom2 * com.renvozo.library.util.device.DeviceUtil.getScreenWidth() * 1.0f / 1080.0f;
                        matrix.setScale(scale, scale);
                        // postRotate applies the orientation rotation after the scale, so the
                        // bitmap is first resized and then turned.
                        matrix.postRotate(OrientationUtil.getRotation(record.mCurrentOrientation));
                        // Filtering is set to true so the scaled watermark is smoothed rather than
                        // sampled.
                        Bitmap batmap1 = Bitmap.createBitmap(waterMarkBitmap, 0, 0,
                                waterMarkBitmap.getWidth(), waterMarkBitmap.getHeight(), matrix, true);
                        waterMarkImage.setImageBitmap(batmap1);
                    }
                }
            }
        });
    }

    /**
     * Sizes the watermark parent to the output aspect ratio and pins the watermark to a corner
     * chosen by orientation: 270 gives top-left, 90 bottom-right, 180 top-right, and any other
     * value bottom-left.
     */
    protected void adjustLayout() {

        int orientation = record.mCurrentOrientation;
        if (record.mOutputHeight > 0 && record.mOutputWidth > 0) {
            // Posted because getWidth is only valid after layout. For example, a width of 1080
            // with a 720 × 1280 output gives a height of 1080 × 1280 / 720 = 1920.
            waterMarkParent.post(new Runnable() {
                @Override
                public void run() {
                    waterMarkParent.getLayoutParams().height = (int)
                            ((float) (waterMarkParent.getWidth() * record.mOutputHeight) / record.mOutputWidth);
                }
            });
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) waterMarkImage.getLayoutParams();
        if (orientation == 270) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (orientation == 90) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (orientation == 180) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    /**
     * The null check is repeated inside the runnable because the view may be cleared before it
     * runs. A null bitmap clears the image but still makes the cover visible.
     */
    public void showCover(final Bitmap bitmap) {
        if (coverImage != null) {
            e.a(new Runnable() {
                @Override
                public void run() {
                    if (coverImage != null) {
                        coverImage.setImageBitmap(bitmap);
                        coverImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * On a fresh start the record comes from the activity intent. On recreation it comes from the
     * bundle, the hardware mode is reread, and the cover written by onSaveInstanceState is
     * reloaded from the cache file on a background task.
     */
    protected void restoreState(Bundle bundle) {
        if (bundle == null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                record = (VideoRecordBean) intent.getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
                if (record != null) {
                    Debug.d(TAG, "Video path is " + record.mVideoPath);
                }
            }
        } else {
            record = (VideoRecordBean) bundle.getSerializable("EXTRA_VIDEO_RECORD_MODEL");

            hardwareMode = VideoSetting.isHardwareMode();

            TaskScheduler.getInstance().submit(new SyncTask("TakeModeVideoPlayFragment-Resotre") {
                @Override
                public Object doInBackground() {
                    if (com.renvozo.library.util.file.FileUtils.isFileExist(getCoverCachePath())) {
                        coverBitmap = CacheUtil.cache2AndroidBitmap(getCoverCachePath());
                    }
                    return null;
                }
            });

        }
    }

    /**
     * Builds the render view with 8 bits for each of R, G, B and A and centres it inside the
     * container. The output size is set only when the record carries positive dimensions, and the
     * player is set to loop with this fragment as its listener.
     */
    protected void initPlayer(View view) {
        if (record == null) {
            finishWithError();
            return;
        }

        coreApplication = new MTMVCoreApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.r = 8;
        config.g = 8;
        config.b = 8;
        config.a = 8;

        View playView = initializeForView(coreApplication, config);
        playContainer = ((FrameLayout) view.findViewById(R.id.fl_video_ar_play_container));
        // -1 is MATCH_PARENT, so the render view fills the container in both directions.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = Gravity.CENTER;
        playContainer.addView(playView, lp);
        if (record.mOutputWidth > 0 && record.mOutputHeight > 0) {
            Debug.d(TAG, "Video output w = " + record.mOutputWidth + ", output h = " + record.mOutputHeight);
            coreApplication.setOutput_width(record.mOutputWidth);
            coreApplication.setOutput_height(record.mOutputHeight);
        }
        coreApplication.setGraphics(graphics, this);
        coreApplication.setListener(this);
        // The white background fills any area the fitted video track does not cover.
        coreApplication.setBackgroundColor(255, 255, 255);
        player = coreApplication.getPlayer();
        player.setHardwareMode(hardwareMode);
        player.setLooping(true);
        player.setOnPreparedListener(this);
        player.setOnSaveInfoListener(this);
        player.setOnInfoListener(this);
    }

    /**
     * Pauses the preview first so the frame grabbed is the one now on screen. It then reads that
     * frame on the runnable posted with postRunnable. There are three ways to fail: the fragment
     * is not alive before the call, the player is null, or the fragment dies before the copy ends.
     * Each of them shows an empty cover and reports null.
     */
    public void captureFrame(final FrameCaptureListener listener) {
        if (!isAlive()) {
            showCover((Bitmap) null);
            if (listener != null) {
                listener.onFrameCaptured(null);
            }
            return;
        }
        pausePlayback();
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    // The buffer holds 4 bytes per pixel, which matches the size ARGB_8888 needs,
                    // so copyPixelsFromBuffer receives exactly one full frame.
                    final ByteBuffer bb = ByteBuffer.allocateDirect(coreApplication.getOutput_width() * coreApplication.getOutput_height() * 4).order(ByteOrder.LITTLE_ENDIAN);
                    player.getCurrentFrame(bb);
                    final Bitmap bitmap = Bitmap.createBitmap(coreApplication.getOutput_width(), coreApplication.getOutput_height(), Bitmap.Config.ARGB_8888);
                    // Rewinding makes the copy start at byte 0 whatever position getCurrentFrame
                    // leaves behind.
                    bb.rewind();
                    bitmap.copyPixelsFromBuffer(bb);
                    bb.clear();
                    if (isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCover(bitmap);
                                if (listener != null) {
                                    listener.onFrameCaptured(bitmap);
                                }
                            }
                        });
                    } else {
                        showCover((Bitmap) null);
                        if (listener != null) {
                            listener.onFrameCaptured(null);
                        }
                    }
                } else {
                    showCover((Bitmap) null);
                    if (listener != null) {
                        listener.onFrameCaptured(null);
                    }
                }
            }
        });
    }

    /**
     * Reuses the preview player and timeline in save mode. The subtitle is forced visible in the
     * file whatever the preview setting, and an empty path is ignored. Encoding begins in
     * onSaveBegan, and hardwareMode is reapplied so a retry from onError runs in software.
     */
    public void startSave(String savePath) {
        if (player != null && !TextUtils.isEmpty(savePath)) {
            this.savePath = savePath;
            player.stop();
            if (subtitle != null) {
                subtitle.setVisible(true);
            }
            player.setVideSavePath(savePath);
            player.setSaveMode(true);
            player.setTimeLine(timeLine);
            player.setHardwareMode(hardwareMode);
            player.prepareAsync();
        }
    }

    /**
     * Export runs in order: pause and capture the cover, add the subtitle track in the background,
     * then start the save. With no subtitleText the barrier has one party, onSaveEnded, and trips
     * as soon as the save ends. With text it has two, and it also waits for the worker that writes
     * the cover, whose target path is that string.
     */
    public void exportVideo(final String path, final String subtitleText) {
        int barrierCount = 1;
        if (!TextUtils.isEmpty(subtitleText)) {
            barrierCount = 2;
        }
        // The barrier action runs on whichever thread arrives last, so it posts to the UI thread
        // before dismissing the dialog and notifying the host.
        saveBarrier = new CyclicBarrier(barrierCount, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (callback != null) {
                            callback.onExportDone(true);
                        }
                    }
                });
            }
        });
        if (callback != null) {
            callback.cancelPendingTask();
        }
        captureFrame(new FrameCaptureListener() {
            @Override
            public void onFrameCaptured(Bitmap bitmap) {
                // The save is started from the success callback, so the subtitle is already on the
                // timeline when the player prepares in save mode.
                TaskScheduler.getInstance().submitWithCallback(new SyncTask("createSubtitleTrack") {
                    @Override
                    public Object doInBackground() {
                        createSubtitleTrack();
                        return null;
                    }
                }, new TaskCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        File saveFile = new File(path);
                        // The parent directory is created first because the player writes straight
                        // to this path.
                        if (!saveFile.getParentFile().exists()) {
                            com.renvozo.library.util.file.FileUtils.createDir(saveFile.getParentFile().getAbsolutePath());
                        }
                        startSave(path);
                        if (!TextUtils.isEmpty(subtitleText)) {
                            TaskExecutor.execute(new NamedTask("VideoPlay") {
                                @Override
                                public void runTask() {
                                    // The temp directory is emptied and recreated before the cover
                                    // is written into the storage area.
                                    String outputDir = StorageConfig.getTempDir();
                                    com.renvozo.library.util.file.FileUtils.deleteDirectory(new File(outputDir), false);
                                    com.renvozo.library.util.file.FileUtils.createDir(outputDir);
                                    saveCoverImage(subtitleText);
                                    // Blocks this worker until onSaveEnded also arrives, so
                                    // completion is reported only once both the video and the
                                    // cover are done.
                                    awaitSaveBarrier();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure the barrier is never awaited, so onExportDone is not called
                        // and only the dialog is dismissed.
                        dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Maps the flag to a timeline volume of 1 or 0. The field changes only when the change is
     * actually applied, so isVolumeOn reflects the last volume set on a live timeline.
     */
    public void setVolume(boolean enabled) {
        if (isAlive() && timeLine != null) {
            timeLine.setVolume(enabled ? 1f : 0f, 0);
            volumeEnabled = enabled;
        }
    }

    /**
     * Shrinks the whole root view onto the cover and hides the preview. For example, on a
     * 1080-pixel screen at density 3, 75 dp is 225 px, giving (1080 − 450) / 1080 ≈ 0.58. The
     * pivot moves to a quarter of the height when the host is top-aligned.
     */
    public void showCoverAnimated() {
        pausePlayback();
        if (rootView != null) {
            coverScale = ((float) (com.renvozo.library.util.device.DeviceUtil.getScreenWidth() - com.renvozo.library.util.device.DeviceUtil.dip2px(75.0f) * 2) / rootView.getWidth());
            coverPivotY = (callback != null && callback.isTopAligned()) ? 0.25f : 0.5f;
            coverImage.setVisibility(View.VISIBLE);
            // Cancels a pending hide from an earlier hideCoverAnimated, so the cover is not hidden
            // while it is being shown.
            if (hideCoverRunnable != null) {
                handler.removeCallbacks(hideCoverRunnable);
            }
            ScaleAnimation animation = new ScaleAnimation(1f, coverScale, 1f, coverScale,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, coverPivotY);
            animation.setDuration(200);
            // fillAfter keeps the view at the shrunk scale after the 200 ms animation ends.
            animation.setFillAfter(true);
            rootView.startAnimation(animation);
        }
        if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(coverBitmap)) {
            coverImage.setImageBitmap(coverBitmap);
        }
        playContainer.setVisibility(View.GONE);
    }

    /**
     * Returns false when no cover can be produced from the cache or the first-frame buffer, or
     * when writing the JPEG fails.
     */
    public boolean saveCoverImage(String savePath) {
        Bitmap bitmap = getCoverBitmap();
        return com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(bitmap)
                && com.renvozo.library.util.bitmap.BitmapUtils.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Reverses showCoverAnimated with the stored scale and pivot. At the end it resumes a paused
     * player or otherwise prepares it again, shows the preview and keeps the cover on top for
     * another 300 ms.
     */
    public void hideCoverAnimated() {
        if (rootView != null) {
            ScaleAnimation animation = new ScaleAnimation(coverScale, 1f, coverScale, 1f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, coverPivotY);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (player != null) {
                        if (subtitle != null) {
                            subtitle.setVisible(shouldShowSubtitle());
                        }
                        if (player.isPaused()) {
                            resumePlayback();
                        } else {
                            restartPreview();
                        }
                    }
                    if (playContainer != null) {
                        playContainer.setVisibility(View.VISIBLE);
                    }
                    // A single runnable is kept so that showCoverAnimated can cancel the pending
                    // hide with removeCallbacks.
                    if (hideCoverRunnable == null) {
                        hideCoverRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (coverImage != null) {
                                    coverImage.setVisibility(View.GONE);
                                }
                            }
                        };
                    }

                    handler.postDelayed(hideCoverRunnable, 300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(animation);
        }
    }

    /**
     * Like prepareTimeLine but with no seek to 0, no subtitle visibility update and no new
     * first-frame buffer.
     */
    public void restartPreview() {
        if (player != null && timeLine != null) {
            player.stop();
            player.setTimeLine(timeLine);
            player.setSaveMode(false);
            player.prepareAsync();
        }
    }

    public String getExtraText() {
        return extraText;
    }

    /**
     * The fragment needs an attached, non-finishing activity, a created core and no destroy event
     * since the last onApplicationCreated.
     */
    protected boolean isAlive() {
        return getActivity() != null && !getActivity().isFinishing()
                && coreApplication != null && !destroyed;
    }

    public boolean isVolumeOn() {
        return volumeEnabled;
    }

    protected boolean shouldShowSubtitle() {
        return callback == null ? false : callback.isSubtitleVisible();
    }

    /**
     * Only acts in preview mode, so a running save cannot be paused or resumed through these two
     * methods.
     */
    public void pausePlayback() {
        if (isAlive() && player != null && player.isPlaying() && !player.getSaveMode()) {
            player.pause();
        }
    }

    public void resumePlayback() {
        if (isAlive() && player != null && player.isPaused() && !player.getSaveMode()) {
            player.start();
        }
    }

    /**
     * ByteBuffer.clear only resets position and limit; dropping the reference is what leaves the
     * memory to the collector.
     */
    public void releaseFrameBuffer() {
        if (firstFrameBuffer != null) {
            firstFrameBuffer.clear();
            firstFrameBuffer = null;
        }
    }

    /**
     * Written in onSaveInstanceState and read in restoreState, so a recreated fragment can show
     * the last cover at once.
     */
    protected String getCoverCachePath() {
        return PathUtil.getCacheDir(OxygenApplication.getApplication(), "selfie_cache") + "/cover_cache.bmp";
    }

    protected String getGaussiCachePath() {
        return PathUtil.getCacheDir(OxygenApplication.getApplication(), "selfie_cache") + "/gaussi_cache.bmp";
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Skipped when no export has created a barrier or when it is already broken. Interruption and
     * breakage are only logged, so the calling thread always goes on.
     */
    protected void awaitSaveBarrier() {
        if (saveBarrier != null && !saveBarrier.isBroken()) {
            try {
                saveBarrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the UI thread because the core can call it from onApplicationCreated as well as
     * from initPlayer.
     */
    public void finishWithError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.video_sticker_lost_tips);
                getActivity().finish();
            }
        });
    }

    /**
     * Returns the cached bitmap when usable. Otherwise it builds one from the first-frame buffer
     * and caches it for later calls, and returns null when there is no buffer.
     */
    private Bitmap getCoverBitmap() {
        if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(coverBitmap)) {
            return coverBitmap;
        } else if (firstFrameBuffer != null) {
            coverBitmap = Bitmap.createBitmap(coreApplication.getOutput_width(), coreApplication.getOutput_height(), Bitmap.Config.ARGB_8888);
            // Rewinding is needed because copyPixelsFromBuffer reads from the current position and
            // advances it, so a second call would otherwise run past the end.
            firstFrameBuffer.rewind();
            coverBitmap.copyPixelsFromBuffer(firstFrameBuffer);
        } else {
            coverBitmap = null;
        }
        return coverBitmap;
    }

    public void showWhiteCover() {
        // Requires isAdded because getResources throws on a fragment that is not attached.
        if (isAdded()) {
            if (coverImage != null) {
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setImageDrawable(getResources().getDrawable(R.color.white_1));
            }
        }
    }


    //MTMVCoreApplication.MTMVCoreApplicationListener
    @Override
    public void onApplicationCreated(MTMVCoreApplication coreApplication) {
        // A missing record or file, or an editor that cannot open the file, ends the activity
        // before any track is built.
        if (record == null || !com.renvozo.library.util.file.FileUtils.isFileExist(record.mVideoPath)) {
            Debug.e(TAG, "The video path is not Exist!");
            finishWithError();
            return;
        }
        // Resetting the flag lets isAlive succeed again when the core is created anew after a
        // destroy.
        destroyed = false;

        com.renvozo.media.tools.editor.b_2 videoEditor = com.renvozo.media.tools.editor.c.a(getActivity());
        if (!videoEditor.a(record.mVideoPath)) {
            Debug.e(TAG, "The video is opening Fail!");
            finishWithError();
            return;
        }

        duration = (long) (videoEditor.h() * 1000.0);
        videoWidth = videoEditor.j();
        videoHeight = videoEditor.k();
        videoEditor.b();
        videoTrack = MTMVTrack.a(record.mVideoPath, 0, duration, 0);
        Debug.d(TAG, "Video duration = " + duration + ", width = " + videoWidth + ", height = " + videoHeight);
        // The video is fitted inside the output keeping its aspect. With a 720 × 1280 output
        // (0.5625), a 1920 × 1080 video (1.78) takes the else branch and becomes 720 × 405. A 480
        // × 1280 video (0.375) matches the height and stays 480 × 1280.
        float outputRatio = coreApplication.getOutput_width() * 1f / coreApplication.getOutput_height();
        float videoRatio = videoWidth * 1f / videoHeight;
        float ratio;
        if (videoRatio < outputRatio) {
            ratio = coreApplication.getOutput_height() * 1f / videoHeight;
            videoHeight = coreApplication.getOutput_height();
            videoWidth = (int) (ratio * videoWidth);
        } else {
            ratio = coreApplication.getOutput_width() * 1f / videoWidth;
            videoWidth = coreApplication.getOutput_width();
            videoHeight = (int) (ratio * videoHeight);
        }
        videoTrack.setWidthAndHeight(videoWidth, videoHeight);
        // Integer halves of the output size centre the track, so any letterbox space is shared
        // evenly.
        videoTrack.setCenter(coreApplication.getOutput_width() / 2, coreApplication.getOutput_height() / 2);
        videoTrack.setVolume(1.0f);
        MTMVGroup group = MTMVGroup.a(duration);
        group.a(videoTrack);

        if (callback != null) {
            group.setSpeed(callback.getPlaybackSpeed());
        }

        // An existing timeline is reused, and the new group is added to it.
        if (timeLine == null) {
            timeLine = new MTMVTimeLine();
        }
        timeLine.a(group);
        // setVolume needs the timeline set above. prepareTimeLine then starts the async prepare,
        // and the host is told only after that.
        setupWaterMark();
        volumeEnabled = callback != null && callback.isAudioEnabled();
        setVolume(volumeEnabled);
        prepareTimeLine();
        if (callback != null) {
            callback.onTimelineReady();
        }
    }


    //MTMVCoreApplication.MTMVCoreApplicationListener
    @Override
    public void onApplicationDestroyed(MTMVCoreApplication coreApplication) {
        // Nulling the player turns the player-guarded methods into no-ops once the core is gone.
        destroyed = true;
        player = null;
    }

    //Fragment
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlayCallback) {
            callback = (PlayCallback) context;
        }
    }

    //Fragment
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so record is ready when initPlayer checks it.
        restoreState(savedInstanceState);
    }

    //Fragment
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cover, watermark and watermark parent are looked up before initPlayer and
        // adjustLayout, which use them.
        rootView = inflater.inflate(R.layout.selfie_camera_confirm_video_play_base_fragment, container, false);
        coverImage = (RealtimeFilterImageView) rootView.findViewById(R.id.iv_video_ar_frame_cover);
        waterMarkImage = (ImageView) rootView.findViewById(R.id.iv_video_water_mark);
        waterMarkParent = rootView.findViewById(R.id.fl_water_mark_parent);
        initPlayer(rootView);
        adjustLayout();
        return rootView;
    }

    //Fragment
    @Override
    public void onDestroy() {
        // Catching here lets the timeline and buffers below be released even if the base class
        // throws.
        try {
            super.onDestroy();
        } catch (Exception e) {
            Debug.e(e);
        }

        // The timeline is cleared after its b() call, so later null checks in setVolume and
        // restartPreview skip it.
        if (timeLine != null) {
            timeLine.b();
            timeLine = null;
        }
        releaseFrameBuffer();
        com.renvozo.library.util.bitmap.BitmapUtils.recycle(coverBitmap);
    }

    //MTMVPlayer.OnErrorListener
    @Override
    public boolean onError(MTMVPlayer mtmvPlayer, int what, int i1) {
        // hardware encoding failed: save again in software mode
        if (what == 65537) {
            // The flag stays false for this fragment, and startSave passes it to the player for
            // the retry. Returning true reports the error as handled, while other codes return
            // false.
            hardwareMode = false;
            Debug.e(TAG, "VideoPlayFragment onError MEDIA_SAVE_ERROR_HARDWARE_FAIL");
            startSave(savePath);
            return true;
        }
        return false;
    }

    //MTMVPlayer.OnInfoListener
    @Override
    public boolean onInfo(MTMVPlayer mtmvPlayer, int what, int i1) {
        switch (what) {
            case 3:
                // Acts only in preview mode and in player state 4. If no cover exists yet, it
                // builds one from the first-frame buffer on the posted runnable, then hides the
                // cover.
                if (player.getState() == 4 && !player.getSaveMode()) {
                    if (!com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(coverBitmap)) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                getCoverBitmap();
                            }
                        });
                    }

                    coverImage.setVisibility(View.VISIBLE);
                    hideCover();
                }
                break;
        }
        return false;
    }

    //Fragment
    @Override
    public void onPause() {
        // Pausing before super.onPause lets isAlive and the player still be checked while the
        // fragment is active.
        pausePlayback();
        super.onPause();
    }

    //MTMVPlayer.OnPreparedListener
    @Override
    public void onPrepared(MTMVPlayer mtmvPlayer) {
        // isResumed keeps a prepare that finishes while the fragment is in the background from
        // starting playback.
        if (isAlive() && player != null && !player.getSaveMode() && isResumed()) {
            player.start();
        }
    }

    //Fragment
    @Override
    public void onResume() {
        super.onResume();
        // A save in progress is left as it is; only the preview is resumed, and only when the host
        // allows it.
        if (player != null && player.getSaveMode()) {
            if (!player.isPlaying()) {
            }
        } else {
            if (callback != null && callback.isResumeAllowed()) {
                resumePlayback();
            }
        }
    }

    //MTMVPlayer.OnSaveInfoListener
    @Override
    public void onSaveBegan(MTMVPlayer mtmvPlayer) {
        Debug.d(TAG, "Save video start.");
        // In save mode nothing is written until start is called here, once the player reports that
        // the save has begun.
        if (isAlive() && player != null && player.getSaveMode()) {
            player.start();
        }
    }

    //MTMVPlayer.OnSaveInfoListener
    @Override
    public void onSaveCanceled(MTMVPlayer mtmvPlayer) {
        Debug.d(TAG, "Save video canceled.");
    }

    //MTMVPlayer.OnSaveInfoListener
    @Override
    public void onSaveEnded(MTMVPlayer mtmvPlayer) {
        Debug.d(TAG, "Save video end.");
        // The player is stopped before the barrier is awaited. In a single-party export this call
        // trips the barrier and triggers the completion callback.
        if (isAlive() && player != null && player.getSaveMode()) {
            player.stop();
        }
        awaitSaveBarrier();
    }

    //Fragment
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The old cover and blur cache files are deleted first, so no stale file survives when
        // there is no cover. Only the cover is written again, on a background task.
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_VIDEO_RECORD_MODEL", record);
        TaskScheduler.getInstance().submit(new SyncTask("TakeModeVideoPlayFragment-onSaveInstanceState") {
            @Override
            public Object doInBackground() {
                com.renvozo.library.util.file.FileUtils.deleteFile(getCoverCachePath());
                com.renvozo.library.util.file.FileUtils.deleteFile(getGaussiCachePath());
                if (coverBitmap != null) {
                    com.renvozo.library.util.file.FileUtils.createNewFile(getCoverCachePath());
                    CacheUtil.androidBitmap2Cache(coverBitmap, getCoverCachePath());
                }
                return null;
            }
        });
    }
}
