/*
 * Callback contract for touch begin, move and end on an MTVFXView; each call carries a time and an
 * x, y position.
 */
package com.renvozo.mtmvcore.application.media;

import android.support.annotation.Keep;

@Keep
public interface MTTouchInterface {

    void onTouchesBegan(MTVFXView vfxView, long time, float x, float y);

    void onTouchedMoved(MTVFXView vfxView, long time, float x, float y);

    void onTouchedEnded(MTVFXView vfxView, long time, float x, float y);

}
