/*
 * Keeps one Paho MQTT client for the push channel and drives its life cycle. connectTo builds a
 * client for a server URI and client id and installs its callbacks. connect then opens the session
 * and subscribes to /push/<clientId>, and disconnect closes and drops the client. connectTo must
 * run before connect, because connect returns early while no client exists. The connecting and
 * closed flags inherited from PushConnection, together with subscribed, gate repeated attempts.
 * Incoming messages are dropped if their mid repeats; otherwise their base64 payload is decoded
 * and broadcast unless SleepChecker.saveIfSleeping returns true, and connect and loss events go to
 * MTPushManager as messages 7 and 9.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.renvozo.pushkit.PushEnvironment;
import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.TokenDeduplicator;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;
import com.renvozo.pushkit.token.Logger2;

import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttConnection extends PushConnection  {

    /**
     * Remembers the mids already seen; addIfAbsent returning false marks a redelivered message,
     * which messageArrived then drops.
     */
    TokenDeduplicator uniqueChecker = new TokenDeduplicator();

    /**
     * Static, so it counts connect attempts across all instances; it is only ever incremented and
     * is passed to the logger with each attempt and its outcome.
     */
    public static int connectCount;

    /**
     * Built lazily on the first connect attempt and reused afterwards; only the password is
     * replaced on each later attempt.
     */
    MqttConnectOptions mqttOptions;

    /**
     * Set by connectTo and nulled by disconnect; each method checks for null first, so a missing
     * client turns them into no-ops.
     */
    private MqttClient mqttClient;

    /**
     * True after a successful subscribe; reset after each fresh connect so the topic is subscribed
     * again on the new clean session.
     */
    private boolean subscribed = false;

    private Logger2 logger;

    /**
     * The logger receives each connect attempt, its outcome and per-message events; Logger2.noOp
     * can be passed when none are wanted.
     */
    public MqttConnection(Logger2 logger) {
        this.logger = logger;
    }

    /**
     * 连接Mqtt服务器
     */
    private synchronized void doConnect(Context context) {

        // The early returns for a missing context, a missing client or an attempt in progress all
        // come before the try, so they leave the connecting flag untouched.
        if (context == null) {
            PushHelper.getLogger().info("Context is null, must set Context");
            return;
        }

        if (mqttClient == null) {
            PushHelper.getLogger().info("connectMqttServer retrun. mqttClient is null.");
            return;
        }

        String clientId = mqttClient.getClientId();
        String serverUri = mqttClient.getServerURI();

        // connecting is set inside the try and cleared in finally, so it is only true while
        // mqttClient.connect runs; connectionLost also clears it.
        if (connecting) {
            PushHelper.getLogger().info(clientId + " is isConnecting  to server");
            return;
        }

        try {

            // When already connected, the else branch only re-checks the subscription.
            if (!isConnected()) {
                PushHelper.getLogger().info("connecting 2 mqttServer:" + serverUri
                        + " clientId=" + clientId);

                connecting = true;
                connectCount++;
                logger.logEvent(serverUri, connectCount);

                // MQTT version 4 is 3.1.1. The TLS socket factory is set only when PushConfig's
                // debug flag is off, and the app package name becomes the user name.
                if (mqttOptions == null) {

                    //设置连接的属性
                    mqttOptions = new MqttConnectOptions();
                    mqttOptions.setCleanSession(true);
                    mqttOptions.setKeepAliveInterval(300);
                    mqttOptions.setMqttVersion(4);

                    if (!PushConfig.getInstance().isDebug(context)) {
                        mqttOptions.setSocketFactory(createSslSocketFactory());
                    }

                    String packageName = context.getPackageName();
                    mqttOptions.setUserName(packageName);

                }

                // The password is rebuilt on every attempt from the manifest app key and the
                // stored token, both URL-encoded. getToken defaults to an empty string, so with no
                // stored token the password ends in token= with nothing after it.
                String appKey = PushHelper.getMetaDataString(context, "MTPUSH_APP_KEY");
                // SDK申请到的TOKEN
                String token = PushConfig.getInstance().getToken(context);
                // ?appkey=xxx&token=xxxx
                String params = "appkey=" + URLEncoder.encode(appKey, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

                mqttOptions.setPassword(params.toCharArray());

                // Blocks until connected or failed; connectTo gave the client a 30-second wait
                // time.
                mqttClient.connect(mqttOptions);

                // 连接或重连成功，都会触发一次
                notifyConnected(serverUri);

                PushHelper.getLogger().info("mqttClient connected");

                // Cleared so subscribe issues a new subscription, since a clean session keeps no
                // earlier ones on the server.
                subscribed = false;

                // After subscribing, closed is cleared, so a later unexpected connection loss
                // triggers a reconnect again.
                subscribe(clientId);

                // 成功连接则重置为false
                closed = false;

            } else {
                PushHelper.getLogger().warn(clientId + " has already connected to mqtt server " + serverUri);

                subscribe(clientId);
            }

        } catch(MqttException e) {

            logger.logEventError(serverUri, connectCount, e);

            // An already connected client counts as success and just subscribes, and a connect
            // already in progress is left alone. Any other reason counts as a failure.
            int reasonCode = e.getReasonCode();

            if(reasonCode == MqttException.REASON_CODE_CLIENT_CONNECTED) {
                PushHelper.getLogger().info("mqtt: client connected");
                subscribe(clientId);
            } else if(reasonCode == MqttException.REASON_CODE_CONNECT_IN_PROGRESS) {
                PushHelper.getLogger().info("mqtt: connect in progress");
            } else {
                PushHelper.getLogger().info("MqttException2! reasonCode=" + reasonCode, e);
                // An authentication failure clears the stored token and sets the request-token
                // flag so a new token is fetched. Any other failure advances MTPushManager to the
                // next server address.
                if(reasonCode == MqttException.REASON_CODE_FAILED_AUTHENTICATION) {
                    //账号错误的情况下，需要重新获取
                    PushConfig.getInstance().setToken(context,"");
                    PushConfig.getInstance().setRequestTokenFlag(context,true);

                } else {
                    MTPushManager.getInstance().nextIpIndex();
                }
            }
        } catch (Exception e) {
            // Other failures, such as an encoding error, are only logged, with no token reset and
            // no address change.
            logger.logEventError(serverUri, connectCount, e);

            PushHelper.getLogger().error("MqttException failed3!", e);
        } finally {
            // Runs on success and on failure, so a failed attempt never leaves connecting stuck at
            // true.
            connecting = false;
        }
    }

    /**
     * Records success by passing a null error to logEventError, then posts message 7 carrying the
     * server URI to MTPushManager.
     */
    private void notifyConnected(String serverUri) {

        logger.logEventError(serverUri, connectCount, null);

        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = serverUri;
        MTPushManager.getInstance().notifyMessage(msg);
    }

    /**
     * An SSLContext initialised with null key managers, trust managers and random source uses the
     * platform defaults; if creating it fails, the error is logged and null is returned.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // 使用系统默认的证书校验
            SSLContext ctx = SSLContext.getInstance("SSL");
            ctx.init(null, null, null);
            ssfFactory = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            PushHelper.getLogger().info("ssl 1", e);
        } catch (KeyManagementException e) {
            PushHelper.getLogger().info("ssl 2", e);
        }
        return ssfFactory;
    }

    /**
     * Works only after connectTo has created the client; otherwise doConnect logs and returns.
     */
    public void connect(Context context){

        doConnect(context);

    }

    /**
     * 如果没有设置clientID的方式连接的mqtt服务器，则在连接成功后需要单独调用该方法来订阅主题
     */
    public void subscribe(String clientId) {

        // Without a client there is nothing to subscribe, and the reconnect action is left as it
        // is.
        if (mqttClient == null) {
            return;
        }

        // An existing subscription counts as success, so the pending reconnect action is cleared
        // just as after a new subscribe.
        if (subscribed) {
            MTPushManager.getInstance().clearReconnectAction();
            return;
        }

        // For example, client id abc gives topic /push/abc. QoS 1 gives at-least-once delivery, so
        // a message can arrive twice, and messageArrived drops repeats by mid.
        String subscribeTopic = "/push/" + clientId;

        try {

            // mqtt:/push/clientId
            mqttClient.subscribe(subscribeTopic, 1);
            subscribed = true;
            PushHelper.getLogger().info("mqtt finish 'subscribe'");

            MTPushManager.getInstance().clearReconnectAction();

        } catch (MqttException e) {
            // On failure subscribed stays false and the reconnect action is not cleared, so a
            // later connect call tries the subscription again.
            PushHelper.getLogger().info("trySubscribe failed. topic=" + subscribeTopic, e);
        }
    }


    /**
     * False while no client exists; otherwise Paho's own connection state.
     */
    public boolean isConnected() {
        if (mqttClient == null) {
            return false;
        }
        return mqttClient.isConnected();
    }

    /**
     * Compares the requested URI and client id with the current client's, treating null as an
     * empty string, and reports a change whenever no client exists. For example, the same URI with
     * a different client id returns true.
     */
    public boolean isServerChanged(String serverUri, String clientId) {

        if (mqttClient == null) {
            return true;
        }
        serverUri = serverUri == null ? "" : serverUri;
        clientId = clientId == null ? "" : clientId;

        String oldHost = mqttClient.getServerURI();
        String oldClientId = mqttClient.getClientId();

        return !serverUri.equals(oldHost) || !clientId.equals(oldClientId);
    }

    /**
     * Does nothing once disconnect has set closed; otherwise it only asks MTPushManager to check
     * the connection rather than connecting here.
     */
    public void reconnect() {

        // 被关闭了, 就不要连接了
        if (closed) {
            PushHelper.getLogger().warn("mt reconnection() client was closed");
            return;
        }
        // 尝试连接
        MTPushManager.getInstance().notifyCheckConnect(false);
    }

    /**
     * An existing client is disconnected first, which sets closed and nulls the field. closed then
     * stays true until a later successful connect clears it.
     */
    public void connectTo(final String serverUri, String clientId) throws MqttException {

        if (mqttClient != null) {
            disconnect();
        }

        if (mqttClient == null) {

            MqttClient pahoClient = new MqttClient(serverUri, clientId,null);
            // The 30-second wait bounds blocking calls such as connect and subscribe.
            pahoClient.setTimeToWait(30000L); // 设置超时

            pahoClient.setCallback( new MqttCallback() {

                // Read once when the callback is created; if the application context is still
                // null, no reconnect is tried and no payload is broadcast.
                Context context = PushEnvironment.appContext;

                @Override
                public void connectionLost(Throwable cause) {
                    PushHelper.getLogger().info("PahoClient connectionLost:" +
                            cause.getMessage() + " isClosed=" + closed);

                    // Cleared so doConnect accepts a new attempt.
                    connecting = false;

                    // 如果不是主动关闭, 就重连
                    if (!closed) {

                        try {

                            mqttClient.disconnectForcibly(1L, 1L);

                        } catch (MqttException e){
                            PushHelper.getLogger().info("disconnectForcibly", e);
                        }

                        // 网络可用的时候才重连
                        if (context != null) {
                            if (PushHelper.isNetworkConnected(context)) {
                                reconnect();
                            } else {
                                PushHelper.getLogger().warn("PahoClient network unavailable, don't reconnect");
                            }
                        }
                    }

                    // Message 9, with the URI and the cause, is posted whether or not a reconnect
                    // was requested; disconnect posts the same code with a null cause.
                    Message msg = Message.obtain();
                    msg.what = 9;
                    msg.obj = new Pair<String, Throwable>(serverUri, cause);
                    MTPushManager.getInstance().notifyMessage(msg);

                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {

                    // 收到消息
                    boolean isOnly = true;
                    String content = null; // 接收到的消息包, 普通push的content是 {payload:xxx, mid:xxx}
                    String payload = null; // payload解码后的内容
                    String mid = null;

                    String id = null;
                    boolean sleepCare = false;

                    try {
                        // The MQTT payload is JSON of the form {payload: <base64>, mid: <id>}; the
                        // mid is checked for repeats before anything else is parsed.
                        content = new String(message.getPayload());

                        JSONObject contentJO = new JSONObject(content);
                        mid = contentJO.optString("mid");

                        // optString turns a missing mid into an empty string, and that empty
                        // string is what addIfAbsent receives.
                        isOnly = uniqueChecker.addIfAbsent(mid);

                        // 判断是否收到过, 避免重复推送
                        if (!isOnly) {
                            PushHelper.getLogger().warn("pahoClient isOnly=false, skip, mid=" + mid);
                            return;
                        }

                        // getString throws when payload is missing, leaving payload null, so
                        // nothing is broadcast. If the decoded text is not JSON, payload keeps the
                        // decoded text and is broadcast with no id and sleepCare false.
                        payload = contentJO.getString("payload");
                        // 提前提取id
                        byte[] bytes = Base64.decode(payload, Base64.DEFAULT);
                        payload = new String(bytes);

                        JSONObject payloadJO = new JSONObject(payload);
                        id = payloadJO.optString("id");
                        sleepCare = payloadJO.optBoolean("sleepCare", false);

                        PushHelper.getLogger().info("topic=" + topic + " payload=" + payload);

                    } catch (Exception e) {

                        logger.logError(content, e);

                        PushHelper.getLogger().info("msgArrived", e);
                    }

                    // With sleepCare set, a true result from SleepChecker.saveIfSleeping
                    // suppresses the broadcast; otherwise the payload is broadcast at once. The
                    // message is logged in both cases.
                    if (context != null && !TextUtils.isEmpty(payload)) {
                        boolean hasDeliveredBroadcast;

                        if (sleepCare) {
                            hasDeliveredBroadcast = !SleepChecker.saveIfSleeping(id, payload);
                        } else {
                            hasDeliveredBroadcast = true;
                        }

                        if (hasDeliveredBroadcast) {
                            PushHelper.sendPayloadBroadcast(context, payload, 5, false, true);
                        }

                        logger.logMessage(mid, id);

                    }
                }

                // Only logs the delivered message; an error reading it is logged as well.
                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                    // 发布消息送达完成
                    try {
                        PushHelper.getLogger().info(token.getMessage().toString());
                    } catch (MqttException e) {
                        PushHelper.getLogger().info("deliveryComplete", e);
                    }
                }
            });

            this.mqttClient = pahoClient;
        }
    }

    /**
     * Sets closed first, so a connection-loss callback during teardown skips reconnecting, and
     * cancels any pending reconnect. When a client exists, it is closed and dropped on every path,
     * even if disconnect or close throws. Message 9 is then posted with MTPushManager's current
     * request address and no cause.
     */
    public void disconnect() {

        closed = true;

        MTPushManager.getInstance().clearReconnectAction();

        if (mqttClient == null) {
            return;
        }

        // 已经mqtt建立连接的时候再去断开
        if (mqttClient.isConnected()) {
            try {
                PushHelper.getLogger().info("mqttCleint start to disconnect");
                // Quiesce and disconnect timeouts are both 1 ms.
                mqttClient.disconnectForcibly(1L, 1L);
                PushHelper.getLogger().info("mqttCleint disconnect, end.");
            } catch (MqttException e) {
                PushHelper.getLogger().info("mqttCleint disconnect failed.", e);
            } finally {
                try {
                    mqttClient.close();
                    mqttClient = null;
                    PushHelper.getLogger().info("mqttCleint client close finished");
                } catch (Exception e) {
                    // 关闭失败时忽略
                    mqttClient = null;
                }
            }
        } else {
            try {
                mqttClient.close();
            } catch (Exception e) {
                PushHelper.getLogger().info("mqttCleint close failed.", e);
            }
            mqttClient = null;
        }

        Message msg = Message.obtain();
        msg.what = 9;
        String serverUri = MTPushManager.getInstance().getRequestIPAddress();
        msg.obj = new Pair<String, Throwable>(serverUri, null);
        MTPushManager.getInstance().notifyMessage(msg);
    }

    /**
     * Sends nothing itself; it only logs when a connected client exists.
     */
    public void checkPing (){
        if (mqttClient != null) {
            // MqttClient has no ping call of its own: paho's keep-alive pings the server.
            if (mqttClient.isConnected()) {
                PushHelper.getLogger().info("mt done checkPing...");
            }
        }
    }
}
