/*
 * Keeps the push connection alive through a repeating wake-up path, active only while push is
 * switched on. goMtPush re-arms a two-minute alarm that broadcasts to WakeupReceiver, initialises
 * MTPushManager and asks it to check the connection. WakeupReceiver starts this service, whose
 * onStartCommand calls goMtPush. The service stays sticky while push is on and stops itself
 * otherwise. When the service cannot be started, goMtPush is called directly instead.
 */
package com.renvozo.pushkit.mtpush;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

public class WakeupService extends Service {

    /**
     * Built once per process and reused for every alarm; if creating it fails it stays null, and
     * the next scheduleAlarm tries again.
     */
    private static PendingIntent wakeupIntent;

    public static void scheduleAlarm (Context context, long intervalMS) {

        //尝试注册xml
        if (wakeupIntent == null) {
            // The explicit class and package address only WakeupReceiver in this app.
            // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and updates its extras.
            Intent intent = new Intent(context.getPackageName() + ".mkeepalive.action.WAKE_UP");
            intent.setClassName(context, WakeupReceiver.class.getName());
            intent.setPackage(context.getPackageName());
            try {
                wakeupIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }catch (Throwable e) {
                PushHelper.getLogger().info("registerXmlAlarm error.",e);
            }
        }

        if (wakeupIntent != null) {
            PushHelper.scheduleAlarm(context, wakeupIntent, intervalMS);
        }
    }

    //去启动 mtpush sdk重新连接
    public static boolean goMtPush(Context context, String reason) {
        // 判断push开关是否打开
        boolean isPushOn = PushHelper.isTurnOn(context, 5);

        PushHelper.getLogger().info(reason + " goMTPush isTurnOn=" + isPushOn);

        if (isPushOn) {

            // 2 * 60 * 1000 = 120000 ms, so each pass asks for the next wake-up two minutes out.
            scheduleAlarm(context, 2*60 * 1000);

            MTPushManager.getInstance().initContext(context);
            MTPushManager.getInstance().notifyCheckConnect(false);
        }

        return isPushOn;
    }

    public static void startWakeupService(Context context, String reason) {

        final Intent wakeupServiceIntent = new Intent(context, WakeupService.class);
        try {
            // startService can throw, for example IllegalStateException for a background app on
            // Android 8.0 and later; the catch then runs goMtPush in the caller.
            context.startService(wakeupServiceIntent);
            //启动服务失败时，需要手动调一下 WakeupService.goMtPush()
        } catch (Throwable e) {
            PushHelper.getLogger().warn("start WakeupService error. call goMTPush directly! " + e.getClass().getSimpleName() + " " + e.getMessage());
            WakeupService.goMtPush(context, reason);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)  {

        boolean isTurnOn = goMtPush(WakeupService.this, "mtpush.service_" +  startId);
        if (!isTurnOn) {
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed. When push is
        // off, the service stops and is not recreated.
        return isTurnOn ? START_STICKY : START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MTPushManager and the log settings are ready before onStartCommand runs.
        MTPushManager.getInstance().initContext(getApplicationContext());
        PushHelper.applyLogConfig(getApplicationContext());
        Log.d("MLog", "W...Service onCreate()");
    }

    @Override
    public void onDestroy() {
        PushHelper.getLogger().info("onDestroy");
        super.onDestroy();
    }


}
