/*
 * Holds a MediaCodec, its Surface and a Muxer, and tears them down together in release.
 */
package com.renvozo.media.tools.editor;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.view.Surface;

import com.renvozo.media.tools.editor.av.Muxer;

@TargetApi(16)
class HardwareCodecHolder {
    private MediaCodec mCodec;
    private Surface mSurface;
    private Muxer    mMuxer;

    /**
     * Stops the codec before releasing it, then finishes the muxer. The codec and muxer fields are
     * nulled, so a later call skips them.
     */
    public void release() {
        if (mSurface != null) {
            mSurface.release();
        }
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
        if (mMuxer != null) {
            mMuxer.finish();
            mMuxer = null;
        }
    }
}
