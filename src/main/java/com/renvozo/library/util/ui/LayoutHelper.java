package com.renvozo.library.util.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Settings applied to a whole view tree at once.
 */
public class LayoutHelper {

    /**
     * Sets whether each ViewGroup of the tree splits touches between its children; with false a
     * second finger can't press a second button while the first is down.
     */
    public static void apply(ViewGroup root, boolean splitTouches) {
        if (root == null) {
            return;
        }
        root.setMotionEventSplittingEnabled(splitTouches);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                apply((ViewGroup) child, splitTouches);
            }
        }
    }

    /** Sets the selected state of every view under root, which switches their state drawables. */
    public static void setChildrenState(ViewGroup root, boolean selected) {
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            child.setSelected(selected);
            if (child instanceof ViewGroup) {
                setChildrenState((ViewGroup) child, selected);
            }
        }
    }
}
