/*
 * Serializable video descriptor with public width, height, duration and path, defaulting to 1080
 * by 825, 10 * 1000 and an empty path.
 */
package com.renvozo.oxygen.selfie.data.entity;

import java.io.Serializable;

public class XunFeiInfo implements Serializable {

    private static final long serialVersionUID = -1368105247310391720L;

    public int width = 1080;
    public int height = 825;
    public long duration = 10 * 1000;
    public String videoPath = "";
}
