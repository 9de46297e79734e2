/*
 * Turns a PushMessage into an Android notification and into the view intent opened from it.
 * showNotification checks the message, fills a NotificationCompat builder, and adds buildIntent's
 * intent as a PendingIntent when a URI exists. On the main thread it then loads any attachment
 * image with Glide into the custom expanded layout from buildRemoteViews. Every finished path ends
 * in deliverNotification, which builds the notification and hands it to the caller's callback to
 * post. Early exits report null to the callback instead.
 */
package com.renvozo.oxygen.common.mtpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.helper.DeviceUtils;
import com.renvozo.oxygen.framework.common.util.GsonProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushNotificationHelper {

    /**
     * Receives the built notification, or null when the message cannot be shown.
     */
    public interface NotificationCallback {
        void onNotification(Notification notification);
    }

    /**
     * Returns null only for a null message; otherwise the intent carries the URI as data plus id,
     * channel, push info, notification id, setID, a custom flag and popup JSON.
     */
    public static Intent buildIntent(int notificationId, PushMessage message) {
        if (message == null) {
            return null;
        }
        Uri uri = message.getUri() == null ? null : Uri.parse(message.getUri());
        String setID = uri == null ? null : uri.getQueryParameter("setID");

        // A non-empty setID in the extra JSON wins: with the uri above and extra {"setID":"7"} the
        // intent gets 7. Malformed JSON is logged and the uri value is kept.
        if (!TextUtils.isEmpty(message.getExtra())) {
            try {
                MTPushExtraInfo mtPushExtraInfo = GsonProvider.getInstance().getGson().fromJson(message.getExtra(), MTPushExtraInfo.class);
                if (!TextUtils.isEmpty(mtPushExtraInfo.setID)) {
                    setID = mtPushExtraInfo.setID;
                }
            } catch (Exception e) {
                Debug.logException(e);
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("id", message.getId());
        if (message.getPushChannel() != null) {
            intent.putExtra("push_channel", message.getPushChannel().getPushChannelId());
        }
        if (message.getPushInfo() != null) {
            intent.putExtra("push_info", message.getPushInfo());
        }
        intent.putExtra("PARAM_NOTIFICATION_ID", notificationId);
        intent.putExtra("setID", setID);
        intent.putExtra("custom_mt_push", true);

        // The popup bean is serialized even when all its fields are null; the extra is added only
        // if serialization gave a non-empty string.
        MTPushPopupBean mtPushPopupBean = new MTPushPopupBean(message.getPopupTitle(), message.getPopupDesc(), message.getPopupButtons(), message.getUrl());
        String strMtPushPopupInfo = null;
        try {
            strMtPushPopupInfo = GsonProvider.getInstance().getGson().toJson(mtPushPopupBean);
        } catch (Exception e) {
            Debug.logException(e);
        }
        if (!TextUtils.isEmpty(strMtPushPopupInfo)) {
            //提示弹框
            intent.putExtra("PARAM_POPUP_JSON", strMtPushPopupInfo);
        }
        return intent;
    }

    /**
     * The checks and builder setup run on the calling thread, then the work finishes later on the
     * main looper, so the callback arrives asynchronously.
     */
    public static void showNotification(final int notificationId, final PushMessage message, final NotificationManager notificationManager, final NotificationCallback callback) {
        if (message == null) {
            if (callback != null) {
                callback.onNotification(null);
            }
            return;
        }

        // A missing title or content also reports null, so nothing gets posted.
        if (TextUtils.isEmpty(message.getTitle())
                || TextUtils.isEmpty(message.getContent())) {
            if (callback != null) {
                callback.onNotification(null);
            }
            return;
        }
        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later each notification id gets its own high-importance channel,
            // e.g. id 10001 uses channel 10001 named 10001_name; creating an existing channel
            // again does not duplicate it.
            NotificationChannel notificationChannel = new NotificationChannel(notificationId + "", notificationId + "_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(OxygenApplication.getApplication(), notificationId + "");
        } else {
            builder = new NotificationCompat.Builder(OxygenApplication.getApplication());
        }

        // 消息标题
        builder.setContentTitle(message.getTitle());
        // 消息内容
        builder.setContentText(message.getContent());
        // 自定义在通知栏出现的消息内容（比如发送方名字等）
        builder.setTicker(message.getContent());
        // 是否允许手动滑除推送
        builder.setAutoCancel(true);
        // 关闭夜间模式时响铃和震动
        if (PushRateLimiter.shouldRingTong()) {
            // Reached only when shouldRingTong returned true, which also stored the current time
            // as the last ring, so each call uses up the hourly allowance.
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(OxygenApplication.getApplication().getResources(), R.mipmap.ic_launcher));

        builder.setSmallIcon(R.drawable.common_notification_small_ic);
        // 小通知栏图标（传白图）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.common_notification_small_ic);
        }
        // Without a URI no content intent is set.
        if (!TextUtils.isEmpty(message.getUri())) {
            Intent intent = buildIntent(notificationId, message);
            // All these pending intents share one request code; with FLAG_UPDATE_CURRENT, one
            // whose intent matches an earlier one (same action and URI) reuses it and takes the
            // newest extras.
            PendingIntent contentIntent = PendingIntent.getActivity(OxygenApplication.getApplication(), R.string.main_app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        }

        final NotificationCompat.Builder notificationBuilder = builder;
        // The final copy lets the listener reach the builder; the Glide request and the delivery
        // start from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With an attachment, success adds the image as the expanded view and failure
                // falls back to the plain notification; either way deliverNotification runs once.
                if (!TextUtils.isEmpty(message.getAttachment())) {
                    Glide.with(OxygenApplication.getApplication())
                            .asBitmap()
                            .load(message.getAttachment())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    // 创建通知栏视图
                                    RemoteViews views = buildRemoteViews(R.layout.common_notification_expand_layout, message.getTitle(),
                                            message.getContent(), resource);
                                    notificationBuilder.setCustomBigContentView(views);

                                    deliverNotification(callback, notificationBuilder);
                                    // Returning false lets Glide go on to its target as usual.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                            Target<Bitmap> target, boolean isFirstResource) {
                                    // 下载图片失败，直接展示通知栏信息
                                    deliverNotification(callback, notificationBuilder);
                                    return false;
                                }
                            }).submit();
                } else {
                    deliverNotification(callback, notificationBuilder);
                }
            }
        });
    }

    /**
     * 创建自定义的通知栏视图
     */
    private static RemoteViews buildRemoteViews(int layoutResId, String title,
                                                String message, Bitmap bigImage) {
        // 当前时间
        SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // The time shown is taken when the view is built, e.g. 14:05.
        String date = simpleDate.format(new Date());

        // 加载视图布局
        RemoteViews views = new RemoteViews(
                OxygenApplication.getApplication().getPackageName(), layoutResId);

        // 设置消息标题显示
        views.setTextViewText(R.id.tv_notification_title, title);

        // 设置消息内容
        views.setTextViewText(R.id.tv_notification_content, message);

        // 设置时间
        views.setTextViewText(R.id.tv_notification_date, date);

        // 设置应用logo图标
        views.setImageViewResource(R.id.iv_notification_small_icon,
                R.mipmap.ic_launcher);

        // 设置要展示的大图
        if (BitmapUtils.isAvailableBitmap(bigImage)) {
            // The picture is set only when BitmapUtils accepts the bitmap; otherwise the layout's
            // default image stays.
            views.setImageViewBitmap(R.id.iv_notification_picture, bigImage);
        }
        return views;
    }

    private static void deliverNotification(NotificationCallback callback,
                                            NotificationCompat.Builder builder) {
        // With no callback there is no one to receive it, so nothing is built.
        if (callback == null || builder == null) {
            return;
        }

        // On devices matched by DeviceUtils' vendor check the custom views are removed, so the
        // standard layout is used.
        if (DeviceUtils.isOppoDevice()) {
            builder.setCustomContentView(null);
            builder.setCustomBigContentView(null);
        }

        callback.onNotification(builder.build());
    }
}
