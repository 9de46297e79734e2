/*
 * A CommonWebView that lets one ScrollCallback observe scroll-offset changes and touch down, up
 * and cancel events. It also supplies a FileProvider authority derived from the app's package
 * name.
 */
package com.renvozo.oxygen.framework.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;

/**
 * 增加对滚动等事件监听的 WebView
 */
public class ScrollListenerWebView extends CommonWebView {
    private static final String TAG = "ScrollListenerWebView";

    /**
     * The single optional listener. While it is null, no notifications fire, and setting a new one
     * replaces the old.
     */
    private ScrollCallback scrollCallback;

    public ScrollListenerWebView(Context context) {
        super(context);
    }

    public ScrollListenerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getFileProviderAuthority() {
        // If the package is a.b, the authority returned is a.b.provider.
        return getContext().getPackageName() + ".provider";
    }

    public ScrollCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public void setOnScrollChangedCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only observes touches. The result always comes from super, so handling is unchanged.
        // Moves are not reported.
        switch (motionEvent.getActionMasked()) {
            // The callback sees each event before super processes it.
            case MotionEvent.ACTION_DOWN:
                Debug.w(TAG, "onTouchEvent: ACTION_DOWN");
                if (scrollCallback != null) {
                    scrollCallback.onTouchDown(motionEvent);
                }
                break;
            case MotionEvent.ACTION_UP:
                Debug.w(TAG, "onTouchEvent: ACTION_UP");
                if (scrollCallback != null) {
                    scrollCallback.onTouchUp(motionEvent);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Debug.w(TAG, "onTouchEvent: ACTION_CANCEL");
                if (scrollCallback != null) {
                    scrollCallback.onTouchCancel(motionEvent);
                }
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first; then the callback gets the new offsets (l, t) and the previous ones
        // (oldl, oldt). For example, scrolling 40 px down from the top gives t=40 and oldt=0.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Each touch method receives the same MotionEvent that is then handed to super.onTouchEvent.
     */
    public interface ScrollCallback {
        void onScrolled(int l, int t, int oldl, int oldt);

        void onTouchDown(MotionEvent motionEvent);

        void onTouchUp(MotionEvent motionEvent);

        void onTouchCancel(MotionEvent motionEvent);
    }
}
