/*
 * Keeps a short queue of light pushes, each a parsed PushInfo paired with its PushChannel. It
 * delivers them by starting each target package's light-push activity, or shows one as a local
 * notification whose tap comes back through InnerReceiver. Public entry points mostly post Handler
 * messages (what 11, 12 and 16) instead of acting on the caller's thread. PushControl.enabled acts
 * as the foreground flag: while it is true, delivery is refused and cachePush writes the queue to
 * PushConfig. restoreCache reads that stored copy back, and every delivery pass that gets started
 * clears both copies.
 */
package com.renvozo.pushkit;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LightPushManager {
    private Handler handler;
    private ResultCallback controller;
    /**
     * Holds at most five entries through addToCache, oldest first. restoreCache replaces it
     * wholesale, and it is emptied after every delivery pass that gets past the two early returns.
     */
    private List<Pair<PushInfo, PushChannel>> lightCache = new LinkedList<>();

    /**
     * Used to create the notification channel and to tag every notification built here. The local
     * channelId in parseLightPushCache shadows it.
     */
    public static String channelId = "LightPusher";

    public LightPushManager(Handler handler, ResultCallback controller) {
        this.handler = handler;
        this.controller = controller;
    }

    /**
     * Does nothing below Android O. On O and later it creates the channel once with default
     * importance, since getNotificationChannel returns null until the channel exists, and then
     * points the builder at it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void ensureNotificationChannel(NotificationManager manager, Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, "Other", NotificationManager.IMPORTANCE_DEFAULT));
                PushHelper.getLogger().info("createNotificationChannel:" + channelId);
            }
            builder.setChannelId(channelId);
        }
    }

    /**
     * Null is ignored. When five entries are held the head is evicted first, so after a sixth
     * arrives the list holds pushes two to six in arrival order.
     */
    private void addToCache(Pair<PushInfo, PushChannel> push) {
        if (push == null) {
            return;
        }
        if (lightCache.size() == 5) {
            lightCache.remove(0);
        }
        lightCache.add(push);
    }

    /**
     * Reads the persisted form, a JSON array of objects with a payload string and an integer
     * channelId. Returns null for a null or empty string. An entry whose payload does not parse is
     * skipped, and a JSON error stops the loop but keeps what was read, so a broken third element
     * gives a list of two.
     */
    public List<Pair<PushInfo, PushChannel>> parseLightPushCache(String cache) {
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        List<Pair<PushInfo, PushChannel>> result = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(cache);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject json = array.getJSONObject(i);
                String payload = json.optString("payload");
                // optInt gives 0 when the key is absent or not numeric, and that 0 goes to
                // getPushChannel as is.
                int channelId = json.optInt("channelId");
                PushInfo pushInfo = PushServerApi.parsePushInfo(payload);
                if (pushInfo == null) {
                    continue;
                }
                PushChannel channel = PushChannel.getPushChannel(channelId);
                result.add(new Pair<>(pushInfo, channel));
            }
        } catch (Exception e) {
            PushHelper.getLogger().info("get light push cache", e);
        }
        return result;
    }

    /**
     * Adds first, then tries an immediate pass. Only when that pass declines, because the app is
     * foreground or the cache is empty, is the whole current cache saved so it can survive until
     * restoreCache.
     */
    public void cachePush(Pair<PushInfo, PushChannel> push) {
        addToCache(push);
        boolean success = sendCachedLightPushes();
        if (!success) {
            PushConfig.getInstance().saveLightPush(lightCache);
        }
    }

    /**
     * Drops the push when PushConfig's isNoWake(2) is set or no device token exists. Otherwise the
     * pair goes to the handler as what=11, so caching runs on the handler's thread.
     */
    public void sendLightPushMessage(PushInfo pushInfo, PushChannel channel) {
        if (PushConfig.getInstance().isNoWake(2)) {
            PushHelper.getLogger().warn("notifySendLightPush return, forbid wake app and light.push");
            return;
        }
        if (MeituPush.getTokenInfo() == null) {
            PushHelper.getLogger().warn("notifySendLightPush return, deviceToken is null");
            return;
        }
        Pair<PushInfo, PushChannel> push = new Pair<>(pushInfo, channel);
        Message message = Message.obtain();
        message.what = 11;
        message.obj = push;
        handler.sendMessage(message);
    }

    public void showLightPush(String payload, int channelId) {
        if (!PushChannel.isValid(channelId) || TextUtils.isEmpty(payload)) {
            PushHelper.getLogger().warn("showLightPush return. channelId=" + channelId + " payload=" + payload);
            return;
        }
        PushInfo pushInfo = PushServerApi.parsePushInfo(payload);
        if (pushInfo == null) {
            PushHelper.getLogger().warn("showLightPush return. channelId=" + channelId + " payload=" + payload);
            return;
        }
        // checkFilter returning false means this id was already seen, so nothing is shown.
        if (!PushControl.getInstance().checkFilter(pushInfo.id)) {
            PushHelper.getLogger().info("showLightPush return. duplicate:" + pushInfo.id);
            return;
        }
        // The notification is shown only if some activity in pushInfo.pkg can VIEW
        // pushInfo.scheme. resolve carries that activity's package and class names.
        Uri data = Uri.parse(pushInfo.scheme);
        Intent schemeIntent = new Intent(Intent.ACTION_VIEW);
        schemeIntent.setPackage(pushInfo.pkg);
        schemeIntent.setData(data);
        Pair<String, String> resolve = PushUtils.resolveActivity(MeituPush.getContext(), schemeIntent);
        if (resolve == null) {
            PushHelper.getLogger().warn("ligth push return. can't find "
                    + pushInfo.scheme + " from " + pushInfo.pkg);
            return;
        }

        NotificationManager manager = (NotificationManager) MeituPush.getContext().getSystemService("notification");
        Bitmap largeIcon = PushUtils.getAppIcon(MeituPush.getContext(), MeituPush.getContext().getPackageName());
        // The tap is routed to InnerReceiver in this app rather than straight to the target. It
        // carries the resolved activity, the channel, the parsed info and the raw payload.
        Intent intent = new Intent(MeituPush.getContext(), InnerReceiver.class);
        intent.setPackage(MeituPush.getContext().getPackageName());
        intent.setAction("action.receive.light.push");
        intent.setData(data);
        intent.putExtra("pkg", resolve.first);
        intent.putExtra("activity", resolve.second);
        intent.putExtra("channelId", channelId);
        intent.putExtra("pushInfo", pushInfo);
        intent.putExtra("payload", payload);
        // The current time cast to int serves as request code, so each notification gets its own
        // PendingIntent and FLAG_UPDATE_CURRENT does not rewrite an earlier one's extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(MeituPush.getContext(), (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(MeituPush.getContext())
                .setLargeIcon(largeIcon)
                .setContentTitle(pushInfo.title)
                .setContentText(pushInfo.desc)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        ensureNotificationChannel(manager, builder);
        // The icon id is cached in a shared static and looked up by name only while it is 0.
        // getIdentifier returns 0 when no such drawable exists; then no small icon is set and only
        // a warning is logged.
        if (MeituPush.smallIcon == 0) {
            MeituPush.smallIcon = PushUtils.getResourceId(MeituPush.getContext(),
                    "stat_sys_third_app_notify", "drawable");
        }
        if (MeituPush.smallIcon != 0) {
            builder.setSmallIcon(MeituPush.smallIcon);
        } else {
            PushHelper.getLogger().warn("smallIcon=0, show notification failed.");
        }
        // build() exists from Jelly Bean; older versions use getNotification().
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                builder.build() : builder.getNotification();
        if (PushUtils.isFlymeOs()) {
            PushUtils.setFlymeNotificationFlags(notification, null);
        }
        // Reuses a time-based id, so each call posts a separate notification instead of replacing
        // the last one.
        manager.notify((int) System.currentTimeMillis(), notification);
        PushHelper.getLogger().info("showLightPush.notify=" + pushInfo.id);
    }

    /**
     * Calls that do not change PushControl.enabled are ignored. Otherwise the flag is updated at
     * once, before the message is handled, and what=16 carries the new value boxed in obj.
     */
    public void setAppForeground(boolean enabled) {
        if (PushControl.enabled == enabled) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 16;
        PushControl.enabled = enabled;
        msg.obj = enabled;
        handler.sendMessage(msg);
    }

    /**
     * Returns false and leaves the cache untouched when the app is flagged foreground or the cache
     * is empty. Otherwise it returns true after a pass, even if every entry was skipped. It
     * iterates a copy so the list can be cleared afterwards.
     */
    public boolean sendCachedLightPushes() {
        if (PushControl.enabled) {
            PushHelper.getLogger().warn("sendLightPush return. isAppForeground=true");
            return false;
        }
        if (lightCache.size() == 0) {
            PushHelper.getLogger().warn("sendLightPush return. cache is empty");
            return false;
        }
        List<Pair<PushInfo, PushChannel>> lightCacheList = new LinkedList<>(lightCache);
        for (Pair<PushInfo, PushChannel> pair : lightCacheList) {
            PushInfo pushInfo = pair.first;
            PushChannel channel = pair.second;

            // Each entry needs two activities in its package: one for the light-push action and
            // one for its scheme. A miss skips only that entry, but the clear below still discards
            // it.
            Pair<String, String> resolve = PushUtils.resolveLightPushActivity(MeituPush.getContext(), pushInfo.pkg);
            if (resolve == null) {
                PushHelper.getLogger().info("can't find light push activity for " + pushInfo.pkg);
                continue;
            }
            Pair<String, String> schemeResolve = PushUtils.resolveSchemeActivity(MeituPush.getContext(), pushInfo.pkg, pushInfo.scheme);
            if (schemeResolve == null) {
                PushHelper.getLogger().info("can't find scheme[" + pushInfo.scheme + "] for " + pushInfo.pkg);
                continue;
            }
            Intent intent = new Intent("action.send.light.push");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(pushInfo.pkg);
            intent.setClassName(resolve.first, resolve.second);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("channelId", channel.getPushChannelId());
            intent.putExtra("payload", pushInfo.payload);
            // A failure starting any activity ends the whole pass and reports 2 to the controller.
            // The entries not yet tried are cleared all the same.
            try {
                MeituPush.getContext().startActivity(intent);
            } catch (Throwable t) {
                PushHelper.getLogger().info("sendLightPush exception, break all lightPush task", t);
                controller.onResult(2);
                break;
            }
            PushHelper.getLogger().info("sendLightPush=" + pushInfo.id);
        }
        PushHelper.getLogger().info("clear light push size=" + lightCacheList.size());
        PushConfig.getInstance().clearLightPush();
        lightCache.clear();
        return true;
    }

    /**
     * Clears the memory list and the stored copy unconditionally, with no foreground or empty
     * check.
     */
    public void clearLightPushCache() {
        if (null != lightCache) {
            lightCache.clear();
        }
        PushConfig.getInstance().clearLightPush();
        PushHelper.getLogger().info("lightPusher clear all.");
    }

    /**
     * Requires a device token, then posts what=12 with the raw payload in obj and the channel id
     * in arg1, matching showLightPush's parameters.
     */
    public void sendShowLightPushMessage(String payload, int channelId) {
        if (MeituPush.getTokenInfo() == null) {
            PushHelper.getLogger().warn("notifyShowLightPush deviceToken is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 12;
        message.obj = payload;
        message.arg1 = channelId;
        handler.sendMessage(message);
    }

    /**
     * Going foreground cancels a pending message 17 and discards the stored copy while keeping the
     * memory list. Going background runs a delivery pass.
     */
    public void handleForegroundChange(boolean enabled) {
        if (enabled) {
            // 17 is the MSG_BRING_BACK_2_LIFE message
            if (handler.hasMessages(17)) {
                handler.removeMessages(17);
                PushConfig.getInstance().clearLightPush();
                PushHelper.getLogger().info("remove MSG_BRING_BACK_2_LIFE and clearLightPush...");
            }
        } else {
            sendCachedLightPushes();
        }
    }

    /**
     * Replaces the memory list only when stored data exists; an empty stored string keeps the
     * current list. It then attempts delivery.
     */
    public void restoreCache() {
        List<Pair<PushInfo, PushChannel>> cache = parseLightPushCache(PushConfig.getInstance().getLightPush());
        if (null != cache) {
            lightCache = cache;
        }
        PushHelper.getLogger().info("MSG_BRING_BACK_2_LIFE getLightPushCacheList.size=" + lightCache.size());
        sendCachedLightPushes();
    }
}
