/*
 * Sends the push SDK's form-encoded HTTP requests to the push server and reads the JSON replies,
 * where a code of 1 means success and any other value, a missing code or an unreadable body counts
 * as failure. Every request is built with buildFormBody and sent with PushControl's OkHttpClient.
 * Most go to PushConfig's host; the strategy request uses the default host and may store a new
 * host for the others. Token upload, token combine and strategy block the caller with execute(),
 * while acks, alias bind and unbind, wake stats and token clearing use enqueue and act in
 * callbacks. Pending work lives in PushConfig, as flags and lists cleared only after a code 1
 * reply, and parsePushInfo produces the PushInfo that the ack methods later send back.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.gdprsdk.GDPRManager;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PopInfo;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.StrategyBean;
import com.renvozo.pushkit.sdk.info.TokenInfo;
import com.renvozo.pushkit.sdk.info.WakeBean;
import com.renvozo.pushkit.token.Tracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器交互
 */
public class PushServerApi {

    /**
     * 解析一条推送消息为PushInfo
     */
    public static PushInfo parsePushInfo(String pushMsg) {
        // Returns null in three cases: the message's sdk_uri does not use the mtpushsdk scheme,
        // the message is a dry run, or anything throws while parsing, for example invalid JSON or
        // a non-numeric dryrun value. In the last case the catch logs the raw message together
        // with the exception.
        try {
            PushInfo pushInfo = new PushInfo();
            JSONObject jsonObject = new JSONObject(pushMsg);

            pushInfo.payload = pushMsg;

            // optString returns an empty string when sdk_uri is missing. Uri.parse of that string
            // has no scheme, so such a message fails the scheme check below and is dropped.
            Uri sdkUri = Uri.parse(jsonObject.optString("sdk_uri"));
            //先判断是否是自己的scheme，如果不是，则忽略掉消息
            if (!"mtpushsdk".equals(sdkUri.getScheme())) {
                return null;
            }

            pushInfo.taskType = sdkUri.getQueryParameter("task_type");
            pushInfo.id = jsonObject.optString("id");

            //dryrun不走通知栏
            String dryrun = sdkUri.getQueryParameter("dryrun");
            // Integer.parseInt throws for a non-numeric value such as "yes", and the catch turns
            // that into a null result. "0" passes as a normal message. For "1" the receipt is
            // still reported to PushControl with a null PushInfo, so arrival is counted, but no
            // notification data is returned.
            if (!TextUtils.isEmpty(dryrun) && 1 == Integer.parseInt(dryrun)) {
                PushHelper.getLogger().debug("dryrun for testing msg arrival rate");
                PushControl.getInstance().notifyMsgReceived(null);
                return null;
            }

            // The whole sdk_uri string is kept because ackMessageReceived and ackMessageClicked
            // send it back to the server as their sdk_uri field.
            pushInfo.sdk_uri = jsonObject.optString("sdk_uri");

            pushInfo.title = jsonObject.optString("title");
            pushInfo.desc = jsonObject.optString("desc");
            pushInfo.uri = jsonObject.optString("uri");
            pushInfo.url = jsonObject.optString("url");
            pushInfo.sound = jsonObject.optString("sound");
            pushInfo.attachment = jsonObject.optString("attachment");
            pushInfo.bigPicture = jsonObject.optString("big_picture_url");
            pushInfo.extra = jsonObject.optString("extra");
            // optLong gives 0 when expire is absent or is not a number.
            pushInfo.expire = jsonObject.optLong("expire");

            pushInfo.pkg = jsonObject.optString("pkg");
            pushInfo.scheme = jsonObject.optString("scheme");

            //更多弹窗
            PopInfo popInfo = new PopInfo();
            // popInfo is only attached when the message has a pop object, so pushInfo.popInfo
            // keeps whatever PushInfo starts with for messages without one.
            JSONObject popObject = jsonObject.optJSONObject("pop");
            if (popObject != null) {
                popInfo.title = popObject.optString("title");
                popInfo.desc = popObject.optString("desc");

                JSONArray buttonsJson = popObject.optJSONArray("buttons");
                if (buttonsJson != null) {
                    popInfo.buttons = new String[buttonsJson.length()];
                    for (int i = 0; i < buttonsJson.length(); i++) {
                        // Any entry that is not a JSON string, such as a number, makes this cast
                        // throw. The whole message then parses to null, not just the button.
                        popInfo.buttons[i] = (String) buttonsJson.opt(i);
                    }
                }

                pushInfo.popInfo = popInfo;
            }

            return pushInfo;
        } catch (Exception e) {
            PushHelper.getLogger().debug("parsePushInfo [" + pushMsg + "]", e);
            return null;
        }
    }

    /**
     * Process-wide cache filled by resolveVersion. It is not keyed by brand, so after the first
     * non-empty result, every later call returns that value whatever brand is passed.
     */
    private static String cachedVersion;

    /**
     * 获取系统版本并缓存，brand为空时返回unknown且不缓存
     */
    public static String resolveVersion(final Context context, String brand) {
        // An empty cached value counts as not cached. A property that reads as empty is therefore
        // read again on every call instead of being reused.
        if (!TextUtils.isEmpty(cachedVersion)) {
            return cachedVersion;
        }

        String version;

        // A brand equal to this fixed string, ignoring case, reads a system property with an empty
        // default. Any other non-empty brand uses the app's version name from PushHelper.
        if ("6184557077625634817".equalsIgnoreCase(brand)) {
            version = SystemProperties.get("ro.build.version.meios", "");
        } else if (!TextUtils.isEmpty(brand)) {
            version = PushHelper.getVersionName(context);
        } else {
            // A null or empty brand returns "unknown" without writing the cache, so a later call
            // that passes a brand still resolves and caches a real value.
            return "unknown";
        }

        cachedVersion = version;

        return cachedVersion;
    }

    /**
     * 生成form表单类型的RequestBody
     * @param params
     * @return
     */
    public static okhttp3.RequestBody buildFormBody(Map<String, String> params) {
        // Entries with a null key or a null value are skipped, so callers may put values that
        // could be null, such as a missing token, straight into the map. For example,
        // {"a":"1","b":null} encodes only a=1. Fields follow the map's iteration order, and every
        // caller here passes a HashMap, so field order in the body is not fixed.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }

            String key = entry.getKey();
            String value = entry.getValue();

            if (key == null || value == null) {
                continue;
            }

            builder.add(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * 对别名进行unbind解绑
     */
    public static void unbindAliases() {
        final Context context = MeituPush.getContext();

        //获取待解绑的uid之类
        final String imei = PushConfig.getInstance().getUnboundImei();
        final String gid = PushConfig.getInstance().getUnboundGid();
        final long uidLong = PushConfig.getInstance().getUnboundUidLong();
        // The aliases JSON is built from the ids stored for unbinding. An empty result means there
        // is nothing to unbind, and no request is made.
        final String alises = PushHelper.buildAliasJson(uidLong, imei, gid);
        if (TextUtils.isEmpty(alises)) {
            return;
        }

        //获取当前的token以及push channel，用来记录下是哪个token和哪个渠道进行的解绑
        final TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        //组装参数
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("aliases", alises);
        final String deviceToken = tokenInfo.deviceToken;
        // The token and channel id are captured in finals so the callback broadcasts the pair used
        // for this request, even if the current token changes while the call is in flight.
        final int channelId = tokenInfo.pushChannel.getPushChannelId();
        paramsMap.put("channel", String.valueOf(channelId));
        paramsMap.put("device_token", deviceToken);

        String url = PushConfig.getInstance().getHost() + "alias/unbind.json";
        PushHelper.getLogger().debug("start to unbind aliases " + paramsMap.toString());

        okhttp3.RequestBody body = buildFormBody(paramsMap);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();
        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("unbindAlias error. ", e);
                PushHelper.sendUnbindResultBroadcast(context, false, deviceToken, channelId, uidLong, imei, gid, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                String errMsg = null;
                // code starts at 0, so an unreadable body or a reply without code counts as
                // failure. errMsg holds the exception text only when reading or parsing the reply
                // threw.
                int code = 0;
                try {
                    String strResp = response.body().string();
                    JSONObject jsonObject = new JSONObject(strResp);
                    PushHelper.getLogger().debug("unbindAlias response = " + strResp);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("unbindAlias", e);
                    errMsg = e.getMessage();
                }

                if (code == 1) {
                    // The stored unbound ids are cleared only on code 1. Failures and other codes
                    // leave them in PushConfig, so the next unbindAliases call sends them again.
                    PushConfig.getInstance().clearUnboundIds();
                }

                PushHelper.sendUnbindResultBroadcast(context, code == 1, deviceToken, channelId, uidLong, imei, gid, errMsg);
            }
        });
    }

    /**
     * 反馈卸载
     * @param hasTriedList
     * @param hasAppList
     */
    public static void requestUninstall(final Context context, final List<String> hasTriedList, List<String> hasAppList) {
        // hasAppList is the only data sent. hasTriedList goes to the dispatcher's
        // onUninstallReported, and only after a code 1 reply. There is no retry here: failures and
        // other codes are only logged.
        if (hasAppList == null || hasAppList.size() == 0) {
            PushHelper.getLogger().warn("reqUnisntall return. size=0");
            return;
        }

        if (!PushHelper.isNetworkConnected(context)) {
            PushHelper.getLogger().warn("reqUninstall return. no net.");
            return;
        }

        // The app ids travel as one form field holding a JSON array string, for example ["a","b"].
        String strList = new Gson().toJson(hasAppList);
        Map<String, String> params = new HashMap<>();
        params.put("app_ids", strList);

        //初始化参数
        String defUrl = PushConfig.getInstance().getHost();
        String url = defUrl + "stats/uninstall.json";

        PushHelper.getLogger().debug("start to reqUninstall: " + params.toString());

        okhttp3.RequestBody body = buildFormBody(params);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("reqUninstall failure", e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                int code = 0;
                try {
                    String strResp = response.body().string();
                    PushHelper.getLogger().debug("respUninstall=" + strResp);

                    JSONObject jsonObject = new JSONObject(strResp);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("reqUninstall exception", e);
                }

                if (code == 1) {
                    // hasTriedList is read when the callback runs, so it should not be changed by
                    // the caller while the request is in flight.
                    PushControl.getInstance().getDispatcher().onUninstallReported(hasTriedList);
                }
            }
        });
    }

    /**
     * pushInfo.sdk_uri为从推送消息内弹起app时包含的uri，包含一些任务信息
     * 作为各类反馈参数传入服务器
     *
     * @param pushInfo
     */
    public static void ackMessageReceived(@NonNull PushInfo pushInfo) {
        // Sends a receipt ack to <host><appId>/push/message/ack.json and only logs the reply. It
        // is skipped for task id "0" and when there is no current token. Unlike ackMessageClicked,
        // an empty task id is still sent.
        final Context context = MeituPush.getContext();

        String taskId = pushInfo.id;
        String taskType = pushInfo.taskType;
        String sdkUri = pushInfo.sdk_uri;

        if ("0".equals(taskId)) {
            return;
        }

        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("task_id", taskId);
        // task_type is null when the sdk_uri had no task_type parameter, and buildFormBody then
        // leaves the field out.
        paramsMap.put("task_type", taskType);
        if (!TextUtils.isEmpty(sdkUri)) {
            paramsMap.put("sdk_uri", sdkUri);
        }

        paramsMap.put("uid", Long.toString(PushConfig.getInstance().getUidLong()));
        paramsMap.put("device_token", tokenInfo.deviceToken);
        paramsMap.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        // The last bind time is the one stored by a successful uploadToken or combineToken. A
        // value of 0 means none has been stored, and last_bind is omitted.
        long lastBind = PushConfig.getInstance().getBindTokenLastTime();
        if (lastBind != 0) {
            paramsMap.put("last_bind", Long.toString(lastBind));
        }

        String appId = PushHelper.getAppId(context);
        // The appId is part of the path, so acks are addressed per app, while alias and token
        // endpoints hang directly off the host.
        String url = PushConfig.getInstance().getHost() + appId + "/push/message/ack.json";

        okhttp3.RequestBody body = buildFormBody(paramsMap);

        PushHelper.getLogger().debug("reqMsgReceivedAck " + paramsMap.toString());

        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("requestMsgReceivedAck failure.", e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // string() reads and closes the body. An IOException here is passed back to OkHttp
                // through the declared throws.
                String strResp = response.body().string();
                PushHelper.getLogger().debug("requestMsgReceivedAck response = " + strResp);
            }
        });
    }

    /**
     * 用户点击通知栏之后进行反馈
     * @param pushInfo
     * @param pushChannel
     */
    public static void ackMessageClicked(PushInfo pushInfo,
                                         PushChannel pushChannel) {
        // Sends a click ack to <host><appId>/push/message/clicked.json for the channel the click
        // came from. The token is the one PushConfig saved for that channel id, not the current
        // token, so a click from another channel reports that channel's token.
        final Context context = MeituPush.getContext();
        final int channelId = pushChannel.getPushChannelId();
        String taskId = pushInfo.id;
        String taskType = pushInfo.taskType;
        String sdkUri = pushInfo.sdk_uri;

        // A null, empty or "0" task id has nothing to acknowledge.
        if (TextUtils.isEmpty(taskId) || "0".equals(taskId)) {
            return;
        }

        String token = null;
        // If no token was saved for this channel, device_token is left out, but the ack is still
        // sent with the channel id.
        TokenInfo tokenInfo = PushConfig.getInstance().loadTokenInfo(channelId);
        if (tokenInfo != null) {
            token = tokenInfo.deviceToken;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("task_id", taskId);
        paramsMap.put("task_type", taskType);
        if (!TextUtils.isEmpty(sdkUri)) {
            paramsMap.put("sdk_uri", sdkUri);
        }
        paramsMap.put("uid", Long.toString(PushConfig.getInstance().getUidLong()));
        if (!TextUtils.isEmpty(token)) {
            paramsMap.put("device_token", token);
        }
        paramsMap.put("channel", String.valueOf(channelId));
        paramsMap.put("imei", PushConfig.getInstance().getImei());

        String appId = PushHelper.getAppId(context);
        String url = PushConfig.getInstance().getHost() + appId + "/push/message/clicked.json";

        okhttp3.RequestBody body = buildFormBody(paramsMap);

        PushHelper.getLogger().debug("reqMsgClickedAck " + paramsMap.toString());

        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("requestMsgClicked error.", e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String strResp = response.body().string();
                PushHelper.getLogger().debug("requestMsgClicked response = " + strResp);
            }
        });
    }

    /**
     * Records a token change through the Tracker after a successful upload or combine. With one
     * token (tokenInfoMeituPush null), it records channel name, old token and new token when
     * TokenInfo.isDiff reports a change. With two tokens, it records both triples in one call when
     * either one changed. A missing old token is reported as an empty string.
     */
    private static void reportTokenChange(TokenInfo tokenInfo, TokenInfo oldSingle,
                             TokenInfo tokenInfoMeituPush, TokenInfo oldComb) {
        if (tokenInfo == null) {
            return;
        }

        Tracker tracker = PushControl.getInstance().getPushkitListener();

        // oldSingle and oldComb are the values loaded before the callers' saveTokenInfo calls, so
        // they reflect what was stored before this request.
        boolean isSingleDiff = TokenInfo.isDiff(oldSingle, tokenInfo);
        if (tokenInfoMeituPush != null) { //双token
            boolean isCombineDiff = TokenInfo.isDiff(oldComb, tokenInfoMeituPush);
            if (isSingleDiff || isCombineDiff) {    //只要有一个token发生变更
                tracker.recordDetails(tokenInfo.pushChannel.name(),
                        oldSingle == null ? "" : oldSingle.deviceToken,
                        tokenInfo.deviceToken,
                        tokenInfoMeituPush.pushChannel.name(),
                        oldComb == null ? "" : oldComb.deviceToken,
                        tokenInfoMeituPush.deviceToken);
            }
        } else {
            //单token给应用侧
            if (isSingleDiff) {
                tracker.recordTriple(tokenInfo.pushChannel.name(),
                        oldSingle == null ? "" : oldSingle.deviceToken,
                        tokenInfo.deviceToken);
            }
        }
    }

    /**
     * 其实真正删除操作是在收到server端返回的正确结果之后
     * @param listTokensToDel
     */
    public static void clearDeviceTokens(final List<String> listTokensToDel) {
        // The server is asked to clear the listed tokens through token/clear.json, and the device
        // is identified by its current token. Local copies are deleted only after a code 1 reply,
        // so after a failure they stay for a later call. A null or empty list, a missing app
        // context or a missing current token returns without a request.
        if (listTokensToDel == null || listTokensToDel.size() == 0) {
            return;
        }

        if (PushEnvironment.appContext == null) {
            return;
        }

        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        // The tokens to clear are sent as one JSON array string in clear_device_tokens.
        String tokens = new Gson().toJson(listTokensToDel);
        final Context context = PushEnvironment.appContext;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        paramsMap.put("device_token", tokenInfo.deviceToken);
        paramsMap.put("clear_device_tokens", tokens);


        String defUrl = PushConfig.getInstance().getHost();
        String url = defUrl + "token/clear.json";

        okhttp3.RequestBody body = buildFormBody(paramsMap);

        PushHelper.getLogger().debug("reqTokenClear " + paramsMap.toString());

        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("reqTokenClear failure", e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    String strResp = response.body().string();
                    PushHelper.getLogger().debug("reqTokenClear response=" + strResp);

                    JSONObject jsonObject = new JSONObject(strResp);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        //清理成功，则把本地的token清掉
                        PushHelper.getLogger().debug("reqTokenClear done");
                        // PushEnvironment.appContext is read again when the callback runs, not the
                        // context captured above.
                        PushUtils.deleteTokensFromSdCard(PushEnvironment.appContext, listTokensToDel);
                    }

                } catch (Exception e) {
                    PushHelper.getLogger().debug("reqTokenClear failure2", e);
                }
            }
        });
    }

    /**
     * 唤醒进行反馈
     * @param listTried
     * @param listSuccess
     */
    public static void uploadWakeStats(List<String> listTried, List<String> listSuccess) {
        // Reports which packages this app tried to wake, and which of them succeeded, to
        // stats/waking.json. Each list is merged with the lists left over from earlier reports
        // that were never sent or did not succeed. Without a current token, nothing is merged or
        // stored.
        final Context context = MeituPush.getContext();
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        //合并该次应该跳动的包名
        List<String> historyTriedToWake = PushConfig.getInstance().getToWakeList();
        List<String> historySuccessToWake = PushConfig.getInstance().getToWakeSuccessList();

        if (historyTriedToWake != null && historyTriedToWake.size() > 0) {
            // addAll changes the caller's list in place, so listTried and listSuccess must be
            // non-null and mutable. new HashSet below also needs them non-null.
            listTried.addAll(historyTriedToWake);
        }
        // Duplicates are removed through a HashSet, which loses order. For example, tried [a] plus
        // stored [a, b] is sent as two entries, a and b, in any order.
        final List<String> listTriedUniq = new LinkedList<>(new HashSet(listTried));

        if (historySuccessToWake != null && historySuccessToWake.size() > 0) {
            listSuccess.addAll(historySuccessToWake);
        }
        final List<String> listSuccessUniq = new LinkedList<>(new HashSet(listSuccess));

        // The check runs after merging, so a call with an empty new list still reports the stored
        // history, and returns only when both are empty.
        if (listTriedUniq.size() == 0) {
            PushHelper.getLogger().debug("doWakeCount return.listTried is empty");
            return;
        }

        final String strListTriedUniq =  new Gson().toJson(listTriedUniq, new TypeToken<List<String>>() {}.getType());
        final String strListSuccessUniq = new Gson().toJson(listSuccessUniq, new TypeToken<List<String>>() {}.getType());


        boolean hasNet =  PushHelper.isNetworkConnected(context);
        if (!hasNet) {
            PushHelper.getLogger().warn("doWakeCount return. no net.");
            // With no network, the merged lists are stored as the pending lists, so the next call
            // merges them in again.
            PushConfig.getInstance().setToWakeList(strListTriedUniq);
            PushConfig.getInstance().setToWakeSuccessList(strListSuccessUniq);
            return;
        }

        //初始化参数
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pkgs_tried", strListTriedUniq);
        paramsMap.put("pkgs_success", strListSuccessUniq);
        String alisesJson = PushHelper.buildAliasJson(PushConfig.getInstance().getUidLong(),
                PushConfig.getInstance().getImei(), PushConfig.getInstance().getGid());
        if (!TextUtils.isEmpty(alisesJson)) {
            paramsMap.put("aliases", alisesJson);
        }
        paramsMap.put("device_token", tokenInfo.deviceToken);
        paramsMap.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        String defUrl = PushConfig.getInstance().getHost();
        String url = defUrl + "stats/waking.json";

        PushHelper.getLogger().debug("start to upload wake: " + paramsMap.toString());

        okhttp3.RequestBody body = buildFormBody(paramsMap);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("upload wake1", e);

                // On a transport failure the merged lists are stored again, so no package is lost
                // before the next attempt.
                PushConfig.getInstance().setToWakeList(strListTriedUniq);
                PushConfig.getInstance().setToWakeSuccessList(strListSuccessUniq);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                int code = 0;
                try {
                    String strResp = response.body().string();
                    PushHelper.getLogger().debug("wake response=" + strResp);

                    JSONObject jsonObject = new JSONObject(strResp);
                    // Unlike optInt elsewhere, getInt throws when code is missing. The catch
                    // leaves code at 0, so the lists are kept.
                    code = jsonObject.getInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("upload wake2", e);
                }

                String doneWakeList = strListTriedUniq;
                String doneWakeSuccessList = strListSuccessUniq;
                if (code == 1) {
                    //成功则清空待上报列表
                    doneWakeList = "";
                    doneWakeSuccessList = "";
                }

                // Both lists are written on every reply: emptied after code 1, otherwise set to
                // the merged JSON so the next report includes them.
                PushConfig.getInstance().setToWakeList(doneWakeList);
                PushConfig.getInstance().setToWakeSuccessList(doneWakeSuccessList);
            }
        });
    }

    /**
     * 上传token
     * @param tokenInfo
     * @return
     */
    public static boolean uploadToken(final TokenInfo tokenInfo) {
        // Uploads one channel's token to token/upload.json and blocks until the server replies.
        // The request also sends aliases, notification state, the reupload flag and the last bind
        // time. On code 1 it stores the token, records the bind time, clears the pending and
        // reupload state, and reports the change. Any other code, and any Throwable, sets the
        // reupload flag instead. The return value is true only for code 1.
        boolean success = false;
        final Context context = MeituPush.getContext();

        Map<String, String> paramsMap = new HashMap<>();
        final String deviceToken = tokenInfo.deviceToken;
        final int channelId = tokenInfo.pushChannel.getPushChannelId();
        final long uidLong = PushConfig.getInstance().getUidLong();
        final String imei = PushConfig.getInstance().getImei();
        final String gid = PushConfig.getInstance().getGid();

        //参数
        int notifyState = PushUtils.getNotifyState(context);
        // changed is 1 when an earlier upload or combine failed and set the reupload flag, which
        // tells the server this is a resend.
        int changed = PushConfig.getInstance().isReuploadFlag() ? 1 : 0;
        long lastBind = PushConfig.getInstance().getBindTokenLastTime();

        paramsMap.put("device_token", tokenInfo.deviceToken);
        paramsMap.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        //组装多别名参数
        paramsMap.put("silent", String.valueOf(notifyState));
        paramsMap.put("changed", Integer.toString(changed));
        // The bind time from the last success is sent as last_request_time, and 0 when none is
        // stored.
        paramsMap.put("last_request_time", Long.toString(lastBind));
        String alisesJson = PushHelper.buildAliasJson(uidLong, imei, gid);
        if (!TextUtils.isEmpty(alisesJson)) {
            paramsMap.put("aliases", alisesJson);
        }

        String defUrl = PushConfig.getInstance().getHost();
        String url = defUrl + "token/upload.json";

        PushHelper.getLogger().debug("start to uploadToken: " + paramsMap.toString());

        okhttp3.RequestBody body = buildFormBody(paramsMap);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        String strBackupCountry = null;
        String strCountry = null;
        try {
            okhttp3.Response response = client.newCall(request).execute();
            // PushControl is told the token request finished on the normal path here and in the
            // catch, so it is notified even when the request throws.
            PushControl.getInstance().onTokenRequestDone();

            //{"code":1}
            String strResponse = null;
            if (response.body() != null) {
                strResponse = response.body().string();
                PushHelper.getLogger().debug("upload response = " + strResponse);
            }

            int code = 0;
            // An empty or missing body leaves code at 0, so it counts as failure and sets the
            // reupload flag.
            if (!TextUtils.isEmpty(strResponse)) {
                JSONObject jsonObject = new JSONObject(strResponse);
                code = jsonObject.optInt("code");
            }
            if (code == 1) {
                // The previous token for this channel is loaded before saveTokenInfo replaces it,
                // so reportTokenChange receives the value stored before this upload.
                TokenInfo tokenInfoOld = PushConfig.getInstance().loadTokenInfo(tokenInfo.pushChannel.getPushChannelId());
                PushHelper.getLogger().debug("bind token success ");

                long bindTokenSucessTime = System.currentTimeMillis();
                PushConfig.getInstance().saveTokenInfo(tokenInfo);
                PushConfig.getInstance().clearPendingTokenInfo();

                PushConfig.getInstance().setBindTokenLastTime(bindTokenSucessTime);
                PushConfig.getInstance().setReuploadFlag(false);
                // The rebind-alias flag is cleared only when aliases were actually sent with the
                // token. Otherwise a pending alias bind still runs later through bindAliases.
                if (!TextUtils.isEmpty(alisesJson)) {
                    //复位至绑定uid等alias
                    PushConfig.getInstance().setReBindAliasFlag(false);
                }

                // Language and country are read from the response only on success. On failure they
                // stay null in the broadcast.
                strBackupCountry = CommonParamsInterceptor.getLangParam(response);
                strCountry = CommonParamsInterceptor.getCountryParam(response);
                success = true;

                PushControl.getInstance().scheduleTokenSave(tokenInfo);

                reportTokenChange(tokenInfo, tokenInfoOld, null, null);
            } else {
                PushHelper.getLogger().debug("bind token failed ");
                success = false;
                PushConfig.getInstance().setReuploadFlag(true);
            }

            // The token result is broadcast for success and failure alike. The alias result
            // broadcast below follows only when code is 1 and aliases were sent.
            PushHelper.sendTokenResultBroadcast(context, code == 1,
                    tokenInfo.deviceToken, tokenInfo.pushChannel.getPushChannelId(),
                    strBackupCountry, strCountry, null);

            if (code == 1 && !TextUtils.isEmpty(alisesJson)) {
                PushHelper.sendResultBroadcast(context, true, deviceToken, channelId, uidLong, imei, gid, null);
            }
            return success;
        } catch (Throwable e) {
            PushHelper.getLogger().debug("uploadToken errors ", e);
            PushControl.getInstance().onTokenRequestDone();
            PushConfig.getInstance().setReuploadFlag(true);
            // Exceptions from the network call, the body read or the JSON parse all end here. The
            // broadcast carries the exception message, and the method returns false.
            PushHelper.sendTokenResultBroadcast(context, false,
                    tokenInfo.deviceToken, tokenInfo.pushChannel.getPushChannelId(),
                    strBackupCountry, strCountry, e.getMessage());
        }

        return success;
    }

    /**
     * 把token进行合并上报
     * @param tokenInfoPushkit
     * @param tokenInfoOtherChannel
     * @return
     */
    public static boolean combineToken(final TokenInfo tokenInfoPushkit, final TokenInfo tokenInfoOtherChannel) {
        // Works like uploadToken, but registers two tokens at once through token/combine.json: the
        // first as device_token and channel, the second as manu_token and manu_channel. On code 1
        // both are saved and reported together, and the result is broadcast through
        // sendManuTokenBroadcast with both pairs. The method blocks until the server replies.
        boolean success = false;

        final Context context = MeituPush.getContext();

        Map<String, String> paramsMap = new HashMap<>();
        final String deviceToken = tokenInfoPushkit.deviceToken;
        final int channelId = tokenInfoPushkit.pushChannel.getPushChannelId();
        final long uidLong = PushConfig.getInstance().getUidLong();
        final String imei = PushConfig.getInstance().getImei();
        final String gid = PushConfig.getInstance().getGid();

        //参数
        int notifyState = PushUtils.getNotifyState(context);
        int changed = PushConfig.getInstance().isReuploadFlag() ? 1 : 0;
        long lastBind = PushConfig.getInstance().getBindTokenLastTime();

        paramsMap.put("device_token", tokenInfoPushkit.deviceToken);
        paramsMap.put("channel", String.valueOf(tokenInfoPushkit.pushChannel.getPushChannelId()));
        paramsMap.put("manu_token", tokenInfoOtherChannel.deviceToken);
        // Both channel fields are filled from each TokenInfo's pushChannel, so neither token
        // passed in may be null.
        paramsMap.put("manu_channel", String.valueOf(tokenInfoOtherChannel.pushChannel.getPushChannelId()));

        //组装多别名参数
        paramsMap.put("silent", String.valueOf(notifyState));
        paramsMap.put("changed", Integer.toString(changed));
        paramsMap.put("last_request_time", Long.toString(lastBind));
        String alisesJson = PushHelper.buildAliasJson(uidLong, imei, gid);
        if (!TextUtils.isEmpty(alisesJson)) {
            paramsMap.put("aliases", alisesJson);
        }

        String defUrl = PushConfig.getInstance().getHost();
        String url = defUrl + "token/combine.json";

        PushHelper.getLogger().debug("start to combineToken: " + paramsMap.toString());

        okhttp3.RequestBody body = buildFormBody(paramsMap);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        String strBackupCountry = null;
        String strCountry = null;
        try {
            okhttp3.Response response = client.newCall(request).execute();
            PushControl.getInstance().onTokenRequestDone();

            //{"code":1}
            String strResponse = null;
            if (response.body() != null) {
                strResponse = response.body().string();
                PushHelper.getLogger().debug("combine response = " + strResponse);
            }

            int code = 0;
            if (!TextUtils.isEmpty(strResponse)) {
                JSONObject jsonObject = new JSONObject(strResponse);
                code = jsonObject.optInt("code");
            }
            if (code == 1) {
                // Both old tokens are loaded before the two saves below overwrite them, so
                // reportTokenChange compares the new tokens with the previously stored ones.
                TokenInfo oldSingle = PushConfig.getInstance().loadTokenInfo(tokenInfoPushkit.pushChannel.getPushChannelId());
                TokenInfo oldComb = PushConfig.getInstance().loadTokenInfo(tokenInfoOtherChannel.pushChannel.getPushChannelId());
                PushHelper.getLogger().debug("combine token success ");

                long bindTokenSucessTime = System.currentTimeMillis();
                PushConfig.getInstance().saveTokenInfo(tokenInfoPushkit);
                PushConfig.getInstance().saveTokenInfo(tokenInfoOtherChannel);
                PushConfig.getInstance().clearPendingTokenInfo();

                PushConfig.getInstance().setBindTokenLastTime(bindTokenSucessTime);
                PushConfig.getInstance().setReuploadFlag(false);
                if (!TextUtils.isEmpty(alisesJson)) {
                    //复位至绑定uid等alias
                    PushConfig.getInstance().setReBindAliasFlag(false);
                }

                strBackupCountry = CommonParamsInterceptor.getLangParam(response);
                strCountry = CommonParamsInterceptor.getCountryParam(response);
                success = true;

                // Only the first token is handed to scheduleTokenSave; the second is stored only
                // through saveTokenInfo above.
                PushControl.getInstance().scheduleTokenSave(tokenInfoPushkit);

                reportTokenChange(tokenInfoPushkit, oldSingle, tokenInfoOtherChannel, oldComb);
            } else {
                PushHelper.getLogger().debug("bind token failed ");
                success = false;
                PushConfig.getInstance().setReuploadFlag(true);
            }

            PushHelper.sendManuTokenBroadcast(context, code == 1,
                    tokenInfoPushkit.deviceToken, tokenInfoPushkit.pushChannel.getPushChannelId(),
                    tokenInfoOtherChannel.deviceToken, tokenInfoOtherChannel.pushChannel.getPushChannelId(),
                    strBackupCountry, strCountry, null);

            if (code == 1 && !TextUtils.isEmpty(alisesJson)) {
                // The alias result broadcast carries only the first token and channel, captured
                // before the request.
                PushHelper.sendResultBroadcast(context, true, deviceToken, channelId, uidLong, imei, gid, null);
            }
            return success;
        } catch (Throwable e) {
            // Any failure sets the reupload flag, so the next upload or combine sends changed=1.
            PushHelper.getLogger().debug("combindToken errors ", e);
            PushControl.getInstance().onTokenRequestDone();
            PushConfig.getInstance().setReuploadFlag(true);
            PushHelper.sendManuTokenBroadcast(context, false,
                    tokenInfoPushkit.deviceToken, tokenInfoPushkit.pushChannel.getPushChannelId(),
                    tokenInfoOtherChannel.deviceToken, tokenInfoOtherChannel.pushChannel.getPushChannelId(),
                    strBackupCountry, strCountry, e.getMessage());
        }

        return success;
    }


    /**
     * 上传别名绑定
     */
    public static void bindAliases() {
        // Binds the current aliases to the device's token through alias/bind.json, but only while
        // PushConfig's rebind-alias flag is set. The flag is cleared only on a code 1 reply and
        // set again on failure or any other code, so a failed bind is retried on a later call. The
        // callback broadcasts the result with the token and channel that were sent.
        final Context context = MeituPush.getContext();

        boolean needRebind = PushConfig.getInstance().isReBindAlias();
        PushHelper.getLogger().debug("checkNeedBindAlias--> isRebind=" + needRebind);

        if (!needRebind) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();

        // -1 returns without a request. 1 sends the MT_PUSH token plus the combine token as
        // manu_token and manu_channel. 0 sends the single token. Any other value sends only
        // aliases and silent.
        int combineType = MeituPush.isCombine();
        if (combineType == -1) {
            return;
        }

        TokenInfo tokenInfo = null;

        String deviceToken = null;
        int channelId = 0;

        if (combineType == 1){

            TokenInfo tokenInfoMeituPush = PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);

            TokenInfo tokenInfoManu = PushConfig.getInstance().getCombineTokenInfo();
            if (tokenInfoManu != null) {
                paramsMap.put("manu_token", tokenInfoManu.deviceToken);
                paramsMap.put("manu_channel", Integer.toString(tokenInfoManu.pushChannel.getPushChannelId()));
            } else {
                PushHelper.getLogger().debug("combine bindAlias. tokenInfoManu is null.");
            }

            // A missing token is only logged. The request still goes out without device_token and
            // channel, and the broadcast then reports a null token and channel 0.
            if (tokenInfoMeituPush != null) {
                deviceToken = tokenInfoMeituPush.deviceToken;
                paramsMap.put("device_token", deviceToken);

                channelId = tokenInfoMeituPush.pushChannel.getPushChannelId();
                paramsMap.put("channel", Integer.toString(channelId));
            } else {
                PushHelper.getLogger().debug("combine bindAlias. tokenInfo is null.");
            }
        } else if (combineType == 0){
            tokenInfo = PushConfig.getInstance().getSingleTokenInfo();
            if (tokenInfo != null) {
                deviceToken = tokenInfo.deviceToken;
                paramsMap.put("device_token", deviceToken);

                channelId = tokenInfo.pushChannel.getPushChannelId();
                paramsMap.put("channel", Integer.toString(channelId));
            } else {
                PushHelper.getLogger().debug("single. tokenInfo is null.");
            }
        }

        //各种ID
        final String imei = PushConfig.getInstance().getImei();
        final long uidLong = PushConfig.getInstance().getUidLong();
        final String gid = PushConfig.getInstance().getGid();
        int silent = PushUtils.getNotifyState(context);
        //组装参数，多别名
        String alisesJson = PushHelper.buildAliasJson(uidLong, imei, gid);
        if (!TextUtils.isEmpty(alisesJson)) {
            paramsMap.put("aliases", alisesJson);
        }
        paramsMap.put("silent", String.valueOf(silent));


        //准备请求服务器
        String defUrl = PushConfig.getInstance().getHost();
        String url = defUrl + "alias/bind.json";
        PushHelper.getLogger().debug("start to bindAliases channel=" + paramsMap.toString());


        okhttp3.RequestBody body = buildFormBody(paramsMap);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        // Copies in finals so the callback can read the token and channel chosen above, including
        // null and 0 when none was found.
        final String boundToken = deviceToken;
        final int boundChannel = channelId;
        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("bind aliases errors ", e);
                //失败则只能下次重新做
                PushConfig.getInstance().setReBindAliasFlag(true);
                PushHelper.sendResultBroadcast(context, false, boundToken, boundChannel, uidLong, imei, gid, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                String errMsg = null;
                int code = 0;
                try {
                    String strResp = response.body().string();
                    PushHelper.getLogger().debug("bind aliases response = " + strResp);

                    JSONObject jsonObject = new JSONObject(strResp);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("bind aliases Exception", e);
                    errMsg = e.getMessage();
                }

                if (code == 1) {
                    PushHelper.getLogger().debug("bind uid success ");
                    //成功，复位绑定tag成功
                    PushConfig.getInstance().setReBindAliasFlag(false);
                } else {
                    PushHelper.getLogger().debug("bind aliases failed ");
                    //失败；则只能下次重新做
                    PushConfig.getInstance().setReBindAliasFlag(true);
                }

                PushHelper.sendResultBroadcast(context, code == 1, boundToken, boundChannel, uidLong, imei, gid, errMsg);
            }
        });
    }


    /**
     * 被唤醒进行反馈
     * @param whoWake
     */
    public static void uploadBeenWakeStats(String whoWake) {
        // Reports the packages that woke this app to stats/waked.json, merged with any list stored
        // from earlier reports. On code 1 the stored list is cleared and, when this app's own
        // package is in the list, the self-wake time is recorded. On failure or any other code,
        // the merged list is stored for the next call.
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        final Context context = MeituPush.getContext();

        //合并该次应该跳动的包名
        List<String> historyWake = PushConfig.getInstance().getBeenWakeList();
        // add changes the list returned by getBeenWakeList in place, so that list must be mutable.
        // whoWake is added as given, even when it is null.
        historyWake.add(whoWake);
        // The HashSet drops duplicates, so a package that woke this app several times is reported
        // once. For example, stored [a, b] plus a gives two entries.
        final List<String> listSuccessUniq = new LinkedList<>(new HashSet(historyWake));

        if (listSuccessUniq.size() == 0) {
            PushHelper.getLogger().debug("doBeenWakeCount return. list is empty");
            return;
        }

        final String strListSuccessUniq = new Gson().toJson(listSuccessUniq, new TypeToken<List<String>>() {}.getType());

        //初始化参数
        Map<String, String> paramsMap = new HashMap<>();
        if (listSuccessUniq.size() > 0) {
            paramsMap.put("pkgs_success", strListSuccessUniq);
        }
        String alisesJson = PushHelper.buildAliasJson(PushConfig.getInstance().getUidLong(),
                PushConfig.getInstance().getImei(), PushConfig.getInstance().getGid());
        if (!TextUtils.isEmpty(alisesJson)) {
            paramsMap.put("aliases", alisesJson);
        }
        paramsMap.put("device_token", tokenInfo.deviceToken);
        paramsMap.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        String defUrl = PushConfig.getInstance().getHost();
        String url = defUrl + "stats/waked.json";

        PushHelper.getLogger().debug("start to upload beenWake: " + paramsMap.toString());

        okhttp3.RequestBody body = buildFormBody(paramsMap);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();

        PushControl.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                PushHelper.getLogger().debug("upload beenWake1", e);
                // Storing the merged list after a transport failure keeps every reported waker for
                // the next call.
                PushConfig.getInstance().setBeenWakeList(strListSuccessUniq);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                String strResp = null;
                int code = 0;
                try {
                    strResp = response.body().string();
                    PushHelper.getLogger().debug("beenWake response=" + strResp);

                    JSONObject jsonObject = new JSONObject(strResp);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("upload beenWake2", e);
                }

                String list = strListSuccessUniq;

                if (code == 1) {
                    //成功，如果是自己的包名跳动，则需记录下放在本地的时间，不能重复请求
                    list = "";
                    // PushEnvironment.appContext is used here, so it must be set by the time the
                    // response arrives.
                    String packageName = PushEnvironment.appContext.getPackageName();
                    // The self wake time is recorded only on success, and only when the own
                    // package name is an entry of the uploaded list.
                    if (listSuccessUniq.contains(packageName)) {
                        PushConfig.getInstance().setSelfWakeTime(System.currentTimeMillis());
                    }
                }
                PushConfig.getInstance().setBeenWakeList(list);
            }
        });
    }


    /**
     * 发起策略请求
     *
     * 返回值为策略请求成功与否
     */
    public static boolean requestStrategy() {
        // Asks the default host for the channel strategy at
        // <defaultHost><appId>/push/strategy/channel.json and blocks until the reply arrives. The
        // request describes the device and its channels. On code 1 the reply sets the host, the
        // active channels, the package map and the wake tasks. Returns true only for code 1; other
        // codes and any exception return false and apply nothing.
        final Context context = MeituPush.getContext();
        TokenInfo tokenInfo = MeituPush.getTokenInfo();

        Map<String, String> paramsMap = new HashMap<>();
        if (tokenInfo == null) {
            // With no current token, the token stored under key_token_info is sent instead. If
            // neither exists, device_token and channel are omitted, and the request still goes
            // out.
            tokenInfo = PushConfig.getInstance().getTokenInfoByKey("key_token_info");
        }

        if (tokenInfo != null) {
            paramsMap.put("device_token", tokenInfo.deviceToken);
            paramsMap.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        }

        // The three version numbers are read in every case, but each is sent only when its channel
        // is in the channel list and the number is above 0.
        int emuiVer = PushUtils.getEmuiApiLevel(context);
        int hwVersion = PushUtils.getHwIdVersionCode(context);
        int xmsfVer = PushUtils.getXiaomiPushVersionCode(context);


        String channelArray = PushConfig.getInstance().getChannelArray();
        paramsMap.put("client_channels", channelArray);
        // Each capability field is added only when the channel id's text occurs in the stored
        // channel list string. contains is a plain substring test on that text.
        if (channelArray.contains(Integer.toString(PushChannel.OPPO.getPushChannelId()))) {
            paramsMap.put("support_opush", Integer.toString(PushHelper.isColorOsSupportPush(context) ? 1 : 0));
        }

        if (channelArray.contains(Integer.toString(PushChannel.VIVO.getPushChannelId()))) {
            paramsMap.put("support_vpush", Integer.toString(PushHelper.isVivoPushSupported(context) ? 1 : 0));
        }

        if (channelArray.contains(Integer.toString(PushChannel.MEI_ZU.getPushChannelId()))) {
            String flyme = PushUtils.getDisplayVersion(context);
            // The display version is sent only when non-empty.
            if (!TextUtils.isEmpty(flyme)) {
                paramsMap.put("flyme", "" + flyme);
            }
        }


        if (channelArray.contains(Integer.toString(PushChannel.FCM.getPushChannelId()))) {
            paramsMap.put("has_gms", Integer.toString(PushHelper.hasGmsInstalled(context)));
        }


        if (channelArray.contains(Integer.toString(PushChannel.XIAO_MI.getPushChannelId()))) {
            if (xmsfVer > 0) {
                //com.xiaomi.xmsf
                paramsMap.put("xmsf_version", "" + xmsfVer);
            }
        }

        if (channelArray.contains(Integer.toString(PushChannel.HUA_WEI.getPushChannelId()))) {
            if (emuiVer > 0) {
                //com.huawei.android.hms
                paramsMap.put("emui_api_level", "" + emuiVer);
            }

            if (hwVersion > 0) {
                //com.huawei.hwid
                paramsMap.put("hwid_version", "" + hwVersion);
            }
        }

        // isNoWake(n) true means wake id n is off. support_wake lists the ids still on: both on
        // gives "[1,2]", only 1 off gives "[2]", only 2 off gives "[1]", and with both off the
        // field is omitted.
        boolean wakeTencent = PushConfig.getInstance().isNoWake(2);
        boolean wakeJiguang = PushConfig.getInstance().isNoWake(1);
        StringBuilder sbDisableChannel = new StringBuilder();
        sbDisableChannel.append("[")
                .append(wakeJiguang ? "" : Integer.toString(1))
                .append(wakeTencent || wakeJiguang ? "" : ",")
                .append(wakeTencent ? "" : Integer.toString(2))
                .append("]");

        if (!(wakeTencent && wakeJiguang)) {
            paramsMap.put("support_wake", sbDisableChannel.toString());
        }

        PushHelper.getLogger().debug("reqStrategy Param=" + paramsMap.toString());

        String appId = PushHelper.getAppId(context);
        // The strategy always uses the default host, so a bad host stored by an earlier reply
        // cannot stop this request from reaching the server.
        String defUrl = PushConfig.getInstance().getDefaultHost();
        String url = defUrl + appId + "/push/strategy/channel.json";

        okhttp3.RequestBody body = buildFormBody(paramsMap);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();
        okhttp3.OkHttpClient client = PushControl.getInstance().getClient();
        boolean success = false;
        String strResponse = null;
        try {
            okhttp3.Response response = client.newCall(request).execute();
            PushChannel channel = PushChannel.NONE;

            // An empty body makes Gson's fromJson return null. Reading code then throws, and the
            // catch returns false.
            strResponse = response.body().string();
            StrategyBean strategyBean = new Gson().fromJson(strResponse, StrategyBean.class);

            int code = strategyBean.code;
            // Only the first channel in the reply is used. A missing or empty channels array gives
            // 0.
            int channelId = strategyBean.channels == null || strategyBean.channels.length <= 0 ?
                    0 : strategyBean.channels[0];
            boolean combine = strategyBean.combine;
            String host = strategyBean.host;
            List<WakeBean> listWake = strategyBean.listWakes;
            // The wake delay is at least 30000 ms: a t_then_wake of 5000 becomes 30000, and 60000
            // stays 60000.
            long timeThenFinal = Math.max(30000L, strategyBean.t_then_wake);

            // Wake tasks for an id that isNoWake turned off are removed before scheduling, so the
            // reply cannot reactivate a disabled id.
            if (wakeTencent) {
                listWake = WakeBean.clearExceptionTask(listWake, 2);
            }

            if (wakeJiguang) {
                listWake = WakeBean.clearExceptionTask(listWake, 1);
            }

            Map<String, String> mapPkg = strategyBean.map;

            if (mapPkg != null) {
                //删除自己，避免自己唤醒自己
                mapPkg.remove(context.getPackageName());
            }

            // The log shows an empty size when a list or map is null or empty, so an empty value
            // and a missing value look the same.
            StringBuilder sb = new StringBuilder();
            sb.append("respStrategy    :    ")
                    .append("code=").append(code)
                    .append(" channelId=").append(channelId)
                    .append(" combine=").append(combine)
                    .append(" host=").append(host)
                    .append(" listWake.size=").append(listWake == null || listWake.size() <= 0 ? "" : listWake.size())
                    .append(" mapPkg.size=").append(mapPkg == null || mapPkg.size() <= 0 ? "" : mapPkg.size());
            PushHelper.getLogger().debug(sb.toString());

            if (code == 1) {
                // The host is replaced only when URLUtil.isNetworkUrl accepts it, meaning an http
                // or https URL. Otherwise the stored host stays, and every other request in this
                // class keeps using it.
                if (URLUtil.isNetworkUrl(host)) {
                    PushConfig.getInstance().setHost(host);
                }

                //1.获取有效的二级渠道
                PushChannel pushChannelClient = PushChannel.getPushChannel(channelId);

                //2.判断是否合并
                PushChannel[] channelsToPush;
                if (combine) {
                    //记录下合并渠道
                    PushConfig.getInstance().setCombineChannel(channelId);
                    // A combined strategy runs MT_PUSH alongside the channel from the reply and
                    // records that channel as the combine channel. A non-combined strategy runs
                    // only the reply's channel.
                    channelsToPush = new PushChannel[]{PushChannel.MT_PUSH, pushChannelClient};
                } else {
                    //记录下单渠道
                    PushConfig.getInstance().setSingleChannel(channelId);
                    channelsToPush = new PushChannel[]{pushChannelClient};
                }
                // Channels are switched after the combine or single choice is saved, so PushConfig
                // already holds the new mode when PushControl changes channels.
                PushControl.getInstance().switchChannels(channelsToPush);

                //3.分发包名映射给dispatcher
                PushControl.getInstance().getDispatcher().setPackageMap(mapPkg);

                //4.有唤醒任务则交给notifier
                if (listWake != null && listWake.size() > 0) {
                    // Wake tasks are handed over only when the filtered list is non-empty,
                    // together with the delay clamped above.
                    PushControl.getInstance().getNotifier().scheduleWakes(timeThenFinal, listWake);
                }

                //GDPR，则需禁用jpush
                if (!GDPRManager.isGDPR(PushEnvironment.appContext)) {
                    //启动jpush唤醒
                    PushControl.getInstance().initJpushWake();
                } else {
                    // Under GDPR the wake component is not started, but the strategy still counts
                    // as applied and the method returns true.
                    PushHelper.getLogger().debug("isGDPR forbid jpush.wake");
                }

                success = true;
            }
        } catch (Throwable e) {
            // The raw response is logged at warn level so a failed parse can be traced.
            // strResponse is null when the request itself failed.
            PushHelper.getLogger().warn("respStrategy=" + strResponse);
            PushHelper.getLogger().debug("respStrategy errors", e);
        }

        return success;
    }

}
