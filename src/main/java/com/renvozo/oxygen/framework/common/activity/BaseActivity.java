/*
 * Base activity that applies status-bar handling to every screen, reports pause and resume to the
 * Umeng analytics agent, tracks a paused flag, and releases PlatformFactory resources when the
 * activity is destroyed. Subclasses keep this behaviour as long as their lifecycle overrides call
 * super.
 */
package com.renvozo.oxygen.framework.common.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.renvozo.libmtsns.framwork.PlatformFactory;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.oxygen.framework.common.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类，这里写一些公共的代码
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    private static final String TAG = BaseActivity.class.getName();

    /**
     * True from onPause until the next onResume, so subclasses can tell whether the screen is in
     * the foreground.
     */
    protected boolean paused;

    /**
     * Static, so it is shared by every activity and a tap in one screen affects the rapid-click
     * check in the next.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than timeInterval milliseconds have passed since the previous call,
     * and updates the timestamp either way. For example, with an interval of 500, calls at 1000
     * and 1300 give true for the second, and a third call at 1700 is also true because it is
     * measured from 1300.
     */
    public static synchronized boolean isRapidClick(long timeInterval) {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = (currentTime - lastClickTime) < timeInterval;
        lastClickTime = System.currentTimeMillis();
        return isFastClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setTranslucent(this, false);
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

        MobclickAgent.onPause(this);

        paused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Given a layout id, the framework content container is adjusted rather than the inflated
        // view.
        StatusBarUtils.adjustViewForStatusBar(findViewById(android.R.id.content));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        StatusBarUtils.adjustViewForStatusBar(view);
    }
}
