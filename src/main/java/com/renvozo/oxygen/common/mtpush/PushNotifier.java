/*
 * Singleton that decides whether a push becomes a system notification and under which id. send
 * maps the push URI host to a notification id and calls sendWithId. sendWithId skips the
 * notification while the screen is on and the app is in front, and otherwise queues a NotifyTask
 * on a shared executor. The task has PushNotificationHelper build the notification, then through
 * its callback posts it and logs receipt of the push id.
 */
package com.renvozo.oxygen.common.mtpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.common.helper.DeviceUtils;
import com.renvozo.oxygen.event.FeedbackPushEvent;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Executor;

public class PushNotifier {

    private NotificationManager notificationManager;
    private Executor executor = null;
    private static PushNotifier instance = null;

    public class NotifyTask implements Runnable {
        private int notificationId;
        private PushMessage pushMessage;

        public NotifyTask(int nid, PushMessage msg) {
            notificationId = nid;
            pushMessage = msg;
        }

        @Override
        public void run() {
            if (notificationManager == null) {
                return;
            }
            PushNotificationHelper.showNotification(notificationId, pushMessage, notificationManager, new PushNotificationHelper.NotificationCallback() {
                @Override
                public void onNotification(Notification notification) {
                    // A null notification from the helper means there is nothing to show, so
                    // nothing is posted or logged.
                    if (notificationManager != null && notification != null) {
                        notificationManager.notify(notificationId, notification);
                        PushReporter.logPushReceived(pushMessage.getId());
                    }
                }
            });
        }
    }

    private PushNotifier() {
        notificationManager = (NotificationManager) OxygenApplication.getApplication().getSystemService(
                Context.NOTIFICATION_SERVICE);
        executor = TaskPools.pickPool().getExecutorService();
    }

    /**
     * Host feedback maps to 100, opencamera to 1, and a null, empty or other host to 10001; pushes
     * with the same id replace each other's notification.
     */
    private int getNotificationId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 10001;
        } else {
            switch (name) {
                case "feedback":
                    return 100;
                case "opencamera":
                    return 1;
                default:
                    return 10001;
            }
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }

    public synchronized void send(PushMessage msg) {
        if (msg == null) {
            return;
        }
        sendWithId(msg, getNotificationId(msg.getHost()));
    }

    public synchronized void sendWithId(PushMessage msg, int notificationId) {
        if (msg == null) {
            return;
        }

        // Only when both hold: a feedback push becomes a FeedbackPushEvent and every other push is
        // dropped.
        if (DeviceUtils.isScreenOn()
                && DeviceUtils.isAppForeground(OxygenApplication.getApplication())) {
            // app在前台，由app自行内部处理
            if ("feedback".equals(msg.getHost())) {
                EventBus.getDefault().post(new FeedbackPushEvent());
            }
            return;
        }

        // Ids of zero or below fall back to 10001.
        if (notificationId <= 0) {
            notificationId = 10001;
        }
        // Building runs off the caller's thread; the helper then moves to the main looper for
        // image loading.
        executor.execute(new NotifyTask(notificationId, msg));
    }
}
