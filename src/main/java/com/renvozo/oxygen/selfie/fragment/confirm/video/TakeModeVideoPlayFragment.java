/*
 * Plays a recorded video in an embedded GL view and saves it, with an optional cover image, to a
 * path the host picks. The record comes from the activity intent or from saved state. initPlayer
 * builds the core application and player; when the core reports it is created,
 * onApplicationCreated fits the file's track into the MV size, puts it on a timeline and starts
 * looping preview. updateVideoPaths captures a frame, then switches the same player into save mode
 * and may write a JPEG cover on a pool thread; a CyclicBarrier fires the host callback once the
 * save-ended callback and any cover job have both arrived. Cover and blurred bitmaps are cached to
 * files across instance-state saves.
 */
package com.renvozo.oxygen.selfie.fragment.confirm.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.renvozo.core.mbccore.MTProcessor.BlurProcessor;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.media.mtmvcore.MTMVGroup;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTMVTrack;
import com.renvozo.media.mtmvcore.MTSubtitle;
import com.renvozo.media.tools.editor.VideoImporter;
import com.renvozo.media.tools.editor.VideoImporterFactory;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.mtmvcore.application.MTMVPlayer;
import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;
import com.renvozo.mtmvcore.backend.android.AndroidFragmentApplication;
import com.renvozo.mtmvcore.backend.android.AndroidFragmentLifecycleListener;
import com.renvozo.mtmvcore.backend.android.AndroidLifecycleListener;
import com.renvozo.mtmvcore.backend.android.ApplicationLifecycleAdapter;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.gpucompat.HardwareSwitch;
import com.renvozo.oxygen.framework.common.util.PathUtils;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.webview.utils.ThreadUtil;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class TakeModeVideoPlayFragment extends Fragment implements MTMVCoreApplication.MTMVCoreApplicationListener, MTMVPlayer.OnErrorListener, MTMVPlayer.OnInfoListener, MTMVPlayer.OnPreparedListener, MTMVPlayer.OnSaveInfoListener, ApplicationLifecycleAdapter {
    public static final String TAG = "TakeModeVideoPlayFragment";
    protected VideoRecordBean videoRecord;
    protected AndroidFragmentLifecycleListener lifecycleListener;
    /**
     * 保存视频时，该Barrier用于在视频保存完成的时候唤醒主线程做相应处理
     */
    private CyclicBarrier saveBarrier;

    /**
     * Set true by onApplicationDestroyed and false by onApplicationCreated; isPlayerAlive reads
     * it, so every alive-guarded call stops while the core is torn down.
     */
    private boolean applicationDestroyed;
    /**
     * Track length, the importer's duration multiplied by 1000, used both for the track and for
     * its wrapping group.
     */
    private long duration;
    private MTMVCoreApplication coreApplication;
    private FrameLayout playerContainer;
    private MTMVPlayer player;
    private MTMVTrack videoTrack;
    private MTMVTimeLine timeLine;
    private MTSubtitle subtitle;
    /**
     * Mirrors the volume last applied to the timeline; setSoundEnabled only updates it when the
     * player is alive and a timeline exists.
     */
    private boolean soundOn;
    /**
     * Set when the frame captured in updateVideoPaths produced a usable bitmap; shrinkPreview
     * consumes and resets it.
     */
    private boolean hasCover;
    /**
     * Starts true, is re-read from HardwareSwitch only on re-creation, and is cleared by onError,
     * after which every later save in this fragment runs in software mode.
     */
    private boolean hardwareMode = true;
    /**
     * Created lazily in expandPreview and reused, so shrinkPreview can cancel a pending hide with
     * the same instance.
     */
    private Runnable hideCoverRunnable;
    /**
     * Kept so onError can re-run saveVideo with the same target.
     */
    private String savePath;
    /**
     * First-frame bitmap, built once from frameBuffer and reused until it is recycled in
     * onDestroy.
     */
    private Bitmap coverBitmap;
    /**
     * Blurred copy of the cover made in saveCoverImage and returned by getFrameBitmap.
     */
    private Bitmap blurBitmap;
    /**
     * Direct buffer of width*height*4 bytes that the player fills with the first frame; a 720x1280
     * MV size needs 3,686,400 bytes.
     */
    private ByteBuffer frameBuffer = null;
    private int videoWidth;
    private int videoHeight;
    /**
     * Recomputed in shrinkPreview and reused by expandPreview as its start scale, so the two
     * animations mirror each other.
     */
    private float previewScale = 0.75f;
    private float pivotY = 0.5f;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    private View rootView;
    private VideoPlayCallback callback;
    private RealtimeFilterImageView coverView;
    private ImageView waterMarkView;
    private View waterMarkParent;
    private String outputPath = "";
    private LoadingDialog loadingDialog;

    /**
     * Hosts the GL surface; attached in the constructor and detached at the end of onDestroy.
     */
    AndroidFragmentApplication<TakeModeVideoPlayFragment> fragmentApplication = new AndroidFragmentApplication<>();


    public TakeModeVideoPlayFragment() {
        fragmentApplication.attachFragment(this);
    }

    /**
     * Gives the player a fresh first-frame buffer at 4 bytes per pixel. If allocation throws,
     * frameBuffer keeps whatever it held; callers clear it first, so a failure leaves null and no
     * buffer is handed to the player.
     */
    private void allocateFrameBuffer(int width, int height) {
        try {
            frameBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (frameBuffer != null && player != null) {
            player.setFirstFrameSaveBuffer(frameBuffer, width, height, 4);
        }
    }

    /**
     * Recycles the bitmap behind an ImageView only when its drawable is a BitmapDrawable. The view
     * still references it, so this is called only after the view is hidden.
     */
    private void recycleImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /**
     * Rewinds preview to time 0 on the timeline with save mode off and a new first-frame buffer at
     * MV size. The prepare is asynchronous; onPrepared starts playback.
     */
    private void restartPlayback() {
        if (player == null || timeLine == null || coreApplication == null) {
            return;
        }
        player.stop();
        if (subtitle != null) {
            subtitle.setVisible(isSubtitleVisible());
        }
        player.setTimeLine(timeLine);
        player.setSaveMode(false);
        player.seekTo(0, true);
        // Clearing first means a failed allocation below leaves frameBuffer null instead of a
        // buffer from an earlier preparation.
        clearFrameBuffer();
        allocateFrameBuffer(MTMVConfig.getMVSizeWidth(), MTMVConfig.getMVSizeHeight());
        player.prepareAsync();
    }

    private void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached cover if it is still usable; otherwise copies the first-frame buffer into
     * a new ARGB_8888 bitmap, or returns null when there is no buffer.
     */
    private Bitmap captureCoverBitmap() {
        if (BitmapUtils.isAvailable(coverBitmap)) {
            return coverBitmap;
        }
        if (frameBuffer != null) {
            coverBitmap = Bitmap.createBitmap(coreApplication.getOutput_width(), coreApplication.getOutput_height(), Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the current position, so the buffer is rewound to
            // read from the first pixel.
            frameBuffer.rewind();
            coverBitmap.copyPixelsFromBuffer(frameBuffer);
        } else {
            coverBitmap = null;
        }
        return coverBitmap;
    }

    /**
     * Sizes the watermark container to the output aspect ratio and pins the watermark to a corner
     * by capture orientation: 90 gives right-bottom, 180 right-top, 270 left-top, and any other
     * value left-bottom.
     */
    protected void adjustPreviewLayout() {
        if (videoRecord == null) {
            return;
        }
        int orientation = videoRecord.mCurrentOrientation;

        if (videoRecord.mOutputHeight > 0 && videoRecord.mOutputWidth > 0) {
            // Posted so the parent's measured width is known; with width 1080 and output 720x1280
            // the height becomes 1080*1280/720 = 1920.
            waterMarkParent.post(new Runnable() {
                @Override
                public void run() {
                    waterMarkParent.getLayoutParams().height = (int) ((float) (waterMarkParent.getWidth() * videoRecord.mOutputHeight) / videoRecord.mOutputWidth);
                }
            });
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waterMarkView.getLayoutParams();

        switch (orientation) {
            case 90:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                return;
            case 180:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The 180 and 270 cases break out of the switch so ALIGN_PARENT_TOP is added after
                // it; the other cases return with their bottom rule.
                break;
            case 270:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                return;
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }

    /**
     * Sets the cover image on the UI thread. A null or unusable bitmap clears the image but leaves
     * the current visibility as it is.
     */
    public void showCoverBitmap(final Bitmap bitmap) {
        if (coverView == null) {
            return;
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.setImageBitmap(bitmap);
                    if (BitmapUtils.isAvailable(bitmap)) {
                        if (coverView.getVisibility() != View.VISIBLE) {
                            coverView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * A first launch reads the record from the activity intent. On re-creation it reads it from
     * the bundle, refreshes hardwareMode, and reloads cached cover and blur bitmaps in a
     * background task, so those fields may fill in after onCreate returns.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final Intent intent = getActivity().getIntent();
            if (intent != null) {
                videoRecord = (VideoRecordBean) intent.getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
                if (videoRecord != null) {
                    Debug.logDebug(TAG, "Video path is " + videoRecord.mVideoPath);
                }
            }
        } else {
            videoRecord = (VideoRecordBean) savedInstanceState.getSerializable("EXTRA_VIDEO_RECORD_MODEL");

            hardwareMode = HardwareSwitch.isHardwareSwitchOn();

            TaskManager.getInstance().submit(new SyncTask("TakeModeVideoPlayFragment-Resotre") {

                @Override
                public Object execute() {
                    String coverCacheName = getCoverCachePath();

                    if (FileUtils.isFileExist(coverCacheName)) {
                        coverBitmap = CacheUtil.cache2AndroidBitmap(coverCacheName);
                    }

                    String blurCacheName = getBlurCachePath();

                    if (FileUtils.isFileExist(blurCacheName)) {
                        blurBitmap = CacheUtil.cache2AndroidBitmap(blurCacheName);
                    }

                    return null;
                }
            });
        }
    }

    /**
     * Builds the core application with an RGBA8888 GL config and media codec disabled, and adds
     * its view full size and centred in the container. The MV size is set only when the record has
     * positive output dimensions. The fragment registers itself as every listener; the timeline is
     * built later in onApplicationCreated.
     */
    protected void initPlayer(View contentView) {
        if (videoRecord == null) {
            finishWithError();
            return;
        }

        MTMVConfig.setAssetManager(fragmentApplication.getAssetManager());

        MTMVConfig.setEnableMediaCodec(false);
        coreApplication = new MTMVCoreApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.r = 8;
        config.g = 8;
        config.b = 8;
        config.a = 8;
        View glSurfaceView = fragmentApplication.initializeForView(coreApplication, config);

        playerContainer = (FrameLayout) contentView.findViewById(R.id.fl_video_ar_play_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        playerContainer.addView(glSurfaceView, params);

        if (videoRecord.mOutputWidth > 0 && videoRecord.mOutputHeight > 0) {
            Debug.logDebug(TAG, "Video output w = " + videoRecord.mOutputWidth + ", output h = " + videoRecord.mOutputHeight);
            MTMVConfig.setMVSize(videoRecord.mOutputWidth, videoRecord.mOutputHeight);
        }

        coreApplication.setListener(this);
        coreApplication.setIsEnableNativeTouch(true);
        coreApplication.setBackgroundColor(255, 255, 255);

        player = coreApplication.getPlayer();
        player.setHardwareMode(hardwareMode);
        player.setLooping(true);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnSaveInfoListener(this);
        player.setOnInfoListener(this);
    }

    /**
     * Pauses preview, reads the current frame on the GL thread into a new direct buffer, and turns
     * it into an MV-sized bitmap that is shown as the cover and passed to the callback on the UI
     * thread. The failure branches report null; the ones inside the GL runnable call the callback
     * on the GL thread.
     */
    public void captureFrame(final BitmapCallback callback) {
        if (isPlayerAlive()) {
            pausePlayback();

            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        final ByteBuffer buffer = ByteBuffer.allocateDirect(coreApplication.getOutput_width() * coreApplication.getOutput_height() * 4).order(ByteOrder.LITTLE_ENDIAN);
                        player.getCurrentFrame(buffer, MTMVConfig.getMVSizeWidth(), MTMVConfig.getMVSizeHeight(), 4);
                        final Bitmap bitmap = Bitmap.createBitmap(MTMVConfig.getMVSizeWidth(), MTMVConfig.getMVSizeHeight(), Bitmap.Config.ARGB_8888);

                        buffer.rewind();
                        bitmap.copyPixelsFromBuffer(buffer);
                        buffer.clear();

                        if (isPlayerAlive()) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCoverBitmap(bitmap);
                                    if (callback != null) {
                                        callback.onCaptured(bitmap);
                                    }
                                }
                            });
                        } else {
                            showCoverBitmap((Bitmap) null);
                            if (callback != null) {
                                callback.onCaptured(null);
                            }
                        }
                    } else {
                        showCoverBitmap((Bitmap) null);
                        if (callback != null) {
                            callback.onCaptured(null);
                        }
                    }
                }

            });
        } else {
            showCoverBitmap((Bitmap) null);
            if (callback != null) {
                callback.onCaptured(null);
            }
        }
    }

    /**
     * The runnable is queued on the GL thread by fragmentApplication and is dropped when that
     * field is null.
     */
    protected void runOnGlThread(Runnable runnable) {
        if (fragmentApplication != null) {
            fragmentApplication.postRunnable(runnable);
        }
    }

    /**
     * Ignores a missing player or an empty path. It stops preview, makes the subtitle visible for
     * the output, sets save path and mode, and applies the current hardwareMode before an
     * asynchronous prepare; onSaveBegan then starts the save.
     */
    public void saveVideo(String savePath) {
        if (player == null) {
            return;
        }

        if (TextUtils.isEmpty(savePath)) {
            return;
        }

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

    /**
     * Sizes the barrier to its parties: 1 for the video alone, 2 when a cover path is given. With
     * a cover, onSaveEnded and the cover task must both arrive; the barrier action runs on the
     * last thread to arrive and posts the dialog dismissal and success callback to the UI thread.
     */
    public void updateVideoPaths(final String videoPath, final String coverPath) {
        int barrierCount = 1;
        if (!TextUtils.isEmpty(coverPath))
            barrierCount++;
        saveBarrier = new CyclicBarrier(barrierCount, new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (callback != null) {
                            callback.onSaveStateChanged(true);
                        }
                    }
                });
            }
        });

        if (callback != null) {
            callback.onSaveStart();
        }

        // The frame is captured before saving begins, while the player is still in preview mode,
        // so the cover matches the paused preview frame.
        captureFrame(new BitmapCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                if (BitmapUtils.isAvailable(bitmap)) {
                    hasCover = true;
                }
                // The empty task only routes control through the task manager's callback before
                // the save starts.
                TaskManager.getInstance().submit(new SyncTask("createSubtitleTrack") {
                    @Override
                    public Object execute() {
                        return null;
                    }

                }, new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        File file = new File(videoPath);
                        // Creates the target's parent directory when it is missing, before the
                        // player writes there.
                        if (!file.getParentFile().exists()) {
                            FileUtils.createDir(file.getParentFile().getAbsolutePath());
                        }
                        saveVideo(videoPath);
                        if (!TextUtils.isEmpty(coverPath)) {
                            TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("VideoPlay") {
                                @Override
                                public void execute() {
                                    // The frame thumbnail directory is deleted and recreated
                                    // before the cover is written, then the task joins the barrier
                                    // as the cover party.
                                    final String BLUR_IMAGE_DONE_FILE = StoragePaths.VideoPaths.getFrameThumbDirectory();
                                    FileUtils.deleteDirectory(new File(BLUR_IMAGE_DONE_FILE), false);
                                    FileUtils.createDir(BLUR_IMAGE_DONE_FILE);
                                    saveCoverImage(coverPath);
                                    awaitSaveBarrier();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }
                });
            }
        });

    }

    /**
     * Sets timeline volume 1.0 or 0.0 on index 0. Nothing changes, soundOn included, when the
     * player is not alive or there is no timeline.
     */
    public void setSoundEnabled(boolean enabled) {
        if (isPlayerAlive() && timeLine != null) {
            float volume;
            if (enabled) {
                volume = 1.0f;
            } else {
                volume = 0.0f;
            }

            timeLine.setVolume(volume, 0);
            soundOn = enabled;
        }
    }

    /**
     * Scales the preview down so it fits the screen minus 75 dp on each side: on a 1080 px screen
     * at density 3, (1080 - 225*2)/1080 is about 0.583. The pivot sits at a quarter of the height
     * when the host is top aligned, otherwise at the middle.
     */
    public void shrinkPreview() {
        if (rootView != null) {
            previewScale = (DeviceUtil.getScreenWidth() - DeviceUtil.dip2px(75) * 2) / (float) rootView.getWidth();
            pivotY = (callback != null && callback.isTopAligned()) ? 0.25f : 0.5f;

            if (hideCoverRunnable != null) {
                // Cancels a pending cover hide from expandPreview, so the cover stays up while the
                // preview is shrunk.
                handler.removeCallbacks(hideCoverRunnable);
            }

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
                    previewScale,
                    1.0f,
                    previewScale,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    pivotY);
            scaleAnimation.setDuration(200L);
            // fillAfter keeps the view at the shrunk scale after the animation ends, until
            // expandPreview animates it back.
            scaleAnimation.setFillAfter(true);
            rootView.startAnimation(scaleAnimation);
        }

        // hasCover is set by updateVideoPaths's capture, so no second capture is needed. The flag is
        // reset so the next shrink captures again.
        if (hasCover) {
            pausePlayback();
            playerContainer.setVisibility(View.GONE);
            hasCover = false;
        } else {
            captureFrame(new BitmapCallback() {
                @Override
                public void onCaptured(Bitmap bitmap) {
                    playerContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Writes the cover as JPEG and also stores a stack-blurred copy whose radius is the longer
     * side over 20, so a 720x1280 cover is blurred with radius 64. Returns false when there is no
     * usable cover or the write fails.
     */
    public boolean saveCoverImage(String savePath) {
        Bitmap coverBitmap = captureCoverBitmap();
        if (BitmapUtils.isAvailable(coverBitmap)) {
            blurBitmap = coverBitmap.copy(Bitmap.Config.ARGB_8888, false);
            int maxSize = blurBitmap.getWidth() > blurBitmap.getHeight() ? blurBitmap.getWidth() : blurBitmap.getHeight();
            BlurProcessor.stackBlur_bitmap(blurBitmap, maxSize / 20);
        }
        return BitmapUtils.isAvailable(coverBitmap) && BitmapUtils.saveBitmap(coverBitmap, savePath, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Animates from previewScale back to full size around the same pivot. At the end it resumes a
     * paused player or re-prepares it, shows the player, and after 300 ms hides the cover and
     * recycles its bitmap.
     */
    public void expandPreview() {
        if (rootView != null) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(previewScale,
                    1.0f,
                    previewScale,
                    1.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    pivotY);
            scaleAnimation.setDuration(200L);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (player != null) {
                        if (subtitle != null) {
                            subtitle.setVisible(isSubtitleVisible());
                        }
                        if (player.isPaused()) {
                            resumePlayback();
                        } else {
                            prepareForPlayback();
                        }
                    }
                    if (playerContainer != null) {
                        playerContainer.setVisibility(View.VISIBLE);
                    }

                    if (hideCoverRunnable == null) {
                        hideCoverRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (coverView != null) {
                                    coverView.setVisibility(View.GONE);
                                    recycleImage(coverView);
                                }
                            }
                        };
                    }

                    handler.postDelayed(hideCoverRunnable, 300L);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Re-enters preview from the current timeline without seeking, touching the subtitle or
     * replacing the first-frame buffer, unlike restartPlayback.
     */
    public void prepareForPlayback() {
        if (player != null && timeLine != null) {
            player.stop();
            player.setTimeLine(timeLine);
            player.setSaveMode(false);
            player.prepareAsync();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * True only while the activity exists and is not finishing, the core application has been
     * created and it has not reported destruction.
     */
    protected boolean isPlayerAlive() {
        return getActivity() != null && !getActivity().isFinishing() && coreApplication != null && !applicationDestroyed;
    }

    public boolean isSoundEnabled() {
        return soundOn;
    }

    @Override
    public AndroidLifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    protected boolean isSubtitleVisible() {
        if (callback == null) {
            return false;
        }
        return callback.isSubtitleShown();
    }

    /**
     * Skipped in save mode, so preview controls never interrupt a save in progress.
     */
    public void pausePlayback() {
        if (isPlayerAlive() && player != null && player.isPlaying() && !player.getSaveMode()) {
            player.pause();
        }
    }

    /**
     * Like pausePlayback, this does nothing in save mode, and it only acts on a player that is
     * paused.
     */
    public void resumePlayback() {
        if (isPlayerAlive() && player != null && player.isPaused() && !player.getSaveMode()) {
            player.start();
        }
    }

    /**
     * ByteBuffer.clear only resets position and limit; setting the field to null is what drops the
     * buffer.
     */
    public void clearFrameBuffer() {
        if (frameBuffer != null) {
            frameBuffer.clear();
            frameBuffer = null;
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Blocks the calling thread until all barrier parties arrive. Interruption or a broken barrier
     * is logged and the method returns; without a barrier, for example when saveVideo is called
     * directly, it returns at once.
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
     * Posted to the UI thread because callers include GL-side callbacks such as
     * onApplicationCreated.
     */
    public void finishWithError() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(TakeModeVideoPlayFragment.this, R.string.video_sticker_lost_tips);
                getActivity().finish();
            }
        });
    }

    /**
     * Covers the preview with a solid white drawable, only while the fragment is added.
     */
    public void showWhiteCover() {
        if (isAdded() && coverView != null) {
            coverView.setVisibility(View.VISIBLE);
            coverView.setImageDrawable(getResources().getDrawable(R.color.white_1));
        }
    }

    /**
     * Runs once the core is ready. A missing file or an importer that fails to open ends the
     * activity with a toast; otherwise it reads duration and display size, fits the track and
     * starts preview.
     */
    @Override
    public void onApplicationCreated(MTMVCoreApplication coreApplication) {
        if (videoRecord == null || !FileUtils.isFileExist(videoRecord.mVideoPath)) {
            Debug.e(TAG, "The video path is not Exist!");
            finishWithError();
            return;
        }
        applicationDestroyed = false;

        VideoImporter importer = VideoImporterFactory.createImporter(getActivity());

        if (!importer.open(videoRecord.mVideoPath)) {
            Debug.e(TAG, "The video is opening Fail!");
            finishWithError();
            return;
        }

        duration = (long) (importer.getDuration() * 1000.0);
        videoWidth = importer.getShowWidth2();
        videoHeight = importer.getShowHeight();

        importer.close();

        videoTrack = MTMVTrack.create(videoRecord.mVideoPath, 0, duration, 0);

        Debug.logDebug(TAG, "Video duration = " + duration + ", width = " + videoWidth + ", height = " + videoHeight);

        float mvSizeRatio = 1.0f * MTMVConfig.getMVSizeWidth() / MTMVConfig.getMVSizeHeight();
        float displayVideoRatio = 1.0f * videoWidth / videoHeight;

        // Fit the track into the MV size, keeping its aspect ratio
        if (displayVideoRatio < mvSizeRatio) {
            float scale = MTMVConfig.getMVSizeHeight() * 1.0f / videoHeight;
            videoWidth = (int) (videoWidth * scale);
            videoHeight = MTMVConfig.getMVSizeHeight();
        } else {
            float scale = MTMVConfig.getMVSizeWidth() * 1.0f / videoWidth;
            videoWidth = MTMVConfig.getMVSizeWidth();
            videoHeight = (int) (videoHeight * scale);
        }
        videoTrack.setWidthAndHeight(videoWidth, videoHeight);
        videoTrack.setCenter(MTMVConfig.getMVSizeWidth() / 2, MTMVConfig.getMVSizeHeight() / 2);
        videoTrack.setVolume(1.0f);

        MTMVGroup group = MTMVGroup.wrapVideoGroup(duration);
        group.addTrack2(videoTrack);
        if (callback != null) {
            group.setSpeed(callback.getPlaybackSpeed());
        }

        // Reused across core re-creation, so groups are added to the existing timeline rather than
        // to a new one.
        if (timeLine == null) {
            timeLine = new MTMVTimeLine();
        }

        timeLine.setBackgroundColor(255, 255, 255);
        timeLine.addGroup(group);

        // soundOn is assigned before the call, so the host's choice is kept even when
        // setSoundEnabled cannot apply it yet.
        setSoundEnabled(soundOn = callback != null && callback.isSoundEnabled());

        restartPlayback();

        if (callback != null) {
            callback.onVideoLoaded();
        }
    }

    /**
     * Nulling the player turns every player-guarded method into a no-op until onApplicationCreated
     * runs again.
     */
    @Override
    public void onApplicationDestroyed(MTMVCoreApplication coreApplication) {
        applicationDestroyed = true;
        player = null;
    }

    /**
     * The callback is taken only from a host activity that implements VideoPlayCallback. Without
     * one, sound starts off, speed is left unchanged, the subtitle is hidden and resuming is
     * allowed.
     */
    @Override
    public void onAttach(Context context) {
        if (lifecycleListener != null) {
            lifecycleListener.onAttach(this, context);
        }

        super.onAttach(context);
        if (context instanceof VideoPlayCallback) {
            callback = (VideoPlayCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selfie_camera_confirm_video_play_base_fragment, container, false);
        coverView = (RealtimeFilterImageView) rootView.findViewById(R.id.iv_video_ar_frame_cover);
        waterMarkView = (ImageView) rootView.findViewById(R.id.iv_video_water_mark);
        waterMarkParent = rootView.findViewById(R.id.fl_water_mark_parent);

        initPlayer(rootView);
        adjustPreviewLayout();

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy(this);
        }

        // super.onDestroy is wrapped so an exception there is logged and the timeline, buffer and
        // bitmaps below are still released.
        try {
            super.onDestroy();
        } catch (Exception e) {
            Debug.logException(e);
        }

        if (timeLine != null) {
            timeLine.release();
            timeLine = null;
        }

        clearFrameBuffer();

        BitmapUtils.recycle(coverBitmap);
        BitmapUtils.recycle(blurBitmap);

        fragmentApplication.detachFragment();
    }

    @Override
    public void onDetach() {
        if (lifecycleListener != null) {
            lifecycleListener.onDetach(this);
        }
        super.onDetach();
    }

    /**
     * Only this one code is handled, by resaving to the stored savePath with hardwareMode false;
     * every other code returns false.
     */
    @Override
    public boolean onError(MTMVPlayer player, int what, int extra) {
        boolean result = false;

        // Hardware saving failed: retry the save in software mode
        if (what == 65537) {
            hardwareMode = false;
            Debug.e(TAG, "VideoPlayFragment onError MEDIA_SAVE_ERROR_HARDWARE_FAIL");
            saveVideo(savePath);
            result = true;
        }

        return result;
    }

    /**
     * For info code 3 while the player state is 4 and the player is in preview mode, it captures
     * the cover on the GL thread if none is cached yet, then hides the cover view. It always
     * returns false.
     */
    @Override
    public boolean onInfo(MTMVPlayer player, int what, int extra) {

        if (what == 3) {

            if (this.player.getState() == 4) {

                if (!this.player.getSaveMode()) {

                    if (!BitmapUtils.isAvailable(coverBitmap)) {
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                captureCoverBitmap();
                            }
                        });
                    }

                    coverView.setVisibility(View.VISIBLE);

                    hideCover();
                }
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        pausePlayback();
        if (lifecycleListener != null) {
            lifecycleListener.onPause(this);
        }
        super.onPause();
    }

    /**
     * Starts playback only in preview mode and while the fragment is resumed; save-mode playback
     * is started by onSaveBegan instead.
     */
    @Override
    public void onPrepared(MTMVPlayer player) {
        if (isPlayerAlive() && this.player != null && !this.player.getSaveMode() && isResumed()) {
            this.player.start();
        }
    }

    /**
     * While a save is running, preview is not resumed; otherwise the host can still block resuming
     * through shouldResumePlayback.
     */
    @Override
    public void onResume() {
        if (lifecycleListener != null) {
            lifecycleListener.onResume(this);
        }
        super.onResume();

        if (player != null && player.getSaveMode()) {
            player.isPlaying();
        } else {
            if (callback == null || callback.shouldResumePlayback()) {
                resumePlayback();
            }
        }
    }

    /**
     * Starts playback, which drives the save, only if the player is still alive and in save mode.
     */
    @Override
    public void onSaveBegan(MTMVPlayer player) {
        Debug.logDebug(TAG, "Save video start.");
        if (isPlayerAlive() && this.player != null && this.player.getSaveMode()) {
            this.player.start();
        }
    }

    @Override
    public void onSaveCanceled(MTMVPlayer player) {
        Debug.logDebug(TAG, "Save video canceled.");
    }

    /**
     * Stops the player, then joins the barrier as the video party; with a cover path this blocks
     * the thread delivering the callback until the cover task arrives.
     */
    @Override
    public void onSaveEnded(MTMVPlayer player) {
        Debug.logDebug(TAG, "Save video end.");
        if (isPlayerAlive() && this.player != null && this.player.getSaveMode()) {
            this.player.stop();
        }
        awaitSaveBarrier();
    }

    /**
     * Copies are made on the calling thread so the background write does not use bitmaps that
     * onDestroy may recycle. Old cache files are deleted first, so a bitmap that is absent now is
     * not restored later from a stale file.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_VIDEO_RECORD_MODEL", videoRecord);

        final Bitmap coverCopy = BitmapUtils.isAvailable(coverBitmap) ? coverBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        final Bitmap blurCopy = BitmapUtils.isAvailable(blurBitmap) ? blurBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        TaskManager.getInstance().submit(new SyncTask("TakeModeVideoPlayFragment-onSaveInstanceState") {

            @Override
            public Object execute() {
                FileUtils.deleteFile(getCoverCachePath());
                FileUtils.deleteFile(getBlurCachePath());

                if (coverCopy != null) {
                    FileUtils.createNewFile(getCoverCachePath());
                    CacheUtil.androidBitmap2Cache(coverCopy, getCoverCachePath());
                    BitmapUtils.recycle(coverCopy);
                }
                if (blurCopy != null) {
                    FileUtils.createNewFile(getBlurCachePath());
                    CacheUtil.androidBitmap2Cache(blurCopy, getBlurCachePath());
                    BitmapUtils.recycle(blurCopy);
                }
                return null;
            }
        });

    }

    public Bitmap getFrameBitmap() {
        return blurBitmap;
    }

    /**
     * Both cache paths are fixed names in one cache directory, so a newer save overwrites older
     * cached state.
     */
    protected String getCoverCachePath() {
        return PathUtils.getCacheFilePath(OxygenApplication.getApplication(), "selfie_cache") + "/cover_cache.bmp";
    }

    protected String getBlurCachePath() {
        return PathUtils.getCacheFilePath(OxygenApplication.getApplication(), "selfie_cache") + "/gaussi_cache.bmp";
    }

    @Override
    public void setLifecycleListener(AndroidLifecycleListener lifecycleListener) {
        this.lifecycleListener = (AndroidFragmentLifecycleListener) lifecycleListener;
    }

    /**
     * Implemented by the host activity to supply playback settings and to receive load and save
     * events.
     */
    public interface VideoPlayCallback {

        void onSaveStateChanged(final boolean result);

        void onVideoLoaded();

        boolean isSoundEnabled();

        float getPlaybackSpeed();

        boolean isSubtitleShown();

        void onSaveStart();

        boolean isTopAligned();

        boolean shouldResumePlayback();
    }

    /**
     * Receives the frame from captureFrame, or null when no frame could be captured.
     */
    public interface BitmapCallback {
        void onCaptured(Bitmap bitmap);
    }
}
