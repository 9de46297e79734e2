/*
 * Turns device orientation readings into rotation animations for registered views.
 * onOrientationChanged maps the reading, updates the shared currentOrientation and picks the
 * shortest turn from the last angle. For each view it either lets that view's RotationCallback
 * (keyed by view id) intercept, or animates the view's rotation property over 300 ms. degree is
 * kept unwrapped, so successive turns continue from the last angle instead of spinning back
 * through zero.
 */
package com.renvozo.oxygen.common.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.OrientationEventListener;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于追踪view旋转方向。
 */
public class OrientationTracker {

    private static List<View> animatingViews = new ArrayList<>();

    /**
     * Last mapped orientation in 0..359, shared by all instances.
     */
    public static int currentOrientation = 0;


    /**
     * Last target angle, not wrapped, so after several turns it can be negative or above 360.
     */
    private int degree = 0;

    private List<View> views = new ArrayList<>();
    private SparseArray<RotationCallback> callbacks = new SparseArray<>();


    public static int normalizeRotation(int rotation) {
        // Swaps 90 and 270 and leaves other values unchanged; for example, 90 becomes 270.
        if (rotation == 90 || rotation == 270) {
            rotation = (rotation + 180) % 360;
        }
        return rotation;
    }

    public static int wrapDegrees(int degrees) {
        // Adding 360000 keeps the remainder non-negative for inputs down to -360000; for example,
        // -90 gives 270.
        return (degrees + 360000) % 360;
    }

    public static boolean isUprightAngle(int orientation) {
        // ORIENTATION_UNKNOWN counts as upright, as do 0, 180 and their wrapped equivalents such
        // as -180.
        return orientation == OrientationEventListener.ORIENTATION_UNKNOWN || wrapDegrees(orientation) % 180 == 0;
    }

    public interface RotationCallback {
        void onRotationStart(int toDegree, boolean isUpright);

        boolean interceptRotation(int toDegree, boolean isUpright, int from, int toValue, boolean animating);

        void onRotationEnd(int toDegree, boolean isUpright);
    }

    public void animateRotation(final View view, final int from, final int to, final RotationCallback callback) {
        // Callbacks receive the target wrapped into 0..359, while the animation itself uses the
        // unwrapped from and to.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", from, to).setDuration(300);//这里写死时间300
        if (callback != null) {
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    callback.onRotationStart(wrapDegrees(to), isUprightAngle(to));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onRotationEnd(wrapDegrees(to), isUprightAngle(to));
                }
            });
        }
        anim.start();
    }

    public void onOrientationChanged(int o) {
        int from = degree;
        degree = normalizeRotation(o);
        // currentOrientation takes the mapped reading before the shortest-turn adjustment below.
        currentOrientation = wrapDegrees(degree);
        if (from != degree) {
            //顺时针？逆时针
            int diff = degree - from;
            // Picks the shorter direction. For example, from 0 with a mapped 270, diff 270 becomes
            // -90, so the view turns to -90 instead of 270.
            if (Math.abs(diff) > 180) {
                diff = diff > 0 ? diff - 360 : diff + 360;
            }
            degree = from + diff;
            Debug.d(">>>OrientationChangeEvent from=" + from + " mDree=" + degree);


            // Checked again because the adjustment can land back on from. For example, from -90
            // with a mapped 270 gives diff 360, which becomes 0.
            if (from != degree && views != null && !views.isEmpty()) {
                for (View view : views) {
                    RotationCallback callback = callbacks.get(view.getId());
                    // A callback that returns true from interceptRotation handles the view itself,
                    // and no animation runs.
                    if (callback == null || !callback.interceptRotation(wrapDegrees(degree), isUprightAngle(degree), from, degree, false)) {
                        animateRotation(view, from, degree, callback);
                    }
                }
            }
        }
    }
}
