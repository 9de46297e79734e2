/*
 * Base for share and sign-in platforms. doAction fills in the platform listener when a request has
 * none, sends onStart and passes the request to the subclass's handleAction. Results go back
 * through notifyResultToListener, which delivers them on the main thread. release unbinds the
 * activity and listener, after which getAvailableActivity returns null.
 */
package com.renvozo.libmtsns.framwork.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.libmtsns.framwork.bean.ResultBean;

/**
 * One share or sign-in platform bound to an activity. doAction runs a request (Params) and the
 * platform reports to the request's listener, or to the platform's own, on the main thread.
 */
public abstract class BasePlatform {
    /**
     * Bound to the main looper, so results reported from background threads are posted there.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private Activity activity;
    private PlatformActionListener platformActionListener;

    public BasePlatform(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    protected boolean isActivityValid() {
        return activity != null && !activity.isFinishing();
    }

    protected Activity getAvailableActivity() {
        return isActivityValid() ? activity : null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    /**
     * The configuration of platform class X is class XConfig beside it, made from the activity.
     */
    protected Object getPlatformConfig() {
        try {
            // E.g. a class com.x.PlatformFoo looks up com.x.PlatformFooConfig and calls its public
            // Context constructor; any reflective failure, including one thrown by that
            // constructor, becomes IllegalStateException.
            return Class.forName(getClass().getName() + "Config").getConstructor(android.content.Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no configuration for " + getClass().getName(), e);
        }
    }

    public void doAction(Params params) {
        if (params.listener == null) {
            // The fallback is written into the request, so it stays there for later uses of the
            // same request.
            params.listener = platformActionListener;
        }
        if (params.listener != null) {
            params.listener.onStart(this, params.getAction());
        }
        // handleAction runs even with no listener at all; results then go nowhere.
        handleAction(params);
    }

    protected abstract void handleAction(Params params);

    protected void authorize(OnAuthorizeListener listener) {
        if (listener != null) {
            // By default, authorization succeeds at once and synchronously.
            listener.onSuccess();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void cancelAction(int action) {
        if (platformActionListener != null) {
            // Only the platform listener hears the cancel, not a listener set on the request.
            platformActionListener.onCancel(this, action);
        }
    }

    public void logout() {
    }

    public void reset() {
    }

    public void release() {
        platformActionListener = null;
        activity = null;
    }

    protected void notifyResult(int action, ResultBean result, Object... objects) {
        // Uses the platform listener even when a request carried its own.
        notifyResultToListener(action, result, platformActionListener, objects);
    }

    protected void notifyResultToListener(final int action, final ResultBean result, final PlatformActionListener listener, final Object... objects) {
        if (listener == null) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                listener.onComplete(BasePlatform.this, action, result, objects);
            }
        };
        // On the main thread the listener runs before this method returns; from any other thread
        // it runs later, after the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            MAIN_HANDLER.post(notify);
        }
    }

    public interface OnAuthorizeListener {
        void onSuccess();
    }

    /**
     * A request to a platform, with the picture it may share; getAction is its action code.
     */
    public static abstract class Params {
        public PlatformActionListener listener;
        public String imagePath;

        public abstract int getAction();
    }

    /**
     * A share request with a text.
     */
    public static abstract class ShareParams extends Params {
        public String text;

        protected abstract int getType();

        @Override
        public int getAction() {
            // The action code is the subclass's type code, e.g. 6010 for a photo share.
            return getType();
        }
    }
}
