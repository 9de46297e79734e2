/*
 * Base for MVP activities that sets up the window before subclass setup, reports pause and resume
 * to the analytics agent, and releases platform resources on destroy. onCreate calls initWindow,
 * initViews and initData2 in that order. onStart applies a layout helper to the content root once,
 * and regaining focus reapplies the immersive flags. The paused and windowFocused fields mirror
 * lifecycle state for subclasses, and one static click timestamp is shared by all instances.
 */
package com.renvozo.oxygen.common.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.libmtsns.framwork.PlatformFactory;
import com.renvozo.library.util.ui.LayoutHelper;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.framework.common.util.StatusBarUtils;
import com.renvozo.oxygen.framework.common.util.ImmersiveUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class AbsOxygenMvpBaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpBaseActivity<V, P> {
    /**
     * Shared by every activity of this type, so a click in one screen counts against the next.
     */
    private static long lastClickTime = 0;
    protected boolean decorationApplied = false;
    protected boolean paused;
    private boolean windowFocused;

    /**
     * 判断距上次调用是否不足 threshold 毫秒，并记录本次调用时间
     */
    public static synchronized boolean isRepeatClick(long threshold) {
        // Example with threshold 500: a call at 1000 ms and then one at 1300 ms gives 300 < 500,
        // so true. The time is stored even for rapid calls, so steady tapping keeps returning
        // true.
        boolean isRapid = System.currentTimeMillis() - lastClickTime < threshold;
        lastClickTime = System.currentTimeMillis();
        return isRapid;
    }

    @Override
    protected void keepScreenOn() {
        // Passing the same value as flags and mask turns those window bits on without clearing the
        // others.
        getWindow().setFlags(128, 128);
    }

    protected void initWindow() {
        StatusBarUtils.setTranslucent(this, false);
        ImmersiveUtils.setImmersiveFlags(getWindow());
    }

    protected abstract void initViews();

    protected abstract void initData2();

    protected boolean isWindowFocused() {
        return this.windowFocused;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set up before initViews and initData2, so subclasses build views on an
        // already configured window.
        initWindow();
        initViews();
        initData2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformFactory.releaseAll(true, true);
        PlatformFactory.release(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        this.paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after every stop, so the flag limits the layout helper to one pass
        // per instance.
        if (!this.decorationApplied) {
            this.decorationApplied = true;
            LayoutHelper.apply((ViewGroup) this.findViewById(android.R.id.content), false);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 获得焦点时重新设置窗口，并记录当前焦点状态
     *
     * @param hasFocus 当前app是否处于焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The window flags are reapplied each time focus returns, and the focus state is
            // stored afterwards for isWindowFocused.
            ImmersiveUtils.setImmersiveFlags(this.getWindow());
        }

        this.windowFocused = hasFocus;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The layout overload adjusts the content root, while the View overload adjusts the passed
        // view itself.
        StatusBarUtils.adjustViewForStatusBar(this.findViewById(android.R.id.content));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        StatusBarUtils.adjustViewForStatusBar(view);
    }
}
