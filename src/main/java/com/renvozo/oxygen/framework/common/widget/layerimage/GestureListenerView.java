package com.renvozo.oxygen.framework.common.widget.layerimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.widget.layeredimageview.GestureState;

/**
 * 替代系统的onclick 与手势判断
 */
public class GestureListenerView extends View {
    private static final String TAG = "GestureListenerView";
    /**
     * Stays null until setOnGestureListener receives a non-null listener.
     */
    GestureState gestureDetector;

    public GestureListenerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureListenerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With a detector, every touch goes to it and its result is returned. Without one,
        // ACTION_UP triggers performClick only when View's own handling would not click, and
        // returning false leaves the event to View.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    return gestureDetector.onTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_UP && !v.isClickable() && !v.isLongClickable()) {
                    v.performClick();
                }
                return false;
            }
        });
    }


    /**
     * Overridden so the performClick call in the touch listener has a matching override, as the
     * accessibility lint check expects.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 设置手势监听
     */
    public void setOnGestureListener(GestureState.OnGestureListener listener) {
        // A null listener is ignored, so any earlier detector stays active.
        if (listener != null) {
            gestureDetector = new GestureState(getContext(), listener);
            // Uses double the system touch slop, so a scaled slop of 8 px gives 16 px.
            gestureDetector.setFlingSlop((float) (ViewConfiguration.get(BaseApplication.getApplication()).getScaledTouchSlop() * 2));
        }
    }
}
