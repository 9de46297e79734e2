/*
 * Coordinates a push-notification SDK from one singleton that owns a Handler on the SDK work
 * thread. Public methods mostly check their input and post a MsgType message, and handleMessage
 * then does the server calls through PushServerApi one message at a time. Token uploads go from
 * notifyUploadToken, which picks single or combine mode and compares stored with pending tokens,
 * to sendUploadToken, which filters unchanged tokens through tokenCache, and then to the
 * UPLOAD_TOKEN case, which records the result in needLaunchBind. PushEnvironment.appContext must
 * be set before getInstance, which init does. The lazily built Notifier, LightPushManager and
 * Dispatcher share the handler and one InnerCallback.
 */
package com.renvozo.pushkit;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;
import android.util.SparseArray;

import cn.jiguang.wakesdk.api.JWakeIntenface;

import com.renvozo.hubble.Hubble;
import com.renvozo.library.gdprsdk.GDPRManager;
import com.renvozo.pushkit.map.MatchMaker;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;
import com.renvozo.pushkit.token.Tracker;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.BuildConnectionListener;
import okhttp3.OkHttpClient;

import org.json.JSONArray;

/**
 * Receives every message it posts to itself, because the handler built in getHandler passes this
 * object as its Handler.Callback.
 */
public class PushControl implements Handler.Callback {
    /**
     * Message codes dispatched by handleMessage. All 22 values are distinct, and UN_BIND_ALIAS
     * (10) is declared out of numeric order, so a new code must be checked against all of them
     * rather than only against the last one.
     */
    interface MsgType {
        int DO_INIT = 1;
        int UPLOAD_TOKEN = 2;
        int REQUEST_STRATEGY = 3;
        int SWITCH_CHANNEL = 4;
        int REQUEST_MSG_CLICKED = 5;
        int ACK_MSG_RECEIVE = 6;
        int INIT_PUSH_CHANNEL_PROXY = 7;
        int CLEAR_NOTIFICATION = 8;
        int BIND_ALIAS = 9;
        int SHOW_LIGHT_PUSH = 11;
        int SCRATCH_LIGHT_PUSH = 12;
        int UNIT_MONITOR = 13;
        int START_APP_MONITOR = 14;
        int SAVE_LIGHT_PUSH = 15;
        int UN_BIND_ALIAS = 10;
        int LAUNCH_ACTIVITY = 16;
        int READ_CACHE = 17;
        int UPLOAD_WAKE_APPS = 18;
        int RESTART_JPUSH_WAKE = 19;
        int SEND_STATS_MSG = 20;
        int SEND_STATS_TIMER = 21;
        int SAVE_TOKEN_TIMER = 22;
    }

    /**
     * Registered only on API 24 and above, and set back to null in removeChannels after
     * unregistering. The null check in registerConnectivityReceiver relies on this to prevent a
     * second registration.
     */
    private InnerReceiver receiver;
    private ResultCallback callback;
    /**
     * Created on first use inside the synchronized checkFilter, so it only exists once a non-empty
     * id has been checked.
     */
    private TokenDeduplicator filter;
    private OkHttpClient httpClient;
    /**
     * Volatile so the double-checked creation in getHandler publishes a fully built Handler to
     * other threads. The constructor calls getHandler, so this is non-null once getInstance
     * returns.
     */
    private volatile Handler handler;
    private static volatile PushControl instance;
    private LightPushManager sender;
    private Dispatcher dispatcher;
    /**
     * Last token passed to sendUploadToken for each channel id. It is read and written only inside
     * synchronized methods, so sendUploadToken can be called from several threads.
     */
    private SparseArray<TokenInfo> tokenCache = new SparseArray<>();

    /**
     * Holds the result of the latest REQUEST_STRATEGY call. While it is false,
     * notifyNeedUploadToken2 keeps uploading and needsStrategyRequest keeps asking for a strategy.
     */
    private boolean hasStrategy = false;
    /**
     * Set again to the negation of the upload result, so a failed upload turns it back to true and
     * the next notifyUploadToken resends even when no token changed.
     */
    private boolean needLaunchBind = true;/*UPLOAD_TOKEN成功后置为false*/
    static boolean enabled;
    /**
     * Starts as Tracker.noOp so the stats and error calls in handleMessage never hit null, even
     * when loadPushkitListener finds no listener.
     */
    private Tracker pushkitListener = Tracker.noOp;
    private Notifier notifier;
    private PushChannelProxy channelManager;

    /**
     * Lazily creates the singleton with double-checked locking on the class object, the same lock
     * getHandler uses. It throws instead of building an instance without a context.
     */
    public static PushControl getInstance() {
        if (instance == null) {
            synchronized (PushControl.class) {
                if (instance == null) {
                    if (PushEnvironment.appContext == null) {
                        throw new AndroidRuntimeException("Must call MeituPush.initContextAndSmallIcon(context, int) when Application.onCreate() first.");
                    }
                    instance = new PushControl(PushEnvironment.appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the persisted device id if there is one. Otherwise it derives a UUID from build
     * properties and ANDROID_ID and stores it, so later calls return the same value.
     */
    public static String getDeviceId(Context context) {
        String deviceId = PushConfig.getInstance().getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Concatenation runs left to right starting from a string, so each term adds one decimal
        // digit, the last digit of that field's length. For example, a BOARD of length 7 and a
        // BRAND of length 12 give "3572", and Build.SERIAL is appended as text at the end.
        String uniqueId = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10 + Build.SERIAL;
        // Each int hashCode is widened to long, so each half of the UUID holds a sign-extended
        // 32-bit value. The same build fields and ANDROID_ID therefore always give the same id.
        String id = new UUID(uniqueId.hashCode(), androidId.hashCode()).toString();
        PushConfig.getInstance().setDeviceId(id);
        return id;
    }

    /**
     * Prefers the country set through InitOptions in doInit and falls back to the default locale's
     * country code, such as "US".
     */
    public static String getCountry2(Context context) {
        String country = PushConfig.getInstance().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    /**
     * Prefers the language set through InitOptions. Otherwise it returns the default locale's full
     * toString form, such as "en_US", rather than only the language code.
     */
    public static String getLanguage(Context context) {
        String str = PushConfig.getInstance().getAppLang();
        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        Locale locale = context.getResources().getConfiguration().locale;
        str = Locale.getDefault().toString();
        return str;
    }

    /**
     * checks if token changed.
     *
     * @param info TokenInfo
     * @return true if token changed
     */
    private synchronized boolean updateTokenCache(TokenInfo info) {
        // A null token counts as unchanged, so sendUploadToken can pass a missing manufacturer
        // token without causing an upload.
        if (info == null) {
            return false;
        }
        // Keyed by channel id, so the main and manufacturer tokens occupy separate slots. The slot
        // is replaced only when isDiff reports a change, so repeating an identical token returns
        // false.
        int id = info.pushChannel.getPushChannelId();
        boolean diff = TokenInfo.isDiff(tokenCache.get(id), info);
        if (diff) {
            tokenCache.put(id, info);
        }
        return diff;
    }

    public static String getClientChannels() {
        JSONArray array = new JSONArray();
        // Probes every channel id from XIAO_MI to VIVO inclusive except APNS. Id 3 looks up
        // "com.renvozo.library.pushkit.PushChannel3", and the result is a JSON array of the ids
        // found, such as "[1,2,5]".
        for (int i = PushChannel.XIAO_MI.getPushChannelId(); i <= PushChannel.VIVO.getPushChannelId(); i++) {
            if (i == PushChannel.APNS.getPushChannelId()) {
                continue;
            }
            String className = "com.renvozo.library.pushkit.PushChannel" + i;
            try {
                // Class.forName throws when the class is absent rather than returning null, so an
                // id is recorded only when the lookup completes.
                Class<?> clazz = Class.forName(className);
                if (clazz == null) {
                } else {
                    array.put(i);
                }
            } catch (Throwable throwable) {
                // A missing channel class is expected, so it is logged at debug level and the loop
                // continues with the next id.
                PushHelper.getLogger().debug("can't find " + className);
            }
        }
        return array.toString();
    }

    /**
     * Any Throwable, including a missing class, leaves the no-op tracker in place, so the SDK runs
     * without a listener.
     */
    private void loadPushkitListener() {
        try {
            pushkitListener = MatchMaker.getPushkitListener();
        } catch (Throwable throwable) {
            PushHelper.getLogger().info("no pushkit.action.PushkitListener");
        }
    }

    /**
     * When Hubble is not supported or no HTTP client is available, it posts REQUEST_STRATEGY
     * directly. Otherwise it opens a Hubble connection using the push URL and test push URL chosen
     * by the debug flag. It uses the handler field, which the constructor has already created.
     */
    private void connectHubble() {
        if (!PushUtils.isHubbleSupported()) {
            handler.sendEmptyMessage(PushControl.MsgType.REQUEST_STRATEGY);
            return;
        }

        OkHttpClient client = getClient();
        if (client == null) {
            handler.sendEmptyMessage(PushControl.MsgType.REQUEST_STRATEGY);
            return;
        }

        boolean debug = PushConfig.getInstance().isDebug();
        String pushUrl = PushEnvironment.getPushUrl(debug);
        Hubble.buildConnection((OkHttpClient) (Object) client, new BuildConnectionListener() {
        }, new String[] {pushUrl, PushEnvironment.getTestPushUrl(debug)});
    }

    /**
     * Listens for connectivity changes from API 24 onward, and from API 26 also for package
     * installs and removals. The receiver is assigned before the post runs, so a second call
     * returns early even while registration is still queued.
     */
    private void registerConnectivityReceiver() {
        if (receiver != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  // 添加动作
            if (Build.VERSION.SDK_INT >= 26) {
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
            }
            receiver = new InnerReceiver();

            // The registration is posted to the main looper, so it runs on the main thread
            // whatever thread doInit was called on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    PushEnvironment.appContext.registerReceiver(receiver, filter); // 注册监听广播
                    PushHelper.getLogger().info("pushkit register CONNECTIVITY_ACTION " + Build.VERSION.SDK_INT);
                }
            });
        }
    }

    /**
     * The cast requires an Application context; any other Context throws ClassCastException here.
     * Creating the handler through getHandler also starts the stats messages, and READ_CACHE is
     * delayed 2000 ms before the light push cache is restored.
     */
    private PushControl(Context appContext) {
        PushEnvironment.appContext = appContext;
        ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));

        loadPushkitListener();

        channelManager = new PushChannelProxy();
        getHandler().sendEmptyMessageDelayed(MsgType.READ_CACHE, 2000);
    }

    /**
     * Each call overwrites the stored context, but only the first one creates the singleton. Later
     * calls do not rebuild it.
     */
    public static void init(Context applicationContext) {
        if (applicationContext == null) {
            throw new AndroidRuntimeException("applicationContext is null");
        }
        PushEnvironment.appContext = applicationContext;
        PushControl.getInstance();
    }

    /**
     * Both updateTokenCache calls run before the results are combined, so both cache slots are
     * updated. For example, an unchanged main token with a new manufacturer token gives diffMain
     * false and diffManu true, and the pair is uploaded. A reupload forced by notifyUploadToken is
     * still dropped here when both tokens match the cache, until clearTokenCache empties it.
     */
    private void sendUploadToken(TokenInfo reqTokenInfoMain, TokenInfo reqTokenInfoManu) {
        boolean diffMain = updateTokenCache(reqTokenInfoMain);
        boolean diffManu = updateTokenCache(reqTokenInfoManu);
        boolean notifyUploadToken = diffMain || diffManu;
        PushHelper.getLogger().info("notifyUploadToken=" + notifyUploadToken + ", main=" + diffMain + " manu=" + diffManu);
        if (notifyUploadToken) {
            Message msg = Message.obtain();
            msg.what = PushControl.MsgType.UPLOAD_TOKEN;
            msg.obj = new Pair<>(reqTokenInfoMain, reqTokenInfoManu);
            handler.sendMessage(msg);
        }
    }

    /**
     * The upload check is triggered only when the setter returns true; a false result skips it.
     */
    public static void updateStrategy(boolean showNewNotification) {
        if (PushConfig.getInstance().setShowNewNotification(showNewNotification ? 1 : 0)) {
            getInstance().notifyNeedUploadToken2();
        }
    }

    /**
     * Turns off every listed channel except the two ids to keep. Passing NONE's id as
     * manuChannelId keeps only the main channel. Ids the proxy has no class for are skipped.
     */
    public void disableOtherChannels(int mainChannelId, int manuChannelId) {
        int[] arrChannel = {
                PushChannel.GE_TUI.getPushChannelId(),
                PushChannel.XIAO_MI.getPushChannelId(),
                PushChannel.FCM.getPushChannelId(),
                PushChannel.MT_PUSH.getPushChannelId(),
                PushChannel.HUA_WEI.getPushChannelId(),
                PushChannel.MEI_ZU.getPushChannelId(),
                PushChannel.OPPO.getPushChannelId(),
                PushChannel.VIVO.getPushChannelId(),
        };
        for (int i = 0; i < arrChannel.length; i++) {
            if (arrChannel[i] == PushChannel.NONE.getPushChannelId()) {
                continue;
            }
            if (arrChannel[i] == mainChannelId || arrChannel[i] == manuChannelId) {
                continue;
            }
            Class<?> clazz = null;
            if (channelManager != null) {
                clazz = channelManager.getChannelClass(arrChannel[i]);
            }
            if (clazz != null) {
                PushChannelProxy.turnOffChannel(clazz);
            }
        }
    }

    /**
     * The debug flag travels in arg1 as 1 or 0. The DO_INIT case calls doInit only when obj is an
     * InitOptions, so a null options object is dropped there.
     */
    public void requestInit(final InitOptions options, final boolean debug) {
        Message msgStart = Message.obtain();
        msgStart.what = MsgType.DO_INIT;
        msgStart.arg1 = debug ? 1 : 0;
        msgStart.obj = options;
        handler.sendMessage(msgStart);
    }

    /**
     * @param lazyLaunch 懒加载的channel，在上报token之后按需加载
     */
    public void requestChannelSwitch(PushChannel lazyLaunch) {
        Message msg = new Message();
        msg.what = MsgType.SWITCH_CHANNEL;
        msg.obj = lazyLaunch;
        handler.sendMessage(msg);
    }

    /**
     * Acknowledgements are skipped until a token exists, and also for a null message or one whose
     * id is "0".
     */
    public void notifyMsgReceived(PushInfo pushInfo) {
        if (MeituPush.getTokenInfo() == null) {
            PushHelper.getLogger().debug("notifyMsgReceived deviceToken is null");
            return;
        }
        if (pushInfo == null || "0".equals(pushInfo.id)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MsgType.ACK_MSG_RECEIVE;
        msg.obj = pushInfo;
        handler.sendMessage(msg);
    }

    /**
     * The DO_INIT-style pair is unpacked in the REQUEST_MSG_CLICKED case, which acknowledges the
     * click and records the channel name with the message id.
     */
    public void requestMsgClicked(PushInfo pushInfo, PushChannel channel) {
        if (MeituPush.getTokenInfo() == null) {
            PushHelper.getLogger().debug("requestMsgClicked deviceToken is null");
            return;
        }
        Pair<PushInfo, PushChannel> content = new Pair<>(pushInfo, channel);
        Message msg = Message.obtain();
        msg.what = MsgType.REQUEST_MSG_CLICKED;
        msg.obj = content;
        handler.sendMessage(msg);
    }

    /**
     * Returns without work when the network is down or the combine mode is still -1. Otherwise it
     * stores the token as pending and decides whether to upload one token (single mode, 0) or an
     * MT_PUSH plus manufacturer pair (combine mode, 1).
     */
    public void notifyUploadToken(@Nullable TokenInfo tokenInfo) {
        if (!PushHelper.isNetworkConnected(PushEnvironment.appContext)) {
            return;
        }
        int combine = MeituPush.isCombine();
        if (combine == -1) {
            return;
        }
        PushConfig.getInstance().setPendingTokenInfo(tokenInfo);
        // In single mode, a manufacturer token that arrives while the MT_PUSH token passes
        // PushChannel.isMeitu switches the stored mode to combine on that channel. The local
        // combine value becomes 1, so this same call continues in the combine branch.
        if (combine == 0) {// 单推
            if (PushChannel.isManufactor(tokenInfo)) {
                TokenInfo mtTokenInfo = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
                PushChannel mtChannel = PushChannel.MT_PUSH;
                if (mtTokenInfo == null) {
                    mtTokenInfo = PushConfig.getInstance().getPendingTokenInfo(mtChannel.getPushChannelId());
                }
                if (PushChannel.isMeitu(mtTokenInfo)) {
                    PushConfig.getInstance().setCombineChannel(tokenInfo.pushChannel.getPushChannelId());
                    PushHelper.getLogger().info("switch single meitu to combine. notify is manu.");
                    combine = 1;
                }
            }
        }

        boolean isReupload = PushConfig.getInstance().isReuploadFlag();
        if (combine == 1) {
            TokenInfo mtTokenInfo = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
            TokenInfo manuTokenInfo = PushConfig.getInstance().getCombineTokenInfo();
            TokenInfo mtTokenInfoPending = PushConfig.getInstance().getPendingTokenInfo(PushChannel.MT_PUSH.getPushChannelId());
            TokenInfo manuTokenInfoPending = PushConfig.getInstance().getPendingTokenInfo(PushConfig.getInstance().getCombineChannel());
            // A pending token that differs from the stored one replaces it for this upload, so a
            // new token is sent before it becomes the stored one.
            boolean diffMain = TokenInfo.isDiff(mtTokenInfo, mtTokenInfoPending);
            boolean diffManu = TokenInfo.isDiff(manuTokenInfo, manuTokenInfoPending);
            if (diffMain) {
                mtTokenInfo = mtTokenInfoPending;
            }
            if (diffManu) {
                manuTokenInfo = manuTokenInfoPending;
            }
            PendingIntent sender = null;
            // The timeout broadcast targets InnerReceiver with an action ending in the app id.
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so
            // the later cancelAlarm matches the alarm scheduled here. If building it fails, no
            // upload is made.
            String action = "action.token.timeout." + PushHelper.getMetaDataString(PushEnvironment.appContext, "PUSH_KIT_APP_ID");
            Intent intent = new Intent(action);
            intent.setClassName(PushEnvironment.appContext, InnerReceiver.class.getName());
            intent.setPackage(PushEnvironment.appContext.getPackageName());
            try {
                sender = PendingIntent.getBroadcast(PushEnvironment.appContext
                        , 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Throwable e) {
                PushHelper.getLogger().info("getBroadcast errors", e);
            }
            if (sender == null) {
                return;
            }
            // If either token is still missing, the timeout alarm is scheduled and the call waits
            // for the missing token instead of uploading half a pair.
            if (manuTokenInfo == null || mtTokenInfo == null) {
                PushHelper.scheduleAlarm(PushEnvironment.appContext, sender, 15000L);
                PushHelper.getLogger().debug("setAlarmForTimeout, return");
                return;
            }

            // The alarm is cancelled only once the second token is really a manufacturer token. A
            // non-manufacturer token in that slot leaves the alarm pending.
            boolean isManuToken = PushChannel.isManufactor(manuTokenInfo);
            if (isManuToken) {
                PushHelper.cancelAlarm(PushEnvironment.appContext, sender);
                PushHelper.getLogger().info("notifyUploadToken cancelAlarmForTimeout");
            } else {
                PushHelper.getLogger().debug("notifyUploadToken return. reqTokenInfoManu is NOT manu. " + manuTokenInfo);
                return;
            }
            // 组合推送
            boolean isUpload = diffMain || diffManu;
            // A changed token sets the persisted reupload flag, so later calls keep uploading even
            // after the diff disappears.
            if (isUpload) {
                PushConfig.getInstance().setReuploadFlag(true);
                isReupload = true;
            }
            if (isUpload || isReupload || needLaunchBind) {
                PushHelper.getLogger().info("notifyUploadToken combine:true, isReupload=" + isReupload
                        + " isDiff=" + isUpload + " diffMain=" + diffMain + " diffManu="
                        + diffManu + " needLaunchBind=" + needLaunchBind);
                sendUploadToken(mtTokenInfo, manuTokenInfo);
            } else {
                PushHelper.getLogger().info("notifyUploadToken combine:false, isReupload=" + isReupload
                        + " isDiff=" + false + " diffMain=" + diffMain + " diffManu="
                        + diffManu + " needLaunchBind=" + needLaunchBind);
            }
        } else if (combine == 0) {// 单推
            // When isDiff reports no change, the cached single token is sent in place of the
            // argument. This is how a null argument from notifyNeedUploadToken2 still uploads the
            // stored token.
            TokenInfo cacheTokenInfo = PushConfig.getInstance().getSingleTokenInfo();
            boolean isUpload = TokenInfo.isDiff(cacheTokenInfo, tokenInfo);
            if (isUpload) {
                PushConfig.getInstance().setReuploadFlag(true);
                isReupload = true;
            } else {
                tokenInfo = cacheTokenInfo;
            }
            if (isUpload || isReupload || needLaunchBind) {
                PushHelper.getLogger().info("notifyUploadToken single:true, isReupload=" + isReupload
                        + " isDiff=" + isUpload + " needLaunchBind=" + needLaunchBind);
                sendUploadToken(tokenInfo, null);
            } else {
                PushHelper.getLogger().info("notifyUploadToken single:false, isReupload=" + isReupload
                        + " isDiff=" + false + " needLaunchBind=" + needLaunchBind);
            }
        }
    }

    /**
     * Accepts one channel for single push, or exactly one MT_PUSH plus one other channel for
     * combine push. Null entries in a pair are skipped, so [MT_PUSH, null] ends at the "no other
     * channel" return. For example, [HUA_WEI, MT_PUSH] leaves those two on and turns off the rest.
     */
    public void switchChannels(PushChannel[] arrChannel) {
        if (arrChannel == null || arrChannel.length == 0) {
            PushHelper.getLogger().debug("No PushChannel to switch");
            return;
        }
        PushChannel mtChannel = null;
        PushChannel channel = null;
        if (arrChannel.length == 1) {
            // With one element it is taken as the main channel whatever its id, so single push can
            // run on a channel other than MT_PUSH.
            mtChannel = arrChannel[0];
        } else if (arrChannel.length == 2) {
            for (int i = 0; i < arrChannel.length; i++) {
                PushChannel tmp = arrChannel[i];
                if (tmp == null) {
                    PushHelper.getLogger().debug("channel is null.continue.i=" + i);
                    continue;
                }
                if (tmp.getPushChannelId() == PushChannel.MT_PUSH.getPushChannelId()) {
                    mtChannel = tmp;
                } else {
                    channel = tmp;
                }
            }
            if (mtChannel == null) {
                PushHelper.getLogger().debug("arrChannel.length=2 but no MT_PUSH,return.");
                return;
            }
            if (channel == null) {
                PushHelper.getLogger().debug("arrChannel.length=2 but both are MT_PUSH,return.");
                return;
            }
        } else if (arrChannel.length > 2) {
            PushHelper.getLogger().debug("PushChannel.length > 2, return.");
            return;
        }

        PushChannel[] newArrChannel = null;
        if (channel == null) {// single push
            TokenInfo tokenInfo = MeituPush.getTokenInfo();
            PushChannel oldChannel = PushChannel.NONE;
            if (tokenInfo != null) {
                oldChannel = tokenInfo.pushChannel;
            }

            newArrChannel = new PushChannel[1];
            newArrChannel[0] = mtChannel;
            PushHelper.getLogger().info("switch single, switch channel from "
                    + oldChannel + " to channel " + mtChannel);
        } else {// combine push
            PushHelper.getLogger().info("switch combine, channel[" + channel.name() + ",MT_PUSH]");
            newArrChannel = new PushChannel[2];
            newArrChannel[0] = mtChannel;
            newArrChannel[1] = channel;
        }
        // turn off not selected channels
        PushChannel manuChannelTmp = channel;
        // NONE stands in for the missing manufacturer channel, so disableOtherChannels keeps only
        // the main one. Channels are turned off before the selected ones are turned on.
        if (manuChannelTmp == null) {
            manuChannelTmp = PushChannel.NONE;
        }
        int manuChannelId = manuChannelTmp.getPushChannelId();
        disableOtherChannels(mtChannel.getPushChannelId(), manuChannelId);
        // turn on selected channels then
        applyChannels(newArrChannel);
    }

    /**
     * Empty ids return true without touching the filter. Other ids return whatever addIfAbsent
     * reports, and the call is synchronized because the filter is created on demand.
     */
    public synchronized boolean checkFilter(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        if (filter == null) {
            filter = new TokenDeduplicator();
        }
        return filter.addIfAbsent(id);
    }

    /**
     * Double-checked creation on the work thread's looper. Stats are queued, and the 30-second
     * SEND_STATS_TIMER chain starts, only when the handler is first built, so the chain runs once
     * per handler.
     */
    public Handler getHandler() {
        if (handler == null) {
            synchronized (PushControl.class) {
                if (handler == null) {
                    handler = new Handler(PushEnvironment.getWorkThread().getLooper(), this);
                    handler.sendEmptyMessage(PushControl.MsgType.SEND_STATS_MSG);
                    // 每隔30秒检测一次
                    handler.sendEmptyMessageDelayed(MsgType.SEND_STATS_TIMER, 30 * 1000);
                }
            }
        }
        return handler;
    }

    /**
     * Returns early without an app id. It stores the options in PushConfig, records the client
     * channels, then connects to Hubble (or requests the strategy), starts the notifier and
     * registers the receiver in that order.
     */
    public void doInit(final InitOptions options, boolean debug) {
        try {
            if (TextUtils.isEmpty(PushHelper.getAppId(PushEnvironment.appContext))) {
                PushHelper.getLogger().debug("PushkitAppId is null");
                return;
            }
            if (PushEnvironment.appContext == null) {
                return;
            }
            boolean lastDebug = PushConfig.getInstance().isDebug();
            // A change of debug flag since the last run forces the next token upload, since the
            // push URL also depends on this flag.
            if (debug != lastDebug) {
                PushConfig.getInstance().setReuploadFlag(true);
            }
            PushConfig.getInstance().setDebug(debug);
            int start = -1;
            int end = -1;
            if (options != null) {
                boolean showLog = options.getShowLog();
                if (showLog) {
                    com.renvozo.library.optimus.log.LogManager.enable(PushHelper.getLogger());
                } else {
                    com.renvozo.library.optimus.log.LogManager.disable(PushHelper.getLogger());
                }
                PushConfig.getInstance().setShowLog(showLog);

                if (!TextUtils.isEmpty(options.getFlavor())) {
                    PushConfig.getInstance().setFlavor(options.getFlavor());
                }
                long id = options.getUid();
                if (id != 0) {
                    PushConfig.getInstance().setUid(id);
                }
                String imei = options.getImei();
                if (!TextUtils.isEmpty(imei)) {
                    PushConfig.getInstance().setImei(imei);
                }
                String gId = options.getGID();
                if (!TextUtils.isEmpty(gId)) {
                    PushConfig.getInstance().setGid(gId);
                }

                if (!TextUtils.isEmpty(options.getCountry())) {
                    PushConfig.getInstance().setCountry(options.getCountry());
                }

                if (!TextUtils.isEmpty(options.getAppLang())) {
                    PushConfig.getInstance().setAppLang(options.getAppLang());
                }
                start = options.getStartHour();
                end = options.getEndHour();
                // Only 0 <= start < end < 48 is stored. For example, start 22 with end 30 is kept,
                // while start 22 with end 6 fails start < end and is only logged.
                if (start >= 0 && start < end && end < 48) {
                    PushConfig.getInstance().setQuietHours(start, end);
                } else {
                    PushHelper.getLogger().info("invalid params, startHour=" + start + " endHour=" + end);
                }
                // 静音勿扰
                int state = PushUtils.getNotifyState(PushEnvironment.appContext);
                PushConfig.getInstance().setSilent(state);

                PushConfig.getInstance().setUseHttpSig(options.isUseHttpSig());

                channelManager.addLazyChannels(options.getLazyInitList());
            }
            // Computed even without options, so the channel list is always refreshed on init.
            final String clientChannels = getClientChannels();
            PushConfig.getInstance().setChannelArray(clientChannels);
            PushHelper.getLogger().info("Client Channel Array:" + clientChannels + " SDK=" + "2.3.12"
                    + (debug ? "(debug) " : " ")
                    + ((start == -1 || end == -1) ? " " : (start + ":" + end + " "))
                    + PushEnvironment.appContext.getPackageName() + "=" + Process.myPid());

            PushConfig.getInstance().setVersion(PushHelper.getVersionName(PushEnvironment.appContext));
            PushConfig.getInstance().setOsVersion(PushHelper.getSdkVersion());
            if (GDPRManager.isGDPR(PushEnvironment.appContext)) {
                // GDPR屏蔽唤醒
                PushConfig.getInstance().setNoWake(2);
                PushConfig.getInstance().setNoWake(1);
                PushHelper.getLogger().info("isGDPR forbid activity&service wake.");
            }
            connectHubble();

            getNotifier().start();

            registerConnectivityReceiver();
        } catch (Throwable throwable) {
            // In test mode the failure is rethrown; otherwise it is only logged. Steps after the
            // failing one, such as the receiver registration, are then not run.
            if (MeituPush.isOpenTest) {
                throw throwable;
            }
            PushHelper.getLogger().info("MeituPush init failed", throwable);
        }
    }

    /**
     * 处理美图推送的token
     *
     * @param tokenInfo MtToken
     */
    public void handleMtToken(TokenInfo tokenInfo) {
        // Ignores tokens from any channel but MT_PUSH. It writes the current token to external
        // storage, reads back the recorded tokens, and asks the server to clear them when any are
        // returned.
        if (PushEnvironment.appContext == null || tokenInfo == null) {
            return;
        }
        int id = PushChannel.MT_PUSH.getPushChannelId();
        int tokenId = tokenInfo.pushChannel.getPushChannelId();
        if (tokenId != id) {
            return;
        }
        PushUtils.writeTokenToSdCard(PushEnvironment.appContext, tokenInfo.deviceToken);
        List<String> oldTokens = PushUtils.readTokensFromSdCard(PushEnvironment.appContext, tokenInfo.deviceToken);
        if (oldTokens != null && oldTokens.size() > 0) {
            PushServerApi.clearDeviceTokens(oldTokens);
        }
    }

    /**
     * Channels are initialised before they are turned on. An Exception from either step is logged,
     * not rethrown, so callers like switchChannels continue; an Error is not caught.
     */
    public void applyChannels(PushChannel[] arrChannel) {
        try {
            if (channelManager != null) {
                channelManager.initChannels(arrChannel);
                channelManager.turnOnChannels(arrChannel);
            }
        } catch (Exception e) {
            PushHelper.getLogger().warn(e);
        }
    }

    /**
     * Acts only in combine mode. When the MT_PUSH token exists but the manufacturer token does
     * not, it switches the stored mode to single on MT_PUSH and calls notifyUploadToken again,
     * which then takes the single branch.
     */
    public void checkTokenTimeout() {
        int combine = MeituPush.isCombine();
        if (combine != 1) {// combine
            PushHelper.getLogger().debug("checkTokenTimeout return. combine=" + combine);
            return;
        }
        TokenInfo mtTokenInfo = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
        PushChannel mtChannel = PushChannel.MT_PUSH;
        if (mtTokenInfo == null) {
            mtTokenInfo = PushConfig.getInstance().getPendingTokenInfo(mtChannel.getPushChannelId());
        }
        TokenInfo manuTokenInfo = PushConfig.getInstance().getCombineTokenInfo();
        if (mtTokenInfo != null && manuTokenInfo != null) {
            PushHelper.getLogger().debug("checkTokenTimeout return. token main and manu ok.");
            return;
        }
        if (mtTokenInfo == null || mtTokenInfo.pushChannel == null) {
            PushHelper.getLogger().debug("checkTokenTimeout return. mtTokenInfo null.");
            return;
        }
        if (mtTokenInfo.pushChannel.getPushChannelId() == PushChannel.MT_PUSH.getPushChannelId()) {
            PushHelper.getLogger().info("checkTokenTimeout, setCombine false, switch to single");
            PushConfig.getInstance().setSingleChannel(PushChannel.MT_PUSH.getPushChannelId());
            notifyUploadToken(mtTokenInfo);
        } else {
            PushHelper.getLogger().debug("checkTokenTimeout return. not mtTokenInfo, " + mtTokenInfo.pushChannel.getPushChannelId());
        }
    }

    /**
     * Checks the channel before posting; handleMtToken repeats the check when the SAVE_TOKEN_TIMER
     * message runs on the work thread.
     */
    public void scheduleTokenSave(TokenInfo pendingInfoMt) {
        if (PushEnvironment.appContext == null || pendingInfoMt == null) {
            return;
        }
        int id = PushChannel.MT_PUSH.getPushChannelId();
        int tokenId = pendingInfoMt.pushChannel.getPushChannelId();
        if (tokenId != id) {
            return;
        }
        Message msg = handler.obtainMessage(MsgType.SAVE_TOKEN_TIMER, pendingInfoMt);
        handler.sendMessage(msg);
    }

    /**
     * Exceptions from turning channels off are logged so the receiver is still unregistered.
     * Setting the receiver to null lets registerConnectivityReceiver register it again later.
     */
    public void removeChannels(PushChannel[] arrChannel) {
        try {
            if (channelManager != null) {
                channelManager.turnOffChannels(arrChannel);
            }
        } catch (Exception e) {
            PushHelper.getLogger().warn(e);
        }

        if (receiver != null) {
            PushEnvironment.appContext.unregisterReceiver(receiver); // 注销监听广播
            PushHelper.getLogger().info("pushkit unregister CONNECTIVITY_ACTION");
            receiver = null;
        }
    }

    /**
     * Without valid tokens it restarts the active channels to obtain them. Otherwise it uploads
     * only when the reupload flag is set or no strategy has been received yet. It passes null so
     * the stored and pending tokens decide what is sent.
     */
    public void notifyNeedUploadToken2() {
        if (!PushConfig.getInstance().hasValidTokens()) {
            PushHelper.getLogger().debug("notifyNeedUploadToken() goto turnOnPush. isTokenReady false.");
            switchChannels(PushConfig.getActiveChannels());
            return;
        }
        if (PushConfig.getInstance().isReuploadFlag() || !hasStrategy) {
            PushConfig.getInstance().setLang(PushControl.getLanguage(PushEnvironment.appContext));
            notifyUploadToken(null);
        } else {
            PushHelper.getLogger().debug("notifyNeedUploadToken return. hasRequestStrategy true.");
        }
    }

    /**
     * Any Throwable from the wake SDK is logged at debug level, so a missing wake library does not
     * stop the caller.
     */
    public void initJpushWake() {
        try {
            JWakeIntenface.init(PushEnvironment.appContext);
            PushHelper.getLogger().info("jpush.wake init done.");
        } catch (Throwable e) {
            PushHelper.getLogger().debug("initJpushWake errors." + e.getMessage());
        }
    }

    public void clearNotification() {
        try {
            if (channelManager != null) {
                channelManager.clearNotification();
            }
        } catch (Exception e) {
            PushHelper.getLogger().debug("clear notification failed" + e.getMessage());
        }
    }

    /**
     * The local named noWake holds the combine mode. A strategy is requested only while the mode
     * is still -1 and none has been received. Returning true tells onAppStart to skip the upload
     * check, since the request is queued asynchronously.
     */
    public boolean needsStrategyRequest() {
        int noWake = PushConfig.getInstance().getCombine();
        if (noWake != -1) {
            return false;
        }
        if (hasStrategy) {
            return false;
        }
        handler.sendEmptyMessage(MsgType.REQUEST_STRATEGY);
        return true;
    }

    /**
     * Runs on the work thread looper, so every posted request runs one at a time. Any Throwable is
     * rethrown in debug mode and otherwise sent to the tracker. Every message reports as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MsgType.DO_INIT: {
                    if (msg.obj instanceof InitOptions) {
                        doInit((InitOptions) msg.obj, msg.arg1 == 1);
                    }
                }
                break;

                case MsgType.UPLOAD_TOKEN: {
                    Pair<TokenInfo, TokenInfo> obj = (Pair<TokenInfo, TokenInfo>) msg.obj;
                    TokenInfo reqTokenInfoMain = obj.first;
                    TokenInfo reqTokenInfoManu = obj.second;
                    boolean success = false;
                    // Both tokens give a combined upload and only a main token gives a single
                    // upload. A missing main token breaks out early and leaves needLaunchBind as
                    // it was.
                    if (reqTokenInfoMain != null && reqTokenInfoManu != null) {
                        success = PushServerApi.combineToken(reqTokenInfoMain, reqTokenInfoManu);
                    } else if (reqTokenInfoMain != null) {
                        success = PushServerApi.uploadToken(reqTokenInfoMain);
                    } else {
                        break;
                    }
                    needLaunchBind = !success;
                }
                break;

                case MsgType.REQUEST_STRATEGY:
                    hasStrategy = PushServerApi.requestStrategy();
                    break;

                case MsgType.SWITCH_CHANNEL: {
                    PushChannel lazyChannel = (PushChannel) msg.obj;
                    channelManager.releaseLazyInit(lazyChannel);
                }
                break;

                case MsgType.REQUEST_MSG_CLICKED: {
                    // logger
                    PushHelper.applyLogConfig(PushEnvironment.appContext);
                    Pair<PushInfo, PushChannel> obj = (Pair<PushInfo, PushChannel>) msg.obj;
                    PushInfo pushInfo = obj.first;
                    PushChannel pushChannel = obj.second;
                    PushServerApi.ackMessageClicked(pushInfo, pushChannel);
                    pushkitListener.recordPair(pushChannel.name(), pushInfo.id);
                    break;
                }
                case MsgType.ACK_MSG_RECEIVE: {
                    PushInfo onReceivedMsg = (PushInfo) msg.obj;
                    PushServerApi.ackMessageReceived(onReceivedMsg);
                    break;
                }
                case MsgType.INIT_PUSH_CHANNEL_PROXY:
                    getNotifier().initChannelProxy();
                    break;
                case MsgType.CLEAR_NOTIFICATION:
                    getNotifier().clearNotification();
                    break;
                case MsgType.BIND_ALIAS: {
                    PushServerApi.bindAliases();
                    break;
                }
                case MsgType.UN_BIND_ALIAS: {
                    PushServerApi.unbindAliases();
                    break;
                }
                case MsgType.SHOW_LIGHT_PUSH: {
                    // Light pushes are cached only when GDPR does not apply; otherwise the request
                    // is only logged.
                    if (!GDPRManager.isGDPR(PushEnvironment.appContext)) {
                        Pair obj = (Pair) msg.obj;
                        getSender().cachePush(obj);
                    } else {
                        PushHelper.getLogger().info("isGDPR forbid lightPush");
                    }
                    break;
                }
                case MsgType.SCRATCH_LIGHT_PUSH: {
                    // The SCRATCH_LIGHT_PUSH message carries the offset in arg1 and the image URL
                    // as the text of obj.
                    int offset = msg.arg1;
                    String imgUrl = msg.obj.toString();
                    getSender().showLightPush(imgUrl, offset);
                    break;
                }
                case MsgType.UNIT_MONITOR: {
                    Map<String, String> monitorMap = (Map<String, String>) msg.obj;
                    getDispatcher().setMonitorMap(monitorMap);
                    break;
                }
                case MsgType.START_APP_MONITOR: {
                    String pkg = msg.obj.toString();
                    // arg1 equal to 1 asks startAppMonitor to upload again.
                    boolean reUpload = msg.arg1 == 1;
                    getDispatcher().startAppMonitor(reUpload, pkg);
                    break;
                }
                case MsgType.SAVE_LIGHT_PUSH: {
                    List list = (List) msg.obj;
                    getDispatcher().saveLightPush(list);
                    break;
                }
                case MsgType.LAUNCH_ACTIVITY: {
                    boolean launchArrived = (Boolean) msg.obj;
                    getSender().handleForegroundChange(launchArrived);
                    break;
                }
                case MsgType.READ_CACHE: {
                    getSender().restoreCache();
                    break;
                }
                case MsgType.UPLOAD_WAKE_APPS: {// jpush
                    String arrApps = msg.obj.toString();
                    PushServerApi.uploadBeenWakeStats(arrApps);
                    break;
                }
                case MsgType.RESTART_JPUSH_WAKE: {
                    // Without stored wake info the wake is reset. Otherwise it restarts using an
                    // account string made of "jpush.wake." followed by the wake info's text.
                    if (Notifier.wakeInfo == null) {
                        getNotifier().resetWake();
                    } else {
                        String account = "jpush.wake." + Notifier.wakeInfo.toString();
                        getNotifier().restartWake(account);
                    }
                    break;
                }
                case MsgType.SEND_STATS_MSG:
                    pushkitListener.recordDuration(MeituPush.firstRealTime);
                    break;
                case MsgType.SEND_STATS_TIMER:
                    // 每隔30秒检测一次
                    handler.sendEmptyMessageDelayed(MsgType.SEND_STATS_TIMER, 30000L);
                    pushkitListener.flush();
                    break;
                case MsgType.SAVE_TOKEN_TIMER: {
                    if (msg.obj instanceof TokenInfo) {
                        handleMtToken((TokenInfo) msg.obj);
                    }
                    break;
                }
            }
        } catch (Throwable th) {
            PushHelper.getLogger().info("all handleMessage catch throwable",th);
            if (PushConfig.getInstance().isDebug()) {
                throw th;
            }
            pushkitListener.recordError("MeituPushControl", th);
        }
        return true;
    }

    public synchronized void clearTokenCache() {
        // Empties the cache, so the next sendUploadToken call posts an upload for any token.
        tokenCache.clear();
    }

    /**
     * Each answered (or failed) token request sends the kit's start-up stats.
     */
    public void onTokenRequestDone() {
        handler.sendEmptyMessage(MsgType.SEND_STATS_MSG);
    }

    public void startSync() {
        // Posts BIND_ALIAS, so PushServerApi.bindAliases runs on the work thread.
        handler.sendEmptyMessage(MsgType.BIND_ALIAS);
    }

    public void startPolling() {
        // Posts UN_BIND_ALIAS, so PushServerApi.unbindAliases runs on the work thread.
        handler.sendEmptyMessage(MsgType.UN_BIND_ALIAS);
    }

    public void onAppStart() {
        // The token check runs only when no strategy request was just queued. The bind and unbind
        // messages then go to the same looper and are handled in that order.
        if (!needsStrategyRequest()) {
            notifyNeedUploadToken2();
        }

        startSync();
        startPolling();
        getDispatcher().start();
    }

    /**
     * Built on first use with the shared handler, so its work arrives through handleMessage cases
     * such as UNIT_MONITOR and SAVE_LIGHT_PUSH.
     */
    public Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher(getHandler());
        }
        return dispatcher;
    }

    /**
     * One InnerCallback is shared by the Notifier and the LightPushManager, so both report wake
     * results through the same path.
     */
    public ResultCallback getCallback() {
        if (callback == null) {
            callback = new InnerCallback();
        }
        return callback;
    }

    public Notifier getNotifier() {
        if (notifier == null) {
            notifier = new Notifier(getHandler(), getCallback());
        }
        return notifier;
    }

    /**
     * Built once with interceptors for common parameters and signatures. connectHubble treats a
     * null result as a reason to request the strategy directly.
     */
    public OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = PushHelper.buildHttpClient(new CommonParamsInterceptor(), new SigInterceptor());
        }
        return httpClient;
    }

    public LightPushManager getSender() {
        if (sender == null) {
            sender = new LightPushManager(getHandler(), getCallback());
        }
        return sender;
    }

    public Tracker getPushkitListener() {
        return pushkitListener;
    }

    /**
     * Passes each wake result to the notifier and stores it with setNoWake. A wakeFlag of 2 also
     * clears the cached light pushes first.
     */
    private class InnerCallback implements ResultCallback {
        @Override
        public void onResult(int wakeFlag) {
            if (wakeFlag == 2) {
                getSender().clearLightPushCache();
            }
            getNotifier().onWakeResult(wakeFlag);

            PushConfig.getInstance().setNoWake(wakeFlag);
        }
    }
}
