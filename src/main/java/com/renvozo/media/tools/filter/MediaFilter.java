/*
 * Holds a handle to a native media-filter object and forwards every call to MediaEditJNI, passing
 * along both the handle and this wrapper. The public constructor allocates a native object and
 * owns it, while the protected one can wrap a handle owned elsewhere. release deletes the native
 * object only when this wrapper owns it, then zeroes the handle, and finalize calls release as a
 * backstop.
 */
package com.renvozo.media.tools.filter;

public class MediaFilter {
  protected transient boolean ownsNative;

  /**
   * Native handle, set to 0 by release; every forwarding method passes it as-is, so calls made
   * after release reach native code with 0.
   */
  private transient long nativePointer;

  public MediaFilter() {
	  this(MediaEditJNI.new_MediaFilter(), true);
  }
  /**
   * With ownsNative false, release only zeroes the handle and leaves deletion to the owner of the
   * native object.
   */
  protected MediaFilter(long nativePointer, boolean ownsNative) {
    this.ownsNative = ownsNative;
    this.nativePointer = nativePointer;
  }
  /**
   * Synchronized and idempotent: ownership is cleared before the delete and the handle is zeroed
   * after it, so a second call, or finalize after an explicit release, finds a zero handle and
   * does nothing.
   */
  public synchronized void release() {
	  if (this.nativePointer != 0L) {
		  if (this.ownsNative) {
			  this.ownsNative = false;
			  MediaEditJNI.delete_MediaFilter(this.nativePointer);
		  }
		  this.nativePointer = 0;
	  }
  }

  public  boolean open(String path, long options){
	  return MediaEditJNI.MediaFilter_open(nativePointer, this, path, options);
  }
  public  int init(){
	  return MediaEditJNI.MediaFilter_init(nativePointer, this);
  }
  public void close(){
	  MediaEditJNI.MediaFilter_close(nativePointer, this);
  }
  public int getMediaShowHeight(){
	  return MediaEditJNI.MediaFilter_getMeidaShowHight(nativePointer, this);
  }
  public int getMediaShowWidth(){
	  return MediaEditJNI.MediaFilter_getMediaShowWidth(nativePointer, this);
  }
  public int getMediaRealHeight(){
	  return MediaEditJNI.MediaFilter_getMediaRealHight(nativePointer, this);
  }
  @Override
  protected void finalize() {
	  release();
  }
  public int getMediaRealWidth(){
	  return MediaEditJNI.MediaFilter_getMediaRealWidth(nativePointer, this);
  }
  public double getMediaDuration(){
	  return MediaEditJNI.MediaFilter_getMediaDuration(nativePointer, this);
  }
  public float getAverFrameRate(){
	  return MediaEditJNI.MediaFilter_getAverFrameRate(nativePointer, this);
  }
  public int getMediaRotate(){
	  return MediaEditJNI.MediaFilter_getMediaRotate(nativePointer, this);
  }
  public long getMediaVideoRate(){
	  return MediaEditJNI.MediaFilter_getMediaVideoRate(nativePointer, this);
  }
  public long getMediaAudioRate(){
	  return MediaEditJNI.MediaFilter_getMediaAudioRate(nativePointer, this);
  }
  public int getVideoStreamDuration(){
	  return MediaEditJNI.MediaFilter_getVideoStreamDuration(nativePointer, this);
  }
  public int getAudioStreamDuration(){
	  return MediaEditJNI.MediaFilter_getAudioStreamDuration(nativePointer, this);
  }
}
