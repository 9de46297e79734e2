/*
 * Runs the MTPush lifecycle as a singleton whose Handler callback runs on the PushEnvironment
 * worker looper: public notify methods post MSG_* codes and doMessage dispatches them one at a
 * time. Turning on saves the debug flag, runs checkConnect, broadcasts the stored token, starts
 * the wakeup components and releases stored payloads. checkConnect refreshes the server address
 * list and registration token over HTTP when PushConfig says so, then tryPahoConnect builds or
 * reuses the MQTT client, connects, subscribes and pings. tryCount caps checkConnect at three runs
 * until clearReconnectAction resets it, and initContext must set applicationContext before any
 * message is handled.
 */
package com.renvozo.pushkit.mtpush.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;

import com.renvozo.pushkit.PushEnvironment;
import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.token.Logger2;
import com.renvozo.pushkit.map.MatchMaker;
import com.renvozo.pushkit.mtpush.MqttConnection;
import com.renvozo.pushkit.mtpush.MsgStore;
import com.renvozo.pushkit.mtpush.PushConfig;
import com.renvozo.pushkit.mtpush.SleepChecker;
import com.renvozo.pushkit.mtpush.WakeupJobService;
import com.renvozo.pushkit.mtpush.WakeupReceiver;
import com.renvozo.pushkit.mtpush.WakeupService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：消息推送调度者
 */
public class MTPushManager implements Handler.Callback {

    /**
     * Codes dispatched by doMessage; for turn-on and check-connect, arg1 0 means true (debug, or
     * close and reconnect) and 1 means false.
     */
    public static final int MSG_TURN_ON_PUSH = 1;
    public static final int MSG_CHECK_CONNECT = 2;
    public static final int MSG_CHECK_NEW_MQTT_CLIENT = 3;
    public static final int MSG_CHECK_PING = 4;
    public static final int MSG_TRY_SUBSCRIBE = 5;
    public static final int MSG_TURN_OFF_PUSH = 6;
    /**
     * Start, going and end report MQTT progress to listener; each going message removes pending
     * ones and schedules the next 30 s later, so one chain runs per client id.
     */
    public static final int MSG_MQTT_START = 7;
    public static final int MSG_MQTT_GOING = 8;
    public static final int MSG_MQTT_END = 9;

    /**
     * Built eagerly, so the worker looper from PushEnvironment must exist when the class loads.
     */
    private static final MTPushManager INSTANCE = new MTPushManager();
    /**
     * Starts as Logger2.noOp and is replaced by the MatchMaker listener when that lookup succeeds.
     */
    private Logger2 listener;

    /**
     * Counts checkConnect runs: checkConnect stops at 3, waitingTime adds a delay when it is
     * nonzero, and only clearReconnectAction sets it back to 0.
     */
    private int tryCount;
    private Handler handler;
    /**
     * Null until initContext runs; every message handler reads it.
     */
    private Context applicationContext;
    private MqttConnection pahoClient;
    /**
     * Non-null only while registered for connectivity changes on Android 7+; stopPush unregisters
     * it and sets it back to null.
     */
    private WakeupReceiver wakeupReceiver;

    private MTPushManager() {
        tryCount = 0;
        listener = Logger2.noOp;
        // Because the looper is the worker thread's, doMessage and everything it calls run there,
        // never on the caller's thread.
        handler = new Handler(PushEnvironment.getWorkThread().getLooper(), this);
        initMTPushListener();

        // Created after initMTPushListener so the client gets the resolved listener rather than
        // noOp.
        pahoClient = new MqttConnection(listener);
    }

    public static MTPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads data.push as an array of addresses, dropping empty entries, and stores the list only
     * if at least one remains; e.g. push ["a",""] stores [a] and returns true, while a missing or
     * empty array returns false and stores nothing.
     */
    @WorkerThread
    private boolean parseIpAddress(Context context, String resp) throws JSONException {
        JSONObject jo = new JSONObject(resp);
        JSONObject data;
        boolean ret = false;
        data = jo.optJSONObject("data");
        if (data != null) {
            JSONArray push = data.optJSONArray("push");
            if (push != null && push.length() > 0) {
                ArrayList<String> ipAddressList = new ArrayList<>();
                for (int i = 0; i < push.length(); i++) {
                    String ip = push.optString(i);
                    if (!TextUtils.isEmpty(ip)) {
                        ipAddressList.add(ip);
                    }
                }
                if (ipAddressList.size() > 0) {
                    PushConfig.getInstance().setIpAddressList(context, ipAddressList);
                    ret = true;
                }
            }
        }
        return ret;
    }

    @WorkerThread
    private boolean doMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case MSG_TURN_ON_PUSH: {
                // Matches notifyTurnOnPush, which sends 0 for debug.
                boolean isDebug = msg.arg1 == 0;
                PushHelper.getLogger().logInfo("MTPush On");
                // Runs first so a debug/release switch clears the old config before connecting.
                init(applicationContext, isDebug);
                // Set on before checkConnect because tryPahoConnect and requestRegisterToken
                // return early while the state is off.
                PushHelper.setTurnState(applicationContext, 5, true);
                // false keeps an existing connection; checkConnect does nothing once tryCount has
                // reached 3.
                checkConnect(false);
                //Send Token
                String token = PushConfig.getInstance().getToken(applicationContext);
                // Broadcasts whatever token is stored after checkConnect, which may already have
                // replaced it.
                PushHelper.sendTokenBroadcast(applicationContext, token, 5);
                // Start service
                WakeupService.startWakeupService(applicationContext, "turnOnMTPush");
                if (Build.VERSION.SDK_INT >= 21) {
                    WakeupJobService.scheduleJob(applicationContext);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The null check stops a repeated turn-on from registering a second receiver.
                    if (wakeupReceiver == null) {
                        wakeupReceiver = new WakeupReceiver();
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Android 7+: CONNECTIVITY_ACTION is registered dynamically on the main thread.
                                applicationContext.registerReceiver(wakeupReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                                PushHelper.getLogger().logInfo("mt register CONNECTIVITY_ACTION on " + Build.VERSION.SDK_INT);
                            }
                        });
                    }
                }
                // Runs last; it returns at once during sleep time.
                releaseLocalMsg();
            }
            break;
            case MSG_TURN_OFF_PUSH: {
                PushHelper.getLogger().logInfo("MTPush Off");
                // Only acts when the state is on, so a second turn-off does nothing.
                if (PushHelper.isTurnOn(applicationContext, 5)) {
                    getInstance().stopPush(applicationContext);
                    PushHelper.setTurnState(applicationContext, 5, false);
                }
            }
            break;
            case MSG_CHECK_PING:
                pahoClient.checkPing();
                break;
            case MSG_TRY_SUBSCRIBE:
                trySubscribe();
                break;
            case MSG_CHECK_CONNECT: {
                // arg1 0 means close and reconnect, the encoding used by notifyCheckConnect and
                // newMqttClientByUIThread.
                boolean closeAndReconnect = msg.arg1 == 0;
                checkConnect(closeAndReconnect);
            }
            break;
            case MSG_MQTT_START:
                // Anything other than a String client id is ignored.
                if (msg.obj instanceof String) {
                    String clientId = String.valueOf(msg.obj);
                    listener.logWarning(clientId, MqttConnection.connectCount);
                    // A new Message is obtained because the looper recycles the one being handled
                    // once this call returns.
                    msg = Message.obtain();
                    msg.obj = clientId;
                    msg.what = MSG_MQTT_GOING;
                    handler.sendMessageDelayed(msg, 30000); // 30s
                }
                break;
            case MSG_MQTT_GOING:
                if (msg.obj instanceof String) {
                    String clientId = String.valueOf(msg.obj);
                    listener.logDebug(clientId, MqttConnection.connectCount);
                    // Clearing pending going messages first keeps a single 30 s chain even when
                    // several start or going messages arrive.
                    handler.removeMessages(MSG_MQTT_GOING);
                    msg = Message.obtain();
                    msg.what = MSG_MQTT_GOING;
                    msg.obj = clientId;
                    handler.sendMessageDelayed(msg, 30000); // 30s
                }
                break;
            case MSG_MQTT_END:
                // obj must be a Pair of client id and Throwable; other element types make the
                // casts throw, which handleMessage then catches.
                if (msg.obj instanceof Pair) {
                    Pair pair = (Pair) msg.obj;
                    String clientId = (String) pair.first;
                    Throwable e = (Throwable) pair.second;
                    listener.logWarningError(clientId, MqttConnection.connectCount, e);
                }
                break;
            default:
                break;
        }
        // Every code, known or not, counts as handled.
        return true;
    }

    private void initMTPushListener() {
        try {
            // Any Throwable from the lookup leaves listener at noOp.
            listener = MatchMaker.getMTPushListener();
        } catch (Throwable t) {
            PushHelper.getLogger().logInfo("no pushkit.action." + "MTPushListener");
        }
    }

    /**
     * Fallback when building the client on the worker failed: retries connectTo on the main looper
     * and, success or not, posts MSG_CHECK_CONNECT back to the worker with the same flag, so each
     * fallback leads to another checkConnect run.
     */
    private void newMqttClientByUIThread(final String serverUrl, final String cid, final boolean closeAndReconnect) {
        //在主线程产生新的MqttClient
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pahoClient.connectTo(serverUrl, cid);
                    PushHelper.getLogger().logInfo("newMqttClientByUIThread success.");
                } catch (Throwable t) {
                    PushHelper.getLogger().logInfoError("newMqttClientByUIThread error.", t);
                } finally {
                    // Go To checkConnect
                    Message msg = handler.obtainMessage(MSG_CHECK_CONNECT, (closeAndReconnect ? 0 : 1), 0);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Broadcasts each stored payload that has not expired and deletes every entry it visits;
     * during sleep time nothing is sent or removed.
     */
    private void releaseLocalMsg() {
        if (SleepChecker.isSleepTime())
            return;
        Map<String, ?> all = MsgStore.loadAll();
        if (all == null || all.size() == 0) {
            return;
        }
        Set<String> keys = all.keySet();
        for (String pushId : keys) {
            Object o = all.get(pushId);
            if (o instanceof String) {
                String payload = (String) o;
                long expire = SleepChecker.parseExpire(payload);
                // expire is in seconds: 0 (absent) never expires and -1 (bad JSON) always has;
                // e.g. expire 100 gives 100000 ms, which any current clock exceeds, so that
                // payload is dropped unsent.
                boolean available = expire == 0 || (expire * 1000) >= System.currentTimeMillis();
                if (available) {
                    PushHelper.getLogger().logInfo("send sleep pushId:" + pushId);
                    PushHelper.sendPayloadBroadcast(applicationContext, payload, 5, false, true);
                }
            }
            // Runs for expired and non-string entries as well, so a release leaves no visited
            // entry in the store.
            MsgStore.removeMessage(pushId);
        }
    }

    /**
     * Tries the connection on the calling worker thread; any Throwable becomes false so
     * tryPahoConnect can fall back to the main thread.
     */
    private boolean tryNewMqttClient(String serverUrl, String clientId) {
        boolean ok = false;
        try {
            pahoClient.connectTo(serverUrl, clientId);
            ok = true;
        } catch (Throwable t) {
            PushHelper.getLogger().logInfoError("tryNewMqttClient errors. change to ui thread", t);
        }
        return ok;
    }

    private long waitingTime() {
        // Only retries (tryCount nonzero) made while the network is down wait: 5000 ms, otherwise
        // 0.
        boolean needWaiting = (tryCount != 0 && !PushHelper.isNetworkConnected(applicationContext));
        int waitingSecond = needWaiting ? 5 : 0;
        return waitingSecond * 1000L;
    }


    /**
     * 外部入口
     *
     * @param context 用于初始化 applicationContext
     */
    public void notifyTurnOnPush(Context context, boolean isDebug) {
        // 初始化 context
        initContext(context);

        // 0 means debug, decoded in doMessage.
        Message msg = handler.obtainMessage(MSG_TURN_ON_PUSH);
        msg.arg1 = isDebug ? 0 : 1;
        handler.sendMessage(msg);
    }

    public void notifyTurnOffPush(Context context) {
        // Context is set before posting, since the turn-off handler reads applicationContext.
        initContext(context);

        handler.sendEmptyMessage(MSG_TURN_OFF_PUSH);
    }

    @WorkerThread
    public void init(Context context, boolean isDebug) {
        // If the saved mode differs, the config is cleared and MQTT disconnected before the new
        // flag is stored.
        boolean oldDebug = PushConfig.getInstance().isDebug(context);

        StringBuilder logBuilder = new StringBuilder().append("MTPush init isDebug = " + isDebug);
        if (isDebug != oldDebug) {
            logBuilder.append(", but oldDebug=" + oldDebug);
            logBuilder.append(" clear all cache data.");

            PushConfig.getInstance().clearConfig(context);
            pahoClient.disconnect();
        }
        PushHelper.getLogger().logInfo(logBuilder.toString());
        PushConfig.getInstance().setDebug(context, isDebug);
    }

    @WorkerThread
    public String getRequestIPAddress() {
        ArrayList<String> ipAddresses = PushConfig.getInstance().getIpAddressList(applicationContext);
        if (ipAddresses == null || ipAddresses.isEmpty()) {
            return null;
        }
        String scheme = PushConfig.getInstance().isDebug(applicationContext) ? "tcp://" : "ssl://";
        int index = PushConfig.getInstance().getCurrentIpIndex(applicationContext);
        if (index >= ipAddresses.size()) {
            index = 0;
            PushConfig.getInstance().setCurrentIpIndex(applicationContext, index);
        }
        String serverUrl = scheme + ipAddresses.get(index);
        return serverUrl;
    }

    public void notifyCheckPing() {
        handler.sendEmptyMessage(MSG_CHECK_PING);
    }

    // 发送检测连接请求
    public void notifyCheckConnect(boolean closeAndReconnect) {
        // 防止重复发 检测连接请求
        if (handler.hasMessages(MSG_CHECK_CONNECT)) {
            return;
        }
        // Also skipped while the client reports a connection attempt in progress, so at most one
        // check is queued.
        if (pahoClient.isConnecting()) {
            return;
        }
        // 再次确认 是否有发送请求
        if (handler.hasMessages(MSG_CHECK_CONNECT)) {
            return;
        }
        // The delay comes from waitingTime, which is 0 on a first attempt or when the network is
        // up.
        long waitingTime = waitingTime();
        Message msg = handler.obtainMessage(MSG_CHECK_CONNECT);
        // 0 means close and reconnect.
        msg.arg1 = closeAndReconnect ? 0 : 1;
        handler.sendMessageDelayed(msg, waitingTime);
        return;
    }

    public void clearReconnectAction() {
        // Drops queued checks and resets the count so checkConnect may run three more times.
        handler.removeMessages(MSG_CHECK_CONNECT);
        tryCount = 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // In debug mode the failure is rethrown out of the looper; otherwise it is logged,
        // reported to listener, and false is returned.
        try {
            return doMessage(msg);
        } catch (Throwable t) {
            if (PushConfig.getInstance().isDebug(applicationContext)) {
                throw t; // Debug 直接抛出异常
            } else { // 线上分析
                PushHelper.getLogger().logInfoError("mt doMessage error.", t);
                listener.logWarnError("mtpushManager", t);
            }
        }
        return false;
    }

    public void initContext(Context context) {
        // Keeps only the application context, also published as PushEnvironment.appContext.
        applicationContext = context.getApplicationContext();
        PushEnvironment.appContext = applicationContext;
    }

    public void notifyMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void notifyTrySubscribe() {
        handler.sendEmptyMessage(MSG_TRY_SUBSCRIBE);
    }


    /**
     * Advances the saved index, wrapping to 0 after the last address and setting the request-IP
     * flag so the next isNeedRequestNewIp fetches a new list; e.g. with 3 addresses, index 1 gives
     * 2 and index 2 gives 0.
     */
    @WorkerThread
    public int nextIpIndex() {
        int sourceIndex = PushConfig.getInstance().getCurrentIpIndex(applicationContext);
        int nextIndex = sourceIndex + 1;
        int ipCount = PushConfig.getInstance().getIpAddressList(applicationContext).size();
        if (nextIndex + 1 > ipCount) {
            nextIndex = 0; // ip 轮换
            PushConfig.getInstance().setRequestIpFlag(applicationContext, true);
        }
        PushConfig.getInstance().setCurrentIpIndex(applicationContext, nextIndex);
        return nextIndex;
    }

    // 检测Mqtt Client 是否连接成功
    @WorkerThread
    public void checkConnect(boolean closeAndReconnect) {
        // The count rises before any network work, so failed runs use up tries too; after the
        // third run only clearReconnectAction allows more.
        if (tryCount >= 3) {
            PushHelper.getLogger().logInfo("checkConnect tryCount>=3, return.");
            return;
        }
        tryCount += 1;
        // 判断是否需要重新获取MTPush IP
        boolean isNeedRequestNewIp = isNeedRequestNewIp(applicationContext);
        if (isNeedRequestNewIp) {
            // Errors are logged inside requestIpAddress, so the check goes on with the old list.
            requestIpAddress(applicationContext);
        }
        // 判断 token 的 client Id
        boolean needRequestToken = PushConfig.getInstance().shouldRequestToken(applicationContext);
        if (needRequestToken) {
            // force is true because the flag already says the stored client id and token must be
            // renewed.
            requestRegisterToken(true);
        }

        // 监测成功后 则尝试重新连接Paho
        tryPahoConnect(closeAndReconnect);
    }

    // 请求获取MTPush的IP列表
    @WorkerThread
    public void requestIpAddress(Context context) {
        // Fetches the address list from the encoded host plus push with OkHttp's default GET and
        // parses it with parseIpAddress.
        String url = PushConfig.getInstance().getEncodedHost(context) + "push";
        PushHelper.getLogger().logInfo("mt requestIpAddress ... ");
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = PushHelper.getHttpClient();
        try {
            Response response = okHttpClient.newCall(request).execute();
            String resp = response.body().string();
            PushHelper.getLogger().logInfo("mt respIpAddress:" + resp);
            if (parseIpAddress(context, resp)) {
                // A new list restarts at index 0 and clears the request flag; any failure,
                // including an empty list, leaves both unchanged.
                PushConfig.getInstance().setCurrentIpIndex(context, 0);
                PushConfig.getInstance().setRequestIpFlag(context, false);
            } else {
                throw new AndroidRuntimeException("mt resp can't find ip list.");
            }
        } catch (Throwable e) {
            PushHelper.getLogger().logInfoError("mt requestIpAddress errors ", e);
        }
    }


    // 请求获取 Register Token
    @WorkerThread
    public void requestRegisterToken(boolean force) {
        // 网络不通
        if (!PushHelper.isNetworkConnected(applicationContext)) {
            PushHelper.getLogger().logWarn("mt reqRegisterToken network doesn't works");
            return;
        }
        // 关闭开关
        boolean isPushOn = PushHelper.isTurnOn(applicationContext, 5);
        if (!isPushOn) {
            PushHelper.getLogger().logWarn("mt reqRegisterToken return. isPushOn=false");
            return;
        }
        boolean needRequestToken = PushConfig.getInstance().shouldRequestToken(applicationContext);
        // 不需要 重新注册Token
        if (!needRequestToken) {
            PushHelper.getLogger().logWarn("mt requestRegisterToken return. isNeedReqToken = false");
            return;
        }
        // 如果有 ClientID 和 Token 则不需要 重新请求
        String host = PushConfig.getInstance().getEncodedHost(applicationContext);
        // Requests client id and token with an appkey Authorization header; it is a POST with form
        // field clientid only when a client id is stored, otherwise OkHttp's default GET.
        String url = host + "push/1/registration/tokens";
        String cid = PushConfig.getInstance().getClientId(applicationContext);
        String token = PushConfig.getInstance().getToken(applicationContext);
        PushHelper.getLogger().logInfo("mt reqRegisterToken..., clientId=" + cid + " hasToken=" + !TextUtils.isEmpty(token));

        //注意: 只有在 force为true 或 token和clientID两者有一为空的情况下才会请求服务器
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(cid) && !force) {
            return;
        }

        String appKey = PushHelper.getMetaDataString(applicationContext, "MTPUSH_APP_KEY");
        PushHelper.getLogger().logInfo("mt hasAppKey=" + !TextUtils.isEmpty(appKey));
        FormBody headers = null;
        if (!TextUtils.isEmpty(cid)) {
            FormBody.Builder hb = new FormBody.Builder();
            hb.add("clientid", cid);
            headers = hb.build();
        }
        //clientId 非空时才附带 clientid
        Request.Builder builder = new Request.Builder().url(url).header("Authorization", "appkey " + appKey);
        if (headers != null) builder.post(headers);
        Request request = builder.build();
        OkHttpClient okHttpClient = PushHelper.getHttpClient();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // The client id comes from the X-Client-Id header and the token from the JSON token
            // field; both must be non-empty to be saved.
            String respClientId = response.header("X-Client-Id");
            String json = response.body().string();
            PushHelper.getLogger().logInfo("mt respRegisterToken: clientId=" + respClientId + " respLength=" + json.length());
            JSONObject jo = new JSONObject(json);
            String respToken = jo.optString("token");
            // clientId 和 token 都必须非空
            boolean cidOk = !TextUtils.isEmpty(respClientId);
            boolean tokenOk = !TextUtils.isEmpty(respToken);
            if (cidOk && tokenOk) {
                // Clearing the flag stops checkConnect from requesting again; the new token is
                // then broadcast and the connection rebuilt with close and reconnect.
                PushConfig.getInstance().setRequestTokenFlag(applicationContext, false);
                PushConfig.getInstance().setClientId(applicationContext, respClientId);
                PushConfig.getInstance().setToken(applicationContext, respToken);
                PushHelper.sendTokenBroadcast(applicationContext, respToken, 5);
                tryPahoConnect(true); // Try Paho again, Because Token changed.
            } else {
                throw new AndroidRuntimeException("reqRegisterToken fail: cidOk=" + cidOk + ", tokenOk=" + tokenOk);
            }
        } catch (Throwable e) {// 出错则标记需要重新请求 Token
            PushHelper.getLogger().logInfoError("reqRegisterToken error.", e);
            // Network, HTTP body and JSON errors all set the flag, so the next checkConnect
            // retries registration.
            PushConfig.getInstance().setRequestTokenFlag(applicationContext, true);
        }
    }

    /**
     * Needs a working network and push turned on; builds a new client when the server URL or
     * client id changed, disconnects first when asked, connects if not connected, then subscribes
     * and pings.
     */
    @WorkerThread
    public void tryPahoConnect(boolean closeAndReconnect) {
        // 网络不通
        if (!PushHelper.isNetworkConnected(applicationContext)) {
            PushHelper.getLogger().logWarn("mt tryPahoConnect network doesn't works");
            return;
        }

        boolean isPushOn = PushHelper.isTurnOn(applicationContext, 5);
        if (!isPushOn) {
            PushHelper.getLogger().logWarn("mt tryPahoConnect isPushOn=false, connection stopped");
            return;
        }

        String serverUrl = getRequestIPAddress();
        String clientId = PushConfig.getInstance().getClientId(applicationContext);
        boolean idEmpty = TextUtils.isEmpty(clientId);
        boolean hostEmpty = TextUtils.isEmpty(serverUrl);

        // ClientId or ServerUrl is empty
        if (idEmpty || hostEmpty) {
            PushHelper.getLogger().logInfo("mt clientId=" + (idEmpty ? "empty" : clientId) +
                    " serverUrl=" + (hostEmpty ? "empty" : serverUrl) + " checkConnect params erros, goto checkConnect.");
            // 因为clientId为空 所以应该重新设置标志位 使checkConnect方法能够申请clientId
            if (idEmpty)
                PushConfig.getInstance().setRequestTokenFlag(applicationContext, true);
            notifyCheckConnect(true);
            return;
        }

        // Server Changed ?
        boolean serverChanged = pahoClient.isServerChanged(serverUrl, clientId);
        // 服务器地址或 clientId 改变时 需要新建 MQTT Client
        if (serverChanged) {
            // Try New MQTT Client
            boolean ok = tryNewMqttClient(serverUrl, clientId);
            // Reached the Try 3 Limit
            if (!ok && tryCount >= 3) {
                PushHelper.getLogger().logInfo("mt tryNewMqttClient more than 5. Oh!! ");
                return;
            }
            if (!ok) { // new Client Error
                // The main-thread retry queues its own check when done, so this path stops here.
                newMqttClientByUIThread(serverUrl, clientId, closeAndReconnect);
                return;
            }
            // new Client Success
            PushHelper.getLogger().logInfo("mt tryNewMqttClient success.");
        }
        PushConfig.getInstance().setHost(serverUrl); // 记录 可连接的ip

        // 需要时先断开再重连
        if (closeAndReconnect) {
            pahoClient.disconnect();
        }
        // 是否 MQTT 已经连接
        if (!pahoClient.isConnected()) {
            // Connects only when not connected, so without close and reconnect a live connection
            // is reused.
            pahoClient.connect(applicationContext);
        }

        // 每次连接后订阅
        trySubscribe();
        // 最后发送ping
        pahoClient.checkPing();
    }

    @WorkerThread
    public void trySubscribe() {
        // Passes the stored client id to the MQTT client; also reached directly through
        // MSG_TRY_SUBSCRIBE.
        String clientId = PushConfig.getInstance().getClientId(applicationContext);
        pahoClient.subscribe(clientId);
    }

    // 触发请求条件：
    // 1、RequestIpFlag为true
    // 2、本地MTIP列表为0。
    // 3、超过最大的存活时间。
    @WorkerThread
    public boolean isNeedRequestNewIp(Context context) {
        // Conditions are checked in order and stop at the first true one; when a request is needed
        // the stored request time is updated here, before the caller makes the request.
        boolean needRequestIp = false;
        needRequestIp = PushConfig.getInstance().shouldRequestIp(context);
        // 触发请求条件 2
        if (!needRequestIp) {
            int size = PushConfig.getInstance().getIpAddressList(context).size();
            needRequestIp = size == 0;
        }
        // 触发请求条件 3
        if (!needRequestIp) {
            long time = PushConfig.getInstance().getRequestIpTime(context);
            // The stored time marks when the list goes stale: a refresh is due once the current
            // time reaches it.
            needRequestIp = System.currentTimeMillis() >= time;
        }
        if (needRequestIp) {
            PushConfig.getInstance().updateIpRequestTime(context);
        }
        return needRequestIp;
    }

    // 主动关闭 MQTT 推送
    @WorkerThread
    public void stopPush(Context context) {
        // Marks push off and disconnects MQTT, then unregisters the connectivity receiver only if
        // one was registered.
        PushHelper.setTurnState(applicationContext, 5, false);
        pahoClient.disconnect();
        if (wakeupReceiver != null) {
            context.unregisterReceiver(wakeupReceiver);
            PushHelper.getLogger().logInfo("mt unregister CONNECTIVITY_ACTION");
            wakeupReceiver = null;
        }
    }

}
