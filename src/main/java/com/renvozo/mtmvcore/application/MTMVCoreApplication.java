/*
 * Connects a glx render loop to a native movie engine and an MTMVPlayer, and drives hardware
 * encoding during saves. The constructor creates the native side and registers this object as the
 * player's save and action listener. create, run on the GL thread, initializes the native side
 * with the surface size. render paces frames with FPSLimiter except while saving. In hardware
 * mode, onSaveBegan builds or reconfigures a GlAvRecorder, each onSaveFrameAvailable feeds it the
 * native render texture, and onSaveEnded or onSaveCanceled stops it. Encoder errors stop the
 * player and switch it to software mode.
 */
package com.renvozo.mtmvcore.application;

import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.renvozo.flymedia.glx.Application;
import com.renvozo.flymedia.glx.ApplicationListener;
import com.renvozo.flymedia.glx.Glx;
import com.renvozo.flymedia.glx.Graphics;
import com.renvozo.media.encoder.AvEncoder;
import com.renvozo.media.encoder.GlAvRecorder;
import com.renvozo.media.encoder.RecordConfig;
import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.mtmvcore.backend.android.AndroidGraphics;

import java.nio.ByteBuffer;

public final class MTMVCoreApplication extends ApplicationListener implements MTMVPlayer.OnPlayerActionListener, MTMVPlayer.OnSaveListenerInternal {
  private static final float REFRESH_FRAME_RATE = 30.0f;
  private final static boolean VERBOSE = false;
  /**
   * render and dispose treat 0 as meaning there is no live native application; nativeDestroyOnGL
   * zeroes it.
   */
  long mNativeApplication;
  /**
   * Touch事件的监听代理
   */
  private boolean mIsEnableNativeTouch = false;
  private MTMVPlayer player;
  private GlAvRecorder mMTAVRecorder;
  private boolean enableFPSLimiter = true;
  /**
   * Paces preview rendering at 30 fps by default; setFPS changes the rate and resize resets the
   * timing.
   */
  private FPSLimiter fpsLimiter = new FPSLimiter(30);
  private MTMVCoreApplicationListener listener;
  private long glThreadId;
  @Deprecated
  public static void setLogLevel(int logLevel) {
    MTMVConfig.setLogLevel(logLevel);
  }

  /**
   * Rounds each dimension to the nearest multiple of 16, so 1080x720 becomes 1088x720.
   */
  public static Pair<Integer, Integer> CalculateBestVideoOutputSize(int width, int height) {
    return new Pair<>(toMultipleOf16(width), toMultipleOf16(height));
  }

  /**
   * Remainders up to 7 round down and remainders of 8 or more round up: 100 (remainder 4) gives
   * 96, and 1080 (remainder 8) gives 1088.
   */
  private static int toMultipleOf16(int value) {
    int i = value % 16;
    if (i != 0) {
      if (i <= 7) {
        value -= i;
      } else {
        value += 16 - i;
      }
    }
    return value;
  }

  private native void nativeCreate();

  private native void nativeInit(int width, int height);

  private native void nativeOnPause();

  private native void nativeOnSurfaceChanged(int width, int height);

  private native void nativeRender();

  private native void nativeReleaseGL_stop();

  private native void nativeReleaseGL_end();

  private native void nativeDelete();

  private native void nativeSetEGLDelegate(EGLContextDelegate delegate);

  private native void nativeOnResume();

  private static native void nativeTouchesBegin(int id, float x, float y);

  private static native void nativeTouchesEnd(int id, float x, float y);

  private static native void nativeTouchesCancel(int[] id, float[] x, float[] y);

  private static native void nativeTouchesMove(int[] id, float[] x, float[] y);

  private boolean mFistRecord = true;

  /**
   * The graphics object captured in create; dispose clears the Glx globals only if they still
   * point at it.
   */
  private Graphics mGraphics = null;

  private native boolean isFrameAvailable();

  private native int getRenderTexture();

  private native void resetFrameAvailable();

  private native int getAudioBufferData(ByteBuffer buffer, int size);

  public native void setBackgroundColor(int r, int g, int b);

  public MTMVCoreApplication() {
    super();
    nativeCreate();
    player = new MTMVPlayer(this);
    player.setOnSaveListenerInternal(this);
    player.setOnPlayerActionListener(this);
    // The recorder wrapper is built here without an encoder; the encoder is created on the first
    // hardware save.
    mMTAVRecorder = new GlAvRecorder();
  }

  /**
   * In hardware mode, builds a RecordConfig from the player's save path and from MTMVConfig's
   * size, bitrates and frame rate. If building throws, it returns null, and onSaveBegan then stops
   * the player. The first time, it starts the encoder and wires up its audio and error callbacks;
   * later saves only apply the new config. In software mode the wrapper is returned unchanged.
   */
  private GlAvRecorder createMTAVRecorderIfNecessary() {
    if (player.getHardwareMode()) {
      RecordConfig config = null;
      try {
        RecordConfig.Builder builder =
            new RecordConfig.Builder(player.getVideoSavePath());
        builder.setVideoSize(MTMVConfig.getMVSizeWidth(), MTMVConfig.getMVSizeHeight())
            .setVideoBitrate((int) MTMVConfig.getVideoOutputBitrate())
            .setAudioBitrate((int) MTMVConfig.getAudioOutputBitrate())
            .setFrameRate(MTMVConfig.getVideoOutputFrameRate());
        config = builder.build();
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (config == null) {
        return null;
      }

      if (mMTAVRecorder.getRecorder() == null) {
        mMTAVRecorder.start(config);
        mMTAVRecorder.getRecorder().setDebugFlags(player.getDebugHardwareSaveMode());
        mMTAVRecorder.setAudioSource(new GlAvRecorder.AudioDataSource() {

          @Override
          public int dataForAudioEncoder(ByteBuffer segment, int sizeToFill) {
            // The encoder pulls audio by having the native side fill the segment with up to
            // sizeToFill bytes; the returned count goes back to the encoder.
            return getAudioBufferData(segment, sizeToFill);
          }
        });
        mMTAVRecorder.getRecorder().addRecordListener(new AvEncoder.RecordListener() {
          @Override
          public void onVideoFileAvailable() {
          }

          @Override
          public void onRecordProgress(long recordedTime) {
          }

          @Override
          public void onRecordPrepare(int errorCode) {
            // An illegal output path throws on whichever thread delivers the callback; prepare
            // failures and runtime errors go through handleRecordError.
            if (errorCode == AvEncoder.ErrorCode.ERROR_ILLEGAL_OUTPUT_PATH) {
              throw new RuntimeException("illegal output file path");
            } else if (errorCode == AvEncoder.ErrorCode.ERROR_PREPARE_FAILED
                || errorCode == AvEncoder.ErrorCode.ERROR_RUNTIME_EXCEPTION) {
              handleRecordError();
            }
          }

          @Override
          public void onRecordStop(int errorCode) {
            // A runtime error, or a timeout while waiting for the first frame, ends the save
            // through handleRecordError as well.
            if (errorCode == AvEncoder.ErrorCode.ERROR_RUNTIME_EXCEPTION
                || errorCode == AvEncoder.ErrorCode.ERROR_WAIT_FIRST_FRAME_TIMEOUT) {
              handleRecordError();
            }
          }

          @Override
          public void onRecordStart(int errorCode) {
            if (errorCode == AvEncoder.ErrorCode.ERROR_RUNTIME_EXCEPTION) {
              handleRecordError();
            }
          }
        });
      } else {
        mMTAVRecorder.applyConfig(config);
      }
    }
    return mMTAVRecorder;
  }

  /**
   * Posts a notification event to the player, then stops it and turns hardware mode off, so every
   * save callback skips the encoder from then on.
   */
  private void handleRecordError() {
    // notify
    try {
      // A NullPointerException from posting is printed and swallowed, so the stop and the mode
      // switch still run.
      player.postEvent(
          100, 65537, 0, null);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    player.stop();
    player.setHardwareMode(false);
  }

  /**
   * Ends the native GL resources, deletes the native object and zeroes the handle, so later render
   * and dispose calls skip native work.
   */
  private void nativeDestroyOnGL() {
    nativeReleaseGL_end();
    nativeDelete();
    mNativeApplication = 0;

  }

  @Override
  public void create() {
    // dispose nulls Glx.graphics, so a null here means no graphics object is installed for this
    // instance.
    if (Glx.graphics == null) {
      throw new RuntimeException("Graphics is null, there is another MTMVCoreApplication which is destroying");
    }
    mGraphics = Glx.graphics;

    nativeInit(Glx.graphics.getWidth(), Glx.graphics.getHeight());
    if (listener != null) {
      listener.onApplicationCreated(this);
    }
    // In hardware mode on API 18 and up, the recorder's GL context is updated on the thread
    // running create.
    if (player.getHardwareMode()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        mMTAVRecorder.updateGLContext();
      }
    }
    glThreadId = Thread.currentThread().getId();
  }

  @Override
  public void pause() {
    nativeOnPause();
  }

  /**
   * The encoder is stopped and released before the native object is deleted, because its audio
   * source reads through getAudioBufferData. After that the player and the native side are torn
   * down, then the Glx globals are cleared if they are still this instance's, and the listener is
   * told last.
   */
  @Override
  public void dispose() {
    if (mMTAVRecorder != null) {
      if (mMTAVRecorder.getRecorder() != null) {
        mMTAVRecorder.getRecorder().stopAndWaitDefault();
        RecordConfig config = mMTAVRecorder.getConfig();
        config.getEncoderSource().releaseSource();
        mMTAVRecorder.getRecorder().release();
      }

      mMTAVRecorder.releaseGLContext();
      mMTAVRecorder = null;
    }

    if (mNativeApplication != 0) {
      player.stopAndRelease(false);
      nativeDestroyOnGL();
      player = null;

    }
    // If another instance has replaced the globals, they are left alone and only an error is
    // logged.
    if (Glx.graphics != mGraphics) {
      Log.e("MTMVCoreApplication", "AndroidGraphics error，there are more than one MTMVCoreApplication");
    } else {

      Glx.app = null;
      Glx.graphics = null;
    }

    if (listener != null) {
      listener.onApplicationDestroyed(this);
      listener = null;
    }
  }

  @Override
  public void render() {
    if (mNativeApplication == 0)
      return;
    // Frames are paced only outside save mode, so a save renders as fast as the native side
    // allows.
    if (enableFPSLimiter && !player.getSaveMode()) {
      fpsLimiter.delay();
    }
    nativeRender();
    // Rebinds the default framebuffer after native rendering, for whatever the render loop draws
    // next.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }

  @Override
  public void resize(int width, int height) {
    nativeOnSurfaceChanged(width, height);
    // Resetting makes the next delay only record the time, so the stall around a resize is not
    // counted as frame time.
    fpsLimiter.reset();
  }

  @Override
  public void resume() {
    nativeOnResume();

  }

  /**
   * Deprecated surface-size accessors: the getters return 0 and the setters do nothing.
   */
  @Deprecated
  public int getSurfaceWidth() {
    return 0;
  }

  @Deprecated
  public void setSurfaceWidth(int width) {

  }

  @Deprecated
  public int getSurfaceHeight() {
    return 0;
  }

  @Deprecated
  public void setSurfaceHeight(int height) {

  }

  /**
   * Native Touch 事件触发点
   */
  @Override
  public void touchDown(int id, float x, float y) {
    nativeTouchesBegin(id, x, y);
  }

  @Override
  public void touchUp(int id, float x, float y) {
    nativeTouchesEnd(id, x, y);
  }

  @Override
  public void touchMove(int[] id, float[] x, float[] y) {
    // Move and cancel pass parallel arrays indexed by pointer; down and up pass a single pointer.
    nativeTouchesMove(id, x, y);
  }

  @Override
  public void touchCancel(int[] id, float[] x, float[] y) {
    nativeTouchesCancel(id, x, y);
  }

  /**
   * Output size is read from MTMVConfig; the matching setters throw, pointing callers to
   * MTMVConfig.setMVSize.
   */
  @Deprecated
  public int getOutput_width() {
    return MTMVConfig.getMVSizeWidth();
  }

  @Deprecated
  public void setOutput_width(int output_width) {
    throw new RuntimeException("Please Use MTMVConfig.setMVSize to size output size.");
  }

  @Deprecated
  public int getOutput_height() {
    return MTMVConfig.getMVSizeHeight();
  }

  @Deprecated
  public void setOutput_height(int output_height) {
    throw new RuntimeException("Please Use MTMVConfig.setMVSize to size output size.");
  }

  public MTMVPlayer getPlayer() {
    return player;
  }

  public MTMVCoreApplicationListener getListener() {
    return listener;
  }

  public void setListener(MTMVCoreApplicationListener listener) {
    this.listener = listener;
  }

  @Deprecated
  public void setApplication(Application application) {
    return;
  }

  @Deprecated
  public void setGraphics(Graphics graphics, Application application) {
    return;
  }

  @Deprecated
  public void setUseGlFinish(boolean isUseGlFinish) {
    return;
  }

  public void setEnableFPSLimiter(boolean enableFPSLimiter) {
    this.enableFPSLimiter = enableFPSLimiter;
  }

  /**
   * Set FPS, default 30
   *
   * @param fps default if not set, is 30
   */
  public void setFPS(float fps) {
    // The new interval takes effect on the next delay: 60 fps gives about 16666667 ns.
    fpsLimiter.setFPS(fps);
  }

  public void setIsEnableNativeTouch(boolean isEnableNativeTouch) {
    // Requires Glx.graphics to be a non-null AndroidGraphics; otherwise the cast or the call
    // fails.
    mIsEnableNativeTouch = isEnableNativeTouch;
    ((AndroidGraphics) Glx.graphics).setIsEnableNativeTouch(mIsEnableNativeTouch);
  }

  @Override
  public void onPaused() {

  }

  @Override
  public void onResumed() {

  }

  @Override
  public void setEGLDelegate(EGLContextDelegate eglContextDelegate) {
    nativeSetEGLDelegate(eglContextDelegate);
  }

  /**
   * Cancel and end both stop the encoder, wait for it and release its source, but keep the encoder
   * so the next save reuses it through applyConfig.
   */
  @Override
  public void onSaveCanceled(MTMVPlayer player) {
    if (this.player.getHardwareMode()) {
      if (mMTAVRecorder != null && mMTAVRecorder.getRecorder() != null) {
        mMTAVRecorder.getRecorder().stopAndWaitDefault();
        RecordConfig config = mMTAVRecorder.getConfig();
        config.getEncoderSource().releaseSource();
      }
    }
  }

  @Override
  public void onSaveFrameAvailable(MTMVPlayer player, int frameIndex) {
    if (this.player.getHardwareMode()) {
      if (mMTAVRecorder != null) {
        int textureId = getRenderTexture();
        // The timestamp is frameIndex times 1000, computed in long arithmetic, so frame 25 is
        // stamped 25000.
        mMTAVRecorder.renderFrame(textureId, frameIndex * 1000L);
      }
    }
  }

  /**
   * Encoding starts only if a recorder with an encoder could be prepared; otherwise the save is
   * stopped at once.
   */
  @Override
  public void onSaveBegan(MTMVPlayer player) {
    if (this.player.getHardwareMode()) {
      GlAvRecorder recorder = createMTAVRecorderIfNecessary();
      if (recorder != null && recorder.getRecorder() != null) {
        recorder.getRecorder().prepareAndStart();
      } else {
        this.player.stop();
      }
    }
  }

  @Override
  public void onSaveEnded(MTMVPlayer player) {
    if (this.player.getHardwareMode()) {
      if (mMTAVRecorder != null && mMTAVRecorder.getRecorder() != null) {
        mMTAVRecorder.getRecorder().stopAndWaitDefault();
        RecordConfig config = mMTAVRecorder.getConfig();
        config.getEncoderSource().releaseSource();
      }
    }
  }

  void releaseGL_stop() {
    nativeReleaseGL_stop();
  }

  /**
   * onApplicationCreated fires in create after native init; onApplicationDestroyed fires at the
   * end of dispose, after which the listener is cleared.
   */
  public interface MTMVCoreApplicationListener {
    void onApplicationCreated(MTMVCoreApplication application);

    void onApplicationDestroyed(MTMVCoreApplication application);

  }

  /**
   * log level
   */
  public class MTMVLogLevel {
    /**
     * Levels run from ALL (0) to OFF (7).
     */
    public static final int ALL = 0;
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int FATAL = 6;
    public static final int OFF = 7;
  }
}
