/*
 * Text template group that keeps a Java-side list of its tracks alongside the native group.
 * addTrack2 records each track and then lets the parent class attach it.
 */
package com.renvozo.media.mtmvcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of text template tracks. mTracks mirrors every track passed to addTrack2.
 */
public class MTTextTemplateGroup extends MTMVGroup {

    protected List<MTITrack> mTracks = new ArrayList<MTITrack>();

    /**
     * Starts with a zero native handle, which is passed up to MTMVGroup.
     */
    protected MTTextTemplateGroup() {
        super(0);
    }

    private static native long createTextTemplateGroup(int texttemplate_type, long transition_factory_nativeContext);

    private native void setWidthAndHeight(long promotion_nativeContext, final int width, final int height);

    private native void setCenter(long promotion_nativeContext, float x, float y);

    private native void setTextNums(long promotion_nativeContext, int text_start_index, int text_end_index);

    private native void setTextLines(long promotion_nativeContext, int text_line);

    private native void setTextColorRGB(long promotion_nativeContext, float red, float green, float blue);

    private native int getTextID(long promotion_nativeContext);

    private native int getCenterX(long promotion_nativeContext);

    private native int getCenterY(long promotion_nativeContext);

    /**
     * The track is recorded before the parent call, so it stays in mTracks even when
     * super.addTrack2 returns false. Adding the same track twice lists it twice.
     */
    @Override
    public boolean addTrack2(MTITrack newTrack) {
        mTracks.add(newTrack);
        return super.addTrack2(newTrack);
    }

}
