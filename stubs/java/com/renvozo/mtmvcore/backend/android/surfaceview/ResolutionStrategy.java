package com.renvozo.mtmvcore.backend.android.surfaceview;

/**
 * Stand-in for the GL backend's resolution strategy: the GL view's size from the parent's measure
 * specs.
 */
public interface ResolutionStrategy {
    MeasuredDimension calcMeasures(int widthMeasureSpec, int heightMeasureSpec);

    class MeasuredDimension {
        public final int width;
        public final int height;

        public MeasuredDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
