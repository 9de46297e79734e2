/*
 * Draws the tap-to-focus marker over the camera preview and drives it from the focus manager's
 * callbacks. On onFocusStart, one child view is placed at the focus rectangle and plays a
 * shrink-and-fade-in animation. Success or failure then plays a short fade-out, and a one-second
 * delayed hide on the handler makes sure the marker goes away. The flags focusAnimDone and
 * pendingHide link the two animations: a success that arrives while the show animation is still
 * running is held until that animation ends. A new focus start first clears posted hides, running
 * animations and the pending flag.
 */
package com.renvozo.oxygen.common.component.camera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.camera.R;

public class CameraFocusView extends RelativeLayout implements MTCameraFocusManager.FocusViewCallback {

    private static final String TAG = CameraFocusView.class.getSimpleName();
    private Context context;

    private View focusView;
    /**
     * Sizes come from the application's dimension resources and are read when the instance is
     * created, before the constructor body adds the child.
     */
    private int focusWidth = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_width);
    private int focusHeight = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_height);

    private FocusCallback focusCallback;

    /**
     * Handler of the creating thread. scheduleHide posts to it, and both onFocusStart and
     * hideFocusView clear all of its messages.
     */
    private Handler handler = new Handler();

    /**
     * When false, onFocusStart positions the marker and then hides it at once without animating.
     */
    private boolean animateFocus = true;
    /**
     * Set true when the show animation ends; onFocusSuccess reads it to choose between fading out
     * now and waiting.
     */
    private boolean focusAnimDone = false;
    /**
     * Asks the end of the show animation to start the fade-out.
     */
    private boolean pendingHide = false;

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraFocusView(Context context,
                           AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        focusView = new View(this.context);
        this.addView(focusView, new RelativeLayout.LayoutParams(focusWidth, focusHeight));
        // Lets the marker draw outside its own bounds while it is scaled up to 1.5x.
        setClipChildren(false);
        // Starts hidden until the first focus start.
        focusView.setVisibility(INVISIBLE);
    }

    /**
     * 显示动画
     *
     * @return Animation
     */
    private Animation createShowAnimation() {
        // The set does not share one interpolator, so each child keeps its own. The alpha part
        // finishes at 240 ms, before the 300 ms scale.
        AnimationSet set = new AnimationSet(false);

        // Shrinks from 1.5x to normal size around the view's centre.
        ScaleAnimation scale = new ScaleAnimation(1.5f, 1.0f,
                1.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scale.setDuration(300);
        // With fill off, the view returns to its untransformed state when the animation ends.
        scale.setFillAfter(false);
        scale.setFillEnabled(false);
        set.addAnimation(scale);

        AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);

        alpha.setDuration(240);
        alpha.setFillAfter(false);
        alpha.setFillEnabled(false);
        set.addAnimation(alpha);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                focusAnimDone = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                focusAnimDone = true;
                // A success that arrived during this animation is shown now.
                if (pendingHide) {
                    focusView.startAnimation(createHideAnimation());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return set;
    }

    private Animation createHideAnimation() {

        AnimationSet set = new AnimationSet(false);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);

        alpha.setDuration(150);
        alpha.setFillAfter(false);
        alpha.setFillEnabled(false);
        set.addAnimation(alpha);


        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fade, the marker is hidden and its alpha and scale properties are
                // reset to 1, so the next show starts from a known state.
                focusView.setVisibility(INVISIBLE);

                focusView.setAlpha(1);
                focusView.setScaleX(1);
                focusView.setScaleY(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return set;
    }


    private void scheduleHide() {
        // Fallback hide after 1000 ms. It is dropped by the next onFocusStart or hideFocusView,
        // because both clear every handler message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideFocusView();
            }
        }, 1000);
    }

    private void setAutoFocusStart(Rect areaRect) {
        // Reuses the child's existing layout params and moves it with margins, so the rectangle's
        // left and top become the marker's offset inside this layout.
        LayoutParams lp = (LayoutParams) focusView.getLayoutParams();
        lp.leftMargin = areaRect.left;
        lp.topMargin = areaRect.top;

        // The right and bottom margins are only changed when the rectangle runs past this layout's
        // width or height; otherwise they keep the value an earlier call left.
        if (areaRect.right > getWidth()) {
            lp.rightMargin = areaRect.right;
        }

        if (areaRect.bottom > getHeight()) {
            lp.bottomMargin = areaRect.bottom;
        }
        focusView.setLayoutParams(lp);
        setDrawable(R.drawable.camera_focus_view);
        focusView.setVisibility(VISIBLE);
    }

    private void setDrawable(int resId) {
        if (focusView != null) {
            focusView.setBackgroundResource(resId);
        }
    }

    @Override
    public void onFocusCanceled() {
        Debug.d(TAG, "onAutoFocusCanceled");
        hideFocusView();

    }

    @Override
    public void onFocusStart(@NonNull Rect areaRect) {
        // Clears every leftover of the previous focus cycle: the pending fade, the delayed hide
        // and the running animation.
        pendingHide = false;
        handler.removeCallbacksAndMessages(null);
        focusView.clearAnimation();

        setAutoFocusStart(areaRect);
        if (focusCallback != null) {
            focusCallback.onFocusStart();
        }

        if (!animateFocus) {
            hideFocusView();
            return;
        }
        focusView.startAnimation(createShowAnimation());
    }

    /**
     * Hides the marker at once, with no fade, and drops any delayed hide or running animation.
     * onFocusCanceled and the scheduled runnable both end here.
     */
    public void hideFocusView() {
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (focusView != null){
            focusView.clearAnimation();
            focusView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onFocusSuccess(@NonNull Rect areaRect) {
        Debug.d(TAG, "onAutoFocusSuccess");
        if (focusCallback != null) {
            focusCallback.onFocusSuccess();
        }
        // If the show animation has ended, the marker fades out now; otherwise a flag makes the
        // show animation's end start the fade. For example, a success 100 ms after start sets
        // pendingHide, and the fade begins at about 300 ms.
        if (focusAnimDone) {
            focusView.startAnimation(createHideAnimation());
        } else {
            pendingHide = true;
        }
        // The delayed hide is posted in both cases as a backstop.
        scheduleHide();
    }

    @Override
    public void onFocusFailed(@NonNull Rect areaRect) {
        Debug.d(TAG, "onAutoFocusFailed : " + areaRect.top + " left : " + areaRect.left);
        if (focusCallback != null) {
            focusCallback.onFocusFailed();
        }
        // Failure fades out straight away, replacing any show animation still running.
        focusView.startAnimation(createHideAnimation());
        scheduleHide();
    }

    public void setOnFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * 对焦回调
     */
    public interface FocusCallback {
        void onFocusStart();

        void onFocusSuccess();

        void onFocusFailed();
    }
}
