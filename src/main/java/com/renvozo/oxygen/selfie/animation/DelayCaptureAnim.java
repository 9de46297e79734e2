/*
 * Shows a countdown on an icon-font view before a delayed capture. start loads the hint animation
 * once and posts a tick that shows the glyph for remaining, plays the animation and decrements;
 * while more than one second remains the tick reposts itself every 1000 ms, and on the last second
 * it waits for the animation to end, then hides the view and calls onCountdownEnd. cancel drops
 * queued ticks, hides the view and reports onCountdownCancel; it and deactivate clear running so a
 * pending end callback does nothing.
 */
package com.renvozo.oxygen.selfie.animation;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.widget.IconFontView;

/**
 * 延时拍照动画
 */
public class DelayCaptureAnim {
    /**
     * Indexed by remaining - 1, so start takes 1 to 6 seconds, one glyph per second counted down.
     */
    private static final int[] delayTextIds = {
            R.string.icon_selfie_top_setting_delay_take_one,
            R.string.icon_selfie_top_setting_delay_take_two,
            R.string.icon_selfie_top_setting_delay_take_three,
            R.string.icon_selfie_top_setting_delay_take_four,
            R.string.icon_selfie_top_setting_delay_take_five,
            R.string.icon_selfie_top_setting_delay_take_six,};
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds this
     * object, and every tick runs there.
     */
    private Handler handler = new Handler();
    private IconFontView view;
    private Animation hintAnimation;
    /**
     * Built on the first start and reused, so the removeCallbacks calls match the posted instance.
     */
    private Runnable tickRunnable = null;
    private CountdownListener listener;
    private int remaining;

    private boolean running = false;

    public void deactivate() {
        running = false;
    }


    public DelayCaptureAnim(IconFontView view) {
        this.view = view;
    }

    /**
     * 开始倒计时
     *
     * @param seconds 倒计时时间
     */
    public void start(int seconds) {
        if (view == null) {
            return;
        }
        if (seconds <= 0) {
            return;
        }
        running = true;
        remaining = seconds;
        if (hintAnimation == null) {
            hintAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.selfie_timing_hint);
        }
        if (tickRunnable == null) {
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("DelayCaptureAnim", "run: " + remaining);
                    // Trace for start(3): the first tick reposts itself, shows glyph 3 and leaves
                    // remaining 2; the second reposts, shows 2, leaves 1; the third takes this
                    // branch, shows 1 and leaves 0 with no repost, so the end is reported from the
                    // animation's end callback.
                    if (remaining == 1) { // 1s时，要等待动画结束
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                        // 结束动画
                        hintAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // cancel and deactivate clear running, so a stopped countdown
                                // never reports onCountdownEnd.
                                if (!running) {
                                    return;
                                }
                                hintAnimation.setAnimationListener(null);
                                if (handler != null && tickRunnable != null) {
                                    handler.removeCallbacks(tickRunnable);
                                }
                                if (view != null && view.getVisibility() == View.VISIBLE) {
                                    view.clearAnimation();
                                    view.setVisibility(View.GONE);
                                }

                                if (listener != null) {
                                    listener.onCountdownEnd();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    } else { // 不是1秒时，按照1秒的间隔吧
                        hintAnimation.setAnimationListener(null);
                        // A remaining of 0 only clears the listener, so a stray tick after the
                        // last second shows nothing.
                        if (remaining > 1) {
                            if (view.getVisibility() != View.VISIBLE) {
                                view.setVisibility(View.VISIBLE);
                            }
                            view.clearAnimation();
                            handler.postDelayed(this, 1000);
                        }
                    }
                    if (remaining - 1 >= 0) {
                        view.setText(delayTextIds[remaining - 1]);
                        view.startAnimation(hintAnimation);
                        --remaining;
                    }
                }
            };
        }
        // onCountdownStart fires before the first glyph, which appears only once the Handler runs
        // the posted tick.
        if (listener != null) {
            listener.onCountdownStart();
        }
        handler.post(tickRunnable);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }
    public void cancel(){
        deactivate();
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        // Hides the view only if it is still visible, then reports onCountdownCancel whether or
        // not a countdown was running.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onCountdownCancel();
        }
    }
    public  interface  CountdownListener{
        void onCountdownStart();
        void onCountdownEnd();
        void onCountdownCancel();
    }
}
