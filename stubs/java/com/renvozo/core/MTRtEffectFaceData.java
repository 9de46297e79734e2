/*
 * Keeps the face count, the detection size and up to ten face rectangles, dropping any rectangle
 * whose index is outside 0 to 9; the id, landmark, gender, age and race setters store nothing.
 */
package com.renvozo.core;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Stand-in for the real-time effect library's face data (native GPU effect engine): it keeps the
 * faces it is given.
 */
public class MTRtEffectFaceData {

    public enum RtEffectGender {
        FEMALE, MALE, UNDEFINE_GENDER
    }

    public enum RtEffectRace {
        YELLOW_SKIN_RACE, BLACK_SKIN_RACE, WHITE_SKIN_RACE, UNDEFINE_SKIN_RACE
    }

    private static final int MAX_FACES = 10;

    private int faceCount;
    private int detectWidth;
    private int detectHeight;
    private final RectF[] rects = new RectF[MAX_FACES];

    public void setFaceCount(int count) {
        faceCount = count;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setDetectSize(int width, int height) {
        detectWidth = width;
        detectHeight = height;
    }

    public void setFaceID(int index, int id) {
    }

    public void setFaceRect(int index, RectF rect) {
        if (index >= 0 && index < MAX_FACES) {
            rects[index] = rect;
        }
    }

    public void setFaceLandmark2D(PointF[] points, int index) {
    }

    public void setGender(int index, RtEffectGender gender) {
    }

    public void setAge(int index, int age) {
    }

    public void setRace(int index, RtEffectRace race) {
    }
}
