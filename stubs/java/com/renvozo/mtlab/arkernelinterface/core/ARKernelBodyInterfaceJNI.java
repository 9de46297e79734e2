package com.renvozo.mtlab.arkernelinterface.core;

/**
 * Stand-in for the AR kernel's body data (native AR engine): it keeps the bodies it is given.
 */
public class ARKernelBodyInterfaceJNI {

    private int bodyCount;
    private final float[][] points = new float[4][];

    public void setBodyCount(int count) {
        bodyCount = count;
    }

    public void setBodyData(int index, float[] bodyPoints, float[] scores, int pointCount) {
        if (index >= 0 && index < points.length) {
            points[index] = bodyPoints;
        }
    }

    public int getBodyCount() {
        return bodyCount;
    }
}
