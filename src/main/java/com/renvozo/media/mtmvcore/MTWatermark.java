/*
 * Sprite track whose native watermark handle is created from a JSON path, optionally with a width,
 * height and plist.
 */
package com.renvozo.media.mtmvcore;

public class MTWatermark extends MTSpriteTrack {

    private static native long createWatermarkTrack(String jsonpath);

    private static native long createWatermarkTrackWithPlist(String jsonpath, int width, int height, String plist);

}
