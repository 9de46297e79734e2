/*
 * Wraps a native camera preview object behind a raw handle, with the native library loaded once
 * when the class initializes. start() runs the native preview and then caches a Java wrapper
 * around the native timeline, and end() stops it and drops that wrapper. delete() frees the native
 * object at most once, and only when this instance owns it.
 */
package com.renvozo.mtmvcore.application.media;

import android.content.Context;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;
import com.renvozo.media.mtmvcore.MTMVTimeLine;

public class CameraPreview {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  MTMVTimeLine timeLine;

  static {
    NativeLibLoader.load();
  }
  
  protected CameraPreview(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(CameraPreview obj) {
    // Null maps to 0L, so a missing preview can be passed to native code as an empty handle.
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public CameraPreview(Context context) {
    // The context argument is not used; a fresh native object is created and marked as owned, so
    // delete() will free it.
    this(CameraJNI.new_CameraPreview(), true);
  }
  
  public void start()
  {
    CameraJNI.CameraPreview_start(swigCPtr, this);
    // The timeline is fetched only after the native start, so getTimeLine() returns null until
    // start() has run and again after end().
    long nativeTimeLine = CameraJNI.CameraPreview_getTimeLine(swigCPtr, this);
    timeLine = new MTMVTimeLine(nativeTimeLine,false);
  }
  
  public void end()
  {
    CameraJNI.CameraPreview_end(swigCPtr, this);
    timeLine = null;
  }
  
  public MTMVTimeLine getTimeLine() {
    return timeLine;
  }
  
  public void setCurTime(int curTime)
  {
    CameraJNI.CameraPreview_setCurTime(swigCPtr, this,curTime);
  }

  public void updateTexture(int textureID, int format, int width, int height)
  {
    CameraJNI.CameraPreview_updateTexture(swigCPtr, this, textureID, format, width, height);
  }

  public synchronized void delete() {
    // Zeroing the handle makes any repeated delete(), including the one from finalize(), do
    // nothing.
    if (swigCPtr != 0L) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CameraJNI.delete_CameraPreview(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
}
