/*
 * Callback for the start, movement and end of a touch on a track, with the touch coordinates.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

@Keep
public interface TrackTouchListener
{
    void onTouchBegan(MTITrack track, float x, float y);

    void onTouchEnded(MTITrack track, float x, float y);

    void onTouchMoved(MTITrack track, float x, float y);
}
