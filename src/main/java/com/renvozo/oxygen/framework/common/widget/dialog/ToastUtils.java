/*
 * Shows custom-layout toasts, at the bottom or centered, for an Activity or Fragment, with text
 * from a resource id or a String. The four show methods share one static timestamp, so any call
 * within 500 ms of the last accepted call is dropped. Each accepted call builds a fresh Toast into
 * the shared static field. On API 25 the toast's internal handler is swapped through reflection
 * for a SafeHandler that drops exceptions, using fields looked up once in the static initializer.
 */
package com.renvozo.oxygen.framework.common.widget.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.R;

import java.lang.reflect.Field;

public class ToastUtils {
    /**
     * 40dp converted to pixels once at class load. It is the vertical offset for bottom-gravity
     * toasts.
     */
    private static final int yOffset = DeviceUtil.dipToPx(40);
    private static Toast toast = null;
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static long lastShowTime = 0;

    /**
     * Set only on API 25, and only for the lookups that succeed; otherwise they stay null.
     */
    private static Field toastTnField;
    private static Field toastHandlerField;

    // On API 25 the toast's internal handler is looked up so it can be wrapped
    static {
        // A failed lookup is ignored. hookToast then hits the null field, and its own catch leaves
        // the toast with its original handler.
        if (Build.VERSION.SDK_INT == 25) {
            try {
                Field sTnField = Toast.class.getDeclaredField("mTN");
                sTnField.setAccessible(true);
                toastTnField = sTnField;

                Field sHandlerField = sTnField.getType().getDeclaredField("mHandler");
                sHandlerField.setAccessible(true);

                toastHandlerField = sHandlerField;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accepts an Activity, a support Fragment or a framework Fragment. Anything else, including
     * null, yields null, and so does a fragment whose getActivity returns null. The show methods
     * then return silently.
     */
    private static Activity getActivity2(Object object) {
        Activity activity = null;
        if (object instanceof Activity) {
            activity = (Activity) object;
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            activity = fragment.getActivity();
        } else if (object instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) object;
            activity = fragment.getActivity();
        }
        return activity;
    }

    /**
     * Synchronized on the class. Each call replaces the static toast with a new one built on the
     * application context. The view is drawn at 0.7 alpha.
     */
    private static synchronized void createToast(Activity activity) {
        View layout = LayoutInflater.from(BaseApplication.getApplication())
                .inflate(R.layout.common_toast_layout, (ViewGroup) activity.findViewById(R.id.custom_toast_container));
        layout.setAlpha(0.7f);

        toast = new Toast(BaseApplication.getApplication());
        toast.setView(layout);

        hookToast(toast);
    }

    // Replaces the toast's internal handler with one that swallows exceptions
    private static void hookToast(Toast toast) {
        if (Build.VERSION.SDK_INT == 25) {
            try {
                Object tn = toastTnField.get(toast);
                Handler preHandler = (Handler) toastHandlerField.get(tn);
                // The no-argument Handler constructor binds SafeHandler to the calling thread's
                // Looper. The original handler is kept as the delegate.
                SafeHandler safeHandler = new SafeHandler(preHandler);
                toastHandlerField.set(tn, safeHandler);
            } catch (Exception e) {
            }
        }
    }

    public static class SafeHandler extends Handler {
        private Handler target;

        SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Hands each message to the toast's original handler, so its normal show and hide
            // handling still runs.
            target.handleMessage(msg);
        }

    }

    /**
     * Example: after an accepted call at 1000 ms, a call at 1300 is dropped (300 < 500) and one at
     * 1600 is accepted (600). The timestamp updates before the activity check, so even a call
     * without an activity blocks the next 500 ms.
     */
    public static void showToast(Object object, int resId) {
        long now = System.currentTimeMillis();
        if (now - lastShowTime < 500) {
            return;
        }
        lastShowTime = now;
        try {
            Activity activity = getActivity2(object);
            if (activity == null) {
                return;
            }
            createToast(activity);

            View toastRoot = toast.getView();

            TextView toastText = (TextView) toastRoot.findViewById(R.id.tv_toast_text);

            if (toastText != null) {
                // If the layout lacks tv_toast_text, the toast is still shown, just without the
                // new text.
                toastText.setText(resId);
            }

            toast.setGravity(Gravity.BOTTOM, 0, yOffset);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the resource-id overload, with the text given directly.
     */
    public static void showToast(Object object, String string) {
        long now = System.currentTimeMillis();
        if (now - lastShowTime < 500) {
            return;
        }
        lastShowTime = now;
        try {
            Activity activity = getActivity2(object);
            if (activity == null) {
                return;
            }
            createToast(activity);

            View toastRoot = toast.getView();

            TextView toastText = (TextView) toastRoot.findViewById(R.id.tv_toast_text);

            if (toastText != null) {
                toastText.setText(string);
            }

            toast.setGravity(Gravity.BOTTOM, 0, yOffset);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same throttle and toast creation, but centered with no offset.
     */
    public static void showCenterToast(Object object, int resId) {
        long now = System.currentTimeMillis();
        if (now - lastShowTime < 500) {
            return;
        }
        lastShowTime = now;
        try {
            Activity activity = getActivity2(object);
            if (activity == null) {
                return;
            }
            createToast(activity);

            View toastRoot = toast.getView();

            TextView toastText = (TextView) toastRoot.findViewById(R.id.tv_toast_text);

            if (toastText != null) {
                toastText.setText(resId);
            }

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centered String variant, sharing the same 500 ms window as the other three methods.
     */
    public static void showCenterToast(Object object, String string) {
        long now = System.currentTimeMillis();
        if (now - lastShowTime < 500) {
            return;
        }
        lastShowTime = now;
        try {
            Activity activity = getActivity2(object);
            if (activity == null) {
                return;
            }
            createToast(activity);

            View toastRoot = toast.getView();

            TextView toastText = (TextView) toastRoot.findViewById(R.id.tv_toast_text);

            if (toastText != null) {
                toastText.setText(string);
            }

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
