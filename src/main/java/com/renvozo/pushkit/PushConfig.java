/*
 * Stores the push SDK's settings in the "InnerConfig" preference file, going through
 * PreferenceUtils with PushEnvironment.appContext, and exposes them through one shared instance.
 * Most identity and environment setters compare the new value with the stored one and raise the
 * reupload flag, and identity changes also raise the rebind-alias flag. Other code reads these
 * flags through isReuploadFlag and isReBindAlias. The stored key_combine value picks the channel
 * mode: 1 means combined (MT_PUSH plus one other channel), 0 means a single channel, and -1 means
 * unset. getActiveChannels and hasValidTokens both branch on that mode. Device tokens are saved
 * per channel as "<channelId>_<deviceToken>" strings, while pending tokens live only in memory.
 */
package com.renvozo.pushkit;

import static com.renvozo.pushkit.PushEnvironment.appContext;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds almost no state of its own, so nearly every getter reads preferences again on each call. A
 * value written through one call is therefore visible to the next call at once.
 */
public class PushConfig {
    /**
     * Created eagerly when the class loads. Every getInstance() call and every internal
     * getInstance().setX(...) call therefore reaches this same object.
     */
    private static PushConfig instance = new PushConfig();

    public static PushConfig getInstance() {
        return instance;
    }

    /**
     * Chosen once per class load as 7*3600 plus a random 0..3599. This gives a value from 25200 to
     * 28799 inclusive.
     */
    private static final int randomOffset = new Random().nextInt(3600) + 7 * 60 * 60;

    /**
     * Tokens held by setPendingTokenInfo, keyed by channel id. They are kept only in this field,
     * so they are lost when the process restarts. A later token for the same channel id replaces
     * the earlier one.
     */
    private SparseArray<TokenInfo> pendingTokens = new SparseArray<>();

    //-----------------------------------setters-----------------------------------

    public PushConfig setReuploadFlag(boolean reuploadFlag) {
        PreferenceUtils.setBooleanPreference(appContext, "InnerConfig", "key_reupload_flag", reuploadFlag);
        return this;
    }

    public PushConfig setBindTokenLastTime(long bindTokenLastTime) {
        PreferenceUtils.setLongPreference(appContext, "InnerConfig", "key_bind_token_last_time", bindTokenLastTime);
        return this;
    }

    public PushConfig setReBindAliasFlag(boolean reBindAlias) {
        PreferenceUtils.setBooleanPreference(appContext, "InnerConfig", "key_re_bind_alias_flag", reBindAlias);
        return this;
    }

    /**
     * Clearing the gid with an empty value keeps the old gid in key_gid_un, which getUnboundGid
     * can read until clearUnboundIds runs. A non-empty value that differs from the stored one
     * raises both the rebind-alias and reupload flags. Setting the same value again changes no
     * flags.
     */
    public PushConfig setGid(String gid) {
        String currentGid = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_gid", "");
        if (TextUtils.isEmpty(gid)) {      // new value is empty
            if (!TextUtils.isEmpty(currentGid)) {           // old value is not empty
                PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_gid_un", currentGid);    // store current value to unbound slot
            }
        } else {                          // new value is not empty
            if (!currentGid.equals(gid)) {                  // old value is diff from new one
                setReBindAliasFlag(true);
                setReuploadFlag(true);
            }
        }
        // Written in every branch, including the empty case, so an empty gid replaces the stored
        // one after the old value has been copied to the unbound slot.
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_gid", gid);
        return this;
    }

    /**
     * Works like setGid, with 0 as the empty value. For example, going from uid 42 to 0 stores 42
     * in key_uid_long_un. Going from 42 to 7 raises both flags.
     */
    public PushConfig setUid(long uid) {
        // Read through getUidLong, so an older string uid still counts as the current value when
        // deciding whether the uid changed.
        long currentUid = getUidLong();
        if (uid == 0) {
            if (currentUid != 0) {
                PreferenceUtils.setLongPreference(appContext, "InnerConfig", "key_uid_long_un", currentUid);
            }
        } else {
            if (currentUid != uid) {
                setReBindAliasFlag(true);
                setReuploadFlag(true);
            }
        }
        PreferenceUtils.setLongPreference(appContext, "InnerConfig", "key_uid_long", uid);
        // Deletes the string form so that getUidLong never falls back to it again after a long uid
        // has been written, even when that long uid is 0.
        PreferenceUtils.removePreference(appContext, "InnerConfig", "key_uid");
        return this;
    }

    public PushConfig setChannelArray(String channelArray) {
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_channel_array", channelArray);
        return this;
    }

    /************************ {合并推送} **********************************/
    public PushConfig setCombineChannel(int channel) {
        PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_combine_channel", channel);
        if (getCombine() != 1) {      // 1: combined mode
            getInstance().setCombine(1);
            getInstance().setReuploadFlag(true);
        }
        return this;
    }

    /**
     * Stores the channel id and forces mode 0. Unlike setCombineChannel, this neither checks the
     * previous mode nor raises the reupload flag.
     */
    public PushConfig setSingleChannel(int id) {
        PushHelper.getLogger().log("set single channel id=" + id);
        PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_single_channel", id);
        getInstance().setCombine(0);  // 0: single channel mode
        return this;
    }

    /**
     * Private, so the mode changes only through setCombineChannel and setSingleChannel.
     */
    private PushConfig setCombine(int combine) {
        PushHelper.getLogger().log("setCombine type=" + combine);
        PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_combine", combine);
        return this;
    }

    /**
     * Unlike setLang and the setters that follow it, this setter does not ignore empty input. An
     * empty language is stored, and the reupload flag is raised, whenever it differs from the
     * stored value.
     */
    public PushConfig setAppLang(String newLang) {
        String oldLang = getAppLang();
        if (!oldLang.equals(newLang)) {
            setReuploadFlag(true);
            PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_app_lang", newLang);
        }
        return this;
    }

    /**
     * Ignores empty input, so once a language is stored it cannot be cleared through this setter.
     * The flag is raised and the value written only when it actually changes. setOsVersion,
     * setVersion, setCountry and setFlavor follow the same pattern.
     */
    public PushConfig setLang(String lang) {
        String oldLang = getLang();
        if (!TextUtils.isEmpty(lang)) {
            if (!oldLang.equals(lang)) {
                setReuploadFlag(true);
                PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_lang", lang);
            }
        }
        return this;
    }

    public PushConfig setOsVersion(String osVersion) {
        String oldVersion = getOsVersion();
        if (!TextUtils.isEmpty(osVersion)) {
            if (!oldVersion.equals(osVersion)) {
                setReuploadFlag(true);
                PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_os_version", osVersion);
            }
        }
        return this;
    }

    public PushConfig setVersion(String version) {
        String oldVersion = getVersion();
        if (!TextUtils.isEmpty(version)) {
            if (!oldVersion.equals(version)) {
                setReuploadFlag(true);
                PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_version", version);
            }
        }
        return this;
    }

    public PushConfig setCountry(String country) {
        String oldCountry = getCountry();
        if (!TextUtils.isEmpty(country)) {
            if (!oldCountry.equals(country)) {
                setReuploadFlag(true);
                PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_country", country);
            }
        }
        return this;
    }

    public PushConfig setFlavor(String flavor) {
        String oldFlavor = getFlavor();
        if (!TextUtils.isEmpty(flavor)) {
            if (!oldFlavor.equals(flavor)) {
                setReuploadFlag(true);
                PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_flavor", flavor);
            }
        }
        return this;
    }

    /**
     * Works like setGid, with key_imei_un as the unbound slot, which getUnboundImei reads.
     */
    public PushConfig setImei(String imei) {
        String currentImei = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_imei", "");
        if (TextUtils.isEmpty(imei)) {      // new value is empty
            if (!TextUtils.isEmpty(currentImei)) {           // old value is not empty
                PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_imei_un", currentImei);    // store current value to unbound slot
            }
        } else {                          // new value is not empty
            if (!currentImei.equals(imei)) {                  // old value is diff from new one
                setReBindAliasFlag(true);
                setReuploadFlag(true);
            }
        }
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_imei", imei);
        return this;
    }

    /**
     * Returns true only when the value changed, and only then writes it and raises the reupload
     * flag. The getter defaults to 1, so calling this with 1 on a fresh install returns false and
     * writes nothing.
     */
    public boolean setShowNewNotification(int showNewNotification) {
        int oldshow = getShowNewNotification();
        if (oldshow == showNewNotification) {
            return false;
        } else {
            PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_show_new_notification", showNewNotification);
            getInstance().setReuploadFlag(true);
            PushHelper.getLogger().log("set show new notification : " + showNewNotification + " and reupload true.");
            return true;
        }
    }

    /**
     * Uses -1 as the default when nothing is stored. The first call with any other value therefore
     * returns true and raises the reupload flag.
     */
    public boolean setSilent(int silent) {
        int oldSilent = PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_silent", -1);
        if (oldSilent == silent) {
            return false;
        } else {
            PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_silent", silent);
            getInstance().setReuploadFlag(true);
            PushHelper.getLogger().log("set new silent : " + silent + " and reupload true.");
            return true;
        }
    }


    public void setShowLog(boolean show) {
        PreferenceUtils.setBooleanPreference(appContext, "InnerConfig", "key_show_log", show);
    }

    public void setSelfWakeTime(long time) {
        PreferenceUtils.setLongPreference(appContext, "InnerConfig", "key_self_wake_time", time);
    }

    public void setUseHttpSig(boolean useHttpSig) {
        PreferenceUtils.setBooleanPreference(appContext, "InnerConfig", "key_use_httpSig", useHttpSig);
    }

    /**
     * A null or empty list is stored as an empty string rather than as "[]". Otherwise the list is
     * written as a JSON array through Gson.
     */
    public void setInstallList(List<String> activities) {
        String value;
        if (activities == null || activities.size() == 0) {
            value = "";
        } else {
            value = new Gson().toJson(activities);
        }
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_install", value);
    }

    /**
     * Uses the same encoding as setInstallList: a null or empty map becomes an empty string, and
     * otherwise the map is stored as a JSON object.
     */
    public void setMonitorMap(Map<String, String> monitorMap) {
        String value;
        if (monitorMap == null || monitorMap.isEmpty()) {
            value = "";
        } else {
            value = new Gson().toJson(monitorMap);
        }
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_monitor", value);
    }

    /**
     * Both hours are stored as given, with no range check. getQuietHours returns (0, 24) when
     * neither hour has been set.
     */
    public void setQuietHours(int startHour, int endHour) {
        PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_start_hour", startHour);
        PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_end_hour", endHour);
    }

    /**
     * Each package gets its own key, for example "key_latest_wake_" followed by the package name.
     * getLatestWake reads it back, with 0 when absent.
     */
    public void setLatestWake(String packageName, long time) {
        PreferenceUtils.setLongPreference(appContext, "InnerConfig", "key_latest_wake_" + packageName, time);
    }

    public PushConfig setHost(String host) {
        if (!TextUtils.isEmpty(host) && !host.endsWith("/")) {
            host += "/";
        }
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_host", host);
        return this;
    }

    public void setToWakeList(@NonNull String toWakeList) {
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_to_wake", toWakeList);
    }

    public void setToWakeSuccessList(@NonNull String toWakeSuccessList) {
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_to_wake_success", toWakeSuccessList);
    }

    public void setBeenWakeList(@NonNull String beenWakeList) {
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_been_wake", beenWakeList);
    }

    /**
     * Writes 1 under "key_NO_wake" plus the channel id, for example "key_NO_wake3" for channel 3.
     * isNoWake tests for exactly 1.
     */
    public void setNoWake(int channelId) {
        PreferenceUtils.setIntPreference(appContext, "InnerConfig", "key_NO_wake" + Integer.toString(channelId), 1);
    }

    // unbound token info
    public synchronized boolean setPendingTokenInfo(TokenInfo pendingTokenInfo) {
        if (pendingTokenInfo == null) {
            return false;
        }
        if (pendingTokenInfo.pushChannel == null || TextUtils.isEmpty(pendingTokenInfo.deviceToken)) {
            return false;
        }
        int channelId = pendingTokenInfo.pushChannel.getPushChannelId();
        if (!PushChannel.isValid(channelId)) {
            return false;
        }
        PushHelper.getLogger().log("setPendingTokenInfo " + pendingTokenInfo.pushChannel.name());
        pendingTokens.put(channelId, pendingTokenInfo);
        return true;
    }
    //-----------------------------------setters-----------------------------------


    //-----------------------------------getters-----------------------------------
    public boolean isReuploadFlag() {
        return PreferenceUtils.getBooleanPreference(appContext, "InnerConfig", "key_reupload_flag", false);
    }

    public boolean isReBindAlias() {
        return PreferenceUtils.getBooleanPreference(appContext, "InnerConfig", "key_re_bind_alias_flag", false);
    }

    public boolean isDebug() {
        return PreferenceUtils.getBooleanPreference(appContext, "InnerConfig", "key_debug", false);
    }

    public long getBindTokenLastTime() {
        return PreferenceUtils.getLongPreference(appContext, "InnerConfig", "key_bind_token_last_time", 0L);
    }

    /************************ {合并推送} **********************************/
    public int getCombineChannel() {
        return PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_combine_channel", PushChannel.NONE.getPushChannelId());
    }

    private int getSingleChannelId() {
        return PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_single_channel", PushChannel.NONE.getPushChannelId());
    }

    /**
     * Returns -1 until setCombineChannel or setSingleChannel has run. In that state
     * getActiveChannels returns null and hasValidTokens returns false.
     */
    public int getCombine() {
        return PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_combine", -1);
    }

    private String getVersion() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_version", "");
    }

    private String getOsVersion() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_os_version", "");
    }

    public String getAppLang() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_app_lang", "");
    }

    public String getLang() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_lang", "");
    }

    public String getFlavor() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_flavor", "");
    }

    public String getCountry() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_country", "");
    }

    /**
     * Removes the three slots that setGid, setUid and setImei fill when an identity is cleared.
     * The getUnbound* getters then return "" or 0 again.
     */
    public void clearUnboundIds() {
        PreferenceUtils.removePreference(appContext, "InnerConfig", "key_gid_un");
        PreferenceUtils.removePreference(appContext, "InnerConfig", "key_uid_long_un");
        PreferenceUtils.removePreference(appContext, "InnerConfig", "key_imei_un");
    }

    public String getGid() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_gid", "");
    }

    public String getUnboundGid() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_gid_un", "");
    }

    public String getImei() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_imei", "");
    }

    public String getUnboundImei() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_imei_un", "");
    }

    /**
     * Migrates an older string uid to the long key on first read. If the long key is 0 and key_uid
     * holds "42", the method stores 42 as the long, deletes key_uid and returns 42. If key_uid
     * holds "abc", the parse fails before uidLong is assigned, so the result stays 0 and the
     * string is still deleted. If both keys are empty, it returns 0 early.
     */
    public long getUidLong() {
        long uidLong = PreferenceUtils.getLongPreference(appContext, "InnerConfig", "key_uid_long", 0L);
        if (uidLong == 0) {       // fall back to the string uid
            String uidStr = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_uid", "");
            if (!TextUtils.isEmpty(uidStr)) {  // 是否有缓存的 uid
                try {
                    uidLong = Long.parseLong(uidStr);  // convert to new uidLong
                    if (uidLong != 0) {
                        PreferenceUtils.setLongPreference(appContext, "InnerConfig", "key_uid_long", uidLong); // save cache
                    }
                } catch (Exception e) {

                } finally {
                    PreferenceUtils.removePreference(appContext, "InnerConfig", "key_uid");
                }
            } else {
                return uidLong;
            }
        }
        // Runs on the path where the long uid was already non-zero. This clears any leftover
        // string uid so that it cannot be read later.
        PreferenceUtils.removePreference(appContext, "InnerConfig", "key_uid");
        return uidLong;
    }

    public long getUnboundUidLong() {
        return PreferenceUtils.getLongPreference(appContext, "InnerConfig", "key_uid_long_un", 0L);
    }

    public int getShowNewNotification() {
        return PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_show_new_notification", 1);
    }

    public Pair<Integer, Integer> getQuietHours() {
        int startHour = PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_start_hour", 0);
        // Defaults to 24, not 23, so with nothing stored the pair is (0, 24).
        int endHour = PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_end_hour", 24);
        return new Pair<>(startHour, endHour);
    }

    public String getChannelArray() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_channel_array", "");
    }

    public String getDeviceId() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_device_id", "");
    }

    public boolean isUseHttpSig() {
        return PreferenceUtils.getBooleanPreference(appContext, "InnerConfig", "key_use_httpSig", false);
    }

    /************************ {合并推送} **********************************/
    public synchronized TokenInfo getPendingTokenInfo(int channel) {
        // Only tokens accepted by setPendingTokenInfo are here, keyed by their channel id.
        return pendingTokens.get(channel);  // may be null
    }

    /**
     * Looks up the stored token only when the saved single channel id passes PushChannel.isValid,
     * and otherwise returns null. The default NONE id goes through the same check.
     */
    public TokenInfo getSingleTokenInfo() {
        int channelId = getSingleChannelId();
        return PushChannel.isValid(channelId) ? loadTokenInfo(channelId) : null;
    }

    public TokenInfo getCombineTokenInfo() {
        int channelId = getCombineChannel();
        return PushChannel.isValid(channelId) ? loadTokenInfo(channelId) : null;
    }

    public TokenInfo getTokenInfo(@NonNull PushChannel pushChannel) {
        return (pushChannel == null) ? null : loadTokenInfo(pushChannel.getPushChannelId());
    }

    public TokenInfo loadTokenInfo(int channelId) {
        if (!PushChannel.isValid(channelId)) {
            return null;
        }
        return getTokenInfoByKey("key_token_info_" + Integer.toString(channelId));
    }

    /**
     * Splits on the first underscore only, so a stored "5_ab_c" gives channel "5" and token
     * "ab_c". Tokens that contain underscores therefore survive the round trip through
     * saveTokenInfo. An empty or missing key returns null.
     */
    public TokenInfo getTokenInfoByKey(String key) {
        String tokenInfo = PreferenceUtils.getStringPreference(appContext, "InnerConfig", key, "");
        if (TextUtils.isEmpty(tokenInfo)) {
            return null;
        }
        // stored as "<channelId>_<deviceToken>"
        int splitIndex = tokenInfo.indexOf('_');
        String channelId = tokenInfo.substring(0, splitIndex);
        String deviceToken = tokenInfo.substring(splitIndex + 1);
        // Catches a channel id that is not a number, logs it, and returns null instead of
        // throwing.
        try {
            return new TokenInfo(PushChannel.getPushChannel(Integer.parseInt(channelId)), deviceToken);
        } catch (Exception e) {
            PushHelper.getLogger().log("getTokenInfo parse failed ", e);
            return null;
        }
    }

    public List<String> getInstallList() {
        String installJson = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_install", "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Gson returns null for the empty string that setInstallList writes for an empty list, so
        // callers get null rather than an empty list.
        return new Gson().fromJson(installJson, type);
    }

    public Map<String, String> getMonitorMap() {
        String monitor = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_monitor", "");
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return new Gson().fromJson(monitor, type);
    }

    public String getLightPush() {
        return PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_light_push", "");
    }

    public void clearLightPush() {
        PreferenceUtils.removePreference(appContext, "InnerConfig", "key_light_push");
    }

    /**
     * Returns null when nothing is stored, unlike getBeenWakeList, which returns an empty list in
     * that case.
     */
    public List<String> getToWakeList() {
        String toWakeList = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_to_wake", "");
        List<String> list = null;
        if (!TextUtils.isEmpty(toWakeList)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            list = new Gson().fromJson(toWakeList, type);
        }
        return list;
    }

    public List<String> getToWakeSuccessList() {
        String toWakeSuccessList = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_to_wake_success", "");
        List<String> list = null;
        if (!TextUtils.isEmpty(toWakeSuccessList)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            list = new Gson().fromJson(toWakeSuccessList, type);
        }
        return list;
    }

    /**
     * Always returns a non-null list. This covers an empty stored string and also a JSON literal
     * null, which Gson decodes to null.
     */
    public List<String> getBeenWakeList() {
        String beenWakeList = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_been_wake", "");
        List<String> list = null;
        if (!TextUtils.isEmpty(beenWakeList)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            list = new Gson().fromJson(beenWakeList, type);
        }
        if (list == null) {
            return new LinkedList<>();
        }
        return list;
    }

    public boolean isNoWake(int channelId) {
        return PreferenceUtils.getIntPreference(appContext, "InnerConfig", "key_NO_wake" + Integer.toString(channelId), 0) == 1;
    }

    public long getLatestWake(String packageName) {
        return PreferenceUtils.getLongPreference(appContext, "InnerConfig", "key_latest_wake_" + packageName, 0L);
    }

    public long getSelfWakeTime() {
        return PreferenceUtils.getLongPreference(appContext, "InnerConfig", "key_self_wake_time", 0L);
    }
    //-----------------------------------getters-----------------------------------


    //-----------------------------------helpers-----------------------------------

    public void saveTokenInfo(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            return;
        }
        if (tokenInfo.pushChannel == null || tokenInfo.deviceToken == null) {
            return;
        }
        int channelId = tokenInfo.pushChannel.getPushChannelId();
        if (!PushChannel.isValid(channelId)) {
            return;
        }
        String channelIdStr = Integer.toString(channelId);
        String key = "key_token_info_" + channelIdStr;
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", key, channelIdStr + "_" + tokenInfo.deviceToken);
    }

    /**
     * Matches the id against the stored combine channel and the stored single channel without
     * looking at the current mode. MT_PUSH always counts as active.
     */
    public boolean isChannelActive(PushChannel pushChannel) {
        int channelId = pushChannel.getPushChannelId();
        if (channelId == getCombineChannel()) {
            return true;
        }
        if (channelId == getSingleChannelId()) {
            return true;
        }
        return channelId == PushChannel.MT_PUSH.getPushChannelId();
    }

    /**
     * In mode 1 the result starts with MT_PUSH and adds the stored combine channel only if that id
     * is valid, giving a one- or two-element array. In mode 0 the result is the single channel, or
     * null if its id is invalid. Any other mode returns null, so callers must handle null.
     */
    public static PushChannel[] getActiveChannels() {
        PushChannel[] activeChannels = null;
        int combine = getInstance().getCombine();
        if (combine == 1) {            // combined mode
            int orgChannelId = getInstance().getCombineChannel();
            if (PushChannel.isValid(orgChannelId)) {
                PushChannel channel = PushChannel.getPushChannel(orgChannelId);
                activeChannels = new PushChannel[]{PushChannel.MT_PUSH, channel};
            } else {
                activeChannels = new PushChannel[]{PushChannel.MT_PUSH};
            }
        } else if (combine == 0) {     // single channel mode
            int singleChannelId = getInstance().getSingleChannelId();
            if (PushChannel.isValid(singleChannelId)) {
                PushChannel channel = PushChannel.getPushChannel(singleChannelId);
                activeChannels = new PushChannel[]{channel};
            }
        }
        return activeChannels;
    }

    /**
     * A null or empty list removes the stored cache instead of writing "[]". Each pair becomes an
     * object holding payload and channelId, and the whole array is saved as one string.
     */
    public void saveLightPush(List<Pair<PushInfo, PushChannel>> byPassPush) {
        if (byPassPush == null || byPassPush.size() == 0) {
            clearLightPush();
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (Pair<PushInfo, PushChannel> pair : byPassPush) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("payload", pair.first.payload);
                jsonObject.put("channelId", pair.second.getPushChannelId());
                jsonArray.put(jsonObject);
            }
            String pushCache = jsonArray.toString();
            PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_light_push", pushCache);
        } catch (JSONException e) {
            PushHelper.getLogger().log("set light push cache", e);
        }
    }

    public String getDefaultHost() {
        return PushEnvironment.getPushUrl(isDebug());
    }

    /**
     * Uses the stored host only if URLUtil.isNetworkUrl accepts it, meaning it is an http or https
     * URL, and makes sure it ends with a slash. An empty or malformed stored value falls back to
     * the debug-aware default from PushEnvironment.
     */
    public String getHost() {
        String host = PreferenceUtils.getStringPreference(appContext, "InnerConfig", "key_host", "");
        if (URLUtil.isNetworkUrl(host)) {
            if (!host.endsWith("/")) {
                host += "/";
            }
        } else {
            host = getDefaultHost();
        }
        return host;
    }

    public PushConfig setDeviceId(String deviceId) {
        PreferenceUtils.setStringPreference(appContext, "InnerConfig", "key_device_id", deviceId);
        return this;
    }

    /**
     * Mode 1 needs non-empty tokens for both MT_PUSH and the combine channel. If either is
     * missing, the result is false. Mode 0 needs only the single channel's token. The unset mode
     * -1 always yields false.
     */
    public boolean hasValidTokens() {
        int combine = getCombine();
        if (combine == 1) {            // combined mode
            TokenInfo mtInfo = getTokenInfo(PushChannel.MT_PUSH);
            TokenInfo combineInfo = getCombineTokenInfo();
            if (mtInfo != null && !TextUtils.isEmpty(mtInfo.deviceToken)
                    && combineInfo != null && !TextUtils.isEmpty(combineInfo.deviceToken)) {
                return true;
            }
        } else if (combine == 0) {     // single channel mode
            TokenInfo singleInfo = getSingleTokenInfo();
            if (singleInfo != null && !TextUtils.isEmpty(singleInfo.deviceToken)) {
                return true;
            }
        }
        return false;
    }

    public PushConfig setDebug(boolean debug) {
        PreferenceUtils.setBooleanPreference(appContext, "InnerConfig", "key_debug", debug);
        return this;
    }

    /**
     * Empties all pending tokens at once. It takes the same lock as setPendingTokenInfo, so a
     * concurrent set happens either entirely before or entirely after the clear.
     */
    public synchronized void clearPendingTokenInfo() {
        PushHelper.getLogger().log("clearPendingTokenInfo");
        pendingTokens.clear();
    }

    //-----------------------------------helpers-----------------------------------
}
