/*
 * Base for picture and text-template sprite tracks whose native handles come from static
 * factories. The constructor starts the track with a zero handle.
 */
package com.renvozo.media.mtmvcore;

public class MTSpriteTrack extends MTITrack
{
    protected MTSpriteTrack() {
        super(0);
    }

    private static native long createPictureTrack(String path, long during, long duration);

    private static native long createTextTemplateTrack(String jsonpath);

    private static native void updateTexture(long track, String path);

    private static native void updateTexture(long track, String path,int background_color, int text_color);
}
