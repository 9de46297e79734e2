package com.renvozo.mtlab.arkernelinterface.core;

import android.graphics.RectF;

/**
 * Stand-in for the AR kernel's face data (native AR engine): it keeps the faces it is given.
 */
public class ARKernelFaceInterfaceJNI {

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

    public void setFaceRect(int index, float left, float top, float width, float height) {
        if (index >= 0 && index < MAX_FACES) {
            rects[index] = new RectF(left, top, left + width, top + height);
        }
    }

    public void setPointCount2D(int index, int count) {
    }

    public void setFacialLandmark2D(int index, float[] points) {
    }

    public void setGender(int index, int gender) {
    }

    public void setAge(int index, int age) {
    }

    public void setRace(int index, int race) {
    }
}
