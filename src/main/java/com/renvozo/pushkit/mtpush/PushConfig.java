/*
 * Holds the push server connection settings as a process-wide singleton. Most of them persist in
 * the mt_push.config preferences file: the current server index, the server address list, the
 * debug flag, client id and token, plus flags and a time for re-requesting the token and the
 * address list. The address list is also cached in memory. setIpAddressList replaces the cache and
 * stores the list comma-joined, and getIpAddressList rebuilds the cache from the stored string
 * only while the cache is empty. Setters that return this can be chained.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.pushkit.PreferenceUtils;
import com.renvozo.pushkit.PushEnvironment;
import com.renvozo.pushkit.PushHelper;

import java.util.ArrayList;
import java.util.Random;

/**
 * 用于保存连接MTPush服务器的相关信息。
 */
public class PushConfig {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PushConfig instance = new PushConfig();

    private String host;

    /**
     * In-memory copy of the address list; empty until set or loaded from preferences.
     */
    private ArrayList<String> ipAddressList = new ArrayList<String>();

    public static PushConfig getInstance() {
        return instance;
    }

    /**
     * 设置当前要链接的服务器的ip索引
     *
     * @param context
     * @param index
     */
    public PushConfig setCurrentIpIndex(Context context, int index) {
        PreferenceUtils.setIntPreference(context, "mt_push.config", "key_cur_ip_address_index_", index);
        return this;
    }
    /**
     * 设置mtpush IP服务器列表
     *
     * @param ipAddressList
     */
    public PushConfig setIpAddressList(Context context, ArrayList<String> ipAddressList) {

        // A null or empty list is ignored and the previous list stays. Otherwise the caller's list
        // object itself becomes the cache, with its entries untrimmed.
        if (ipAddressList == null || ipAddressList.size() == 0) {
            return this;
        }

        this.ipAddressList = ipAddressList;

        // 去掉每个地址首尾的空格，以逗号拼接
        StringBuffer stringBuffer = new StringBuffer();
        // Trimmed entries are joined with a comma after each one, then the last comma is removed;
        // for example [" a ", "b"] is stored as a,b.
        for (int i = 0; i < ipAddressList.size(); i++) {
            String address = ipAddressList.get(i).trim() + ",";
            stringBuffer.append(address);
        }
        //去掉最后一个分隔符
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        String addressStr = stringBuffer.toString();

        PreferenceUtils.setStringPreference(context, "mt_push.config", "key_ip_address_list", addressStr);

        return this;
    }

    /**
     * 设置调试模式
     *
     */
    public PushConfig setDebug(@NonNull Context context, boolean debug) {
        PreferenceUtils.setBooleanPreference(context, "mt_push.config", "key_debug", debug);
        return this;
    }

    /**
     * 设置MTPush服务器地址
     *
     * @param host 主机地址
     */
    public PushConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getEncodedHost(Context context) {
        // The URL comes from PushEnvironment and depends only on the stored debug flag.
        String url = PushEnvironment.getTestPushUrl(isDebug(context));
        return url;
    }

    public void setClientId(Context context, String clientId) {
        PreferenceUtils.setStringPreference(context, "mt_push.config", "key_client_id_", clientId);
    }
    public PushConfig setRequestTokenFlag(Context context, boolean requestTokenFlag) {
        PreferenceUtils.setBooleanPreference(context, "mt_push.config", "key_request_token_flag_", requestTokenFlag);
        return this;
    }

    public void setToken(Context context, String token) {
        PreferenceUtils.setStringPreference(context, "mt_push.config", "key_token_", token);
    }

    public boolean isDebug(Context context) {
        return PreferenceUtils.getBooleanPreference(context, "mt_push.config", "key_debug", false);
    }

    public PushConfig setRequestIpFlag(Context context, boolean requestIpFlag) {
        PreferenceUtils.setBooleanPreference(context, "mt_push.config", "key_request_ip_address_flag_", requestIpFlag);
        return this;
    }

    public ArrayList<String> getIpAddressList(Context context) {

        // Loads lazily: while the cache is empty, the stored string is split on commas, so a,b
        // gives [a, b]. Once filled, the cache is returned as it is, even if the preferences later
        // change. The returned list is the cached object itself, so a caller's changes affect
        // later reads.
        if (ipAddressList == null) {
            ipAddressList = new ArrayList<String>();
        }

        try {
            if (ipAddressList.size() == 0) {

                String addressStr = PreferenceUtils.getStringPreference(context, "mt_push.config", "key_ip_address_list", "");

                if (!TextUtils.isEmpty(addressStr)) {
                    String[] array = addressStr.split(",");
                    for (int i = 0; i < array.length; i++) {
                        ipAddressList.add(array[i]);
                    }
                }
            }
        } catch (Exception e) {
            PushHelper.getLogger().logException(e);
        }

        return ipAddressList;
    }

    public int getCurrentIpIndex(Context context) {

        // Defaults to 0 when never set; no check against the list size is made here.
        return PreferenceUtils.getIntPreference(context, "mt_push.config", "key_cur_ip_address_index_", 0);
    }

    public String getClientId(Context context) {
        return PreferenceUtils.getStringPreference(context, "mt_push.config", "key_client_id_", "");
    }

    public String getToken(Context context) {
        return PreferenceUtils.getStringPreference(context, "mt_push.config", "key_token_", "");
    }

    public long getRequestIpTime(Context context) {

        // Holds the next allowed request time written by updateIpRequestTime, in epoch
        // milliseconds, or 0 when never set.
        return PreferenceUtils.getLongPreference(context, "mt_push.config", "key_request_ip_address_time_", 0L);
    }

    public PushConfig updateIpRequestTime(Context context) {
        //24到47小时后再次请求
        long nextTime = System.currentTimeMillis() + (24 + new Random().nextInt(24)) * 60 * 60 * 1000;

        PushHelper.getLogger().info("mt requestIpAddress next time : " + nextTime);

        PreferenceUtils.setLongPreference(context, "mt_push.config", "key_request_ip_address_time_", nextTime);
        return this;
    }

    public boolean shouldRequestToken(Context context) {

        // Defaults to true, so with no stored flag a token is requested; doConnect sets it to true
        // again after an authentication failure.
        return PreferenceUtils.getBooleanPreference(context, "mt_push.config", "key_request_token_flag_", true);
    }

    public boolean shouldRequestIp(Context context){

        // Defaults to false, unlike the token flag.
        return PreferenceUtils.getBooleanPreference(context, "mt_push.config", "key_request_ip_address_flag_", false);
    }

    public void clearConfig(Context context){
        // Clears the preferences file only; the in-memory address list is a separate field and
        // keeps its contents.
        PreferenceUtils.clearPreferences(context, "mt_push.config");
    }
}
