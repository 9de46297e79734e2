package com.renvozo.widget.layeredimageview;

/**
 * The state of a two-finger scale gesture: its focus point and the scale factor since the last
 * step.
 */
public class GestureState {

    private float scaleFactor = 1.0f;
    private float focusX;
    private float focusY;

    void set(float scaleFactor, float focusX, float focusY) {
        this.scaleFactor = scaleFactor;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
}
