package com.renvozo.oxygen.widget.shadowView.delegate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base for shadow delegates: keeps the host view and reads its attributes during construction.
 */
public abstract class BaseShadowDelegate implements ShadowView {
    private View view;

    BaseShadowDelegate(View view, @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        this.view = view;

        // A ViewGroup with no background skips its own draw(); a transparent one makes draw() run
        // so the shadow gets painted.
        if (getView().getBackground() == null) {
            getView().setBackgroundColor(Color.TRANSPARENT);
        }

        // Runs the subclass override before the subclass constructor body, so subclass fields must
        // not have initializers that would reset them.
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    final View getView() {
        return view;
    }

    /**
     * Called from the parents draw method.
     */
    public void onDraw(Canvas canvas) {
    }

    /**
     * Called from the parent's onLayout method.
     */
    public void onLayout(boolean size, int left, int top, int right, int bottom) {
    }

    /**
     * Called after the parent view is attached to a window.
     */
    public void onAttachedToWindow() {
    }

}
