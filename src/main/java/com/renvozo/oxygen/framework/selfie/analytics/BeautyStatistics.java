/*
 * Turns selfie-screen actions (beauty tabs, suits, atmosphere, makeup, filters, camera and save
 * toggles, material downloads, popups and sharing) into analytics events. Each public static
 * method builds a small string-to-string map and hands it with a fixed event name to
 * AnalyticsUtils.logEventWithParams, or calls AnalyticsUtils.logEvent when no parameters are
 * needed; several also write the same data to Debug.d under one shared tag. The class holds no
 * fields, so calls are independent and may come in any order. Suit ids are rendered the same way
 * throughout, as "TZ" plus the bean id, and original suits, pure filters and null atmosphere
 * packages all fall back to the same fixed label that makeupTypeLabel uses for unknown keys.
 */
package com.renvozo.oxygen.framework.selfie.analytics;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;

import java.util.HashMap;
import java.util.Map;

public class BeautyStatistics {

    /**
     * Maps an internal makeup type key to its report label: the seven keys Blusher, Mouth,
     * EyeBrow, EyeLash, EyeLine, EyePupil and EyeShadow each have one, and any other key leaves
     * the switch and gets the fallback label. The key must be non-null, because a switch on a null
     * String throws NullPointerException.
     */
    private static String makeupTypeLabel(String type) {
        switch (type) {
            case "Blusher":
                return "腮红";
            case "Mouth":
                return "唇色";
            case "EyeBrow":
                return "眉型";
            case "EyeLash":
                return "睫毛";
            case "EyeLine":
                return "眼线";
            case "EyePupil":
                return "美瞳";
            case "EyeShadow":
                return "眼影";
        }
        return "无";
    }

    /**
     * The caller's label is passed through unchanged as the single parameter value.
     */
    public static void reportBeautyTabClick(String label) {
        Map<String, String> params = new HashMap<>(2);
        params.put("自然调整tab项点击", label);
        AnalyticsUtils.logEventWithParams("beauty_fuction_tab", params);
        Debug.d("SelfieStatisticsUtil", "onBeautyTabClick: 统计-" + params);
    }

    /**
     * 套装列表滑动产生套装选中
     */
    public static void reportSuitSelectBySlide(OxygenSuitBean entity) {
        // A null suit produces no event at all, unlike the atmosphere report below, which maps
        // null to the fallback label.
        if (entity == null) return;
        Map<String, String> params = new HashMap<>(4);
        // Original suits are reported with the fallback label; any other suit gets the "TZ"
        // prefix, so id 12 becomes "TZ12". The click variant below builds the same value and
        // differs only in the operation field.
        String mSuitId = entity.isOriginal() ? "无" : "TZ" + entity.getId();
        params.put("套装选择", mSuitId);
        params.put("操作方式", "滑动");
        AnalyticsUtils.logEventWithParams("oxygen_style_choose", params);
        Debug.d("SelfieStatisticsUtil", "onSuitSelectBySlide: 统计-" + params);
    }

    /**
     * 套装列表点击产生的套装选中
     */
    public static void reportSuitSelectByClick(OxygenSuitBean entity) {
        if (entity == null) return;
        Map<String, String> params = new HashMap<>(4);
        String mSuitId = entity.isOriginal() ? "无" : "TZ" + entity.getId();
        params.put("套装选择", mSuitId);
        params.put("操作方式", "点击");
        AnalyticsUtils.logEventWithParams("oxygen_style_choose", params);
        Debug.d("SelfieStatisticsUtil", "onSuitSelectByClick: 统计-" + params);
    }

    /**
     * 切换至整体项卡
     */
    public static void reportSuitTabSwitchOverall(OxygenSuitBean entity) {
        if (entity == null) return;
        Map<String, String> params = new HashMap<>(4);
        String mSuitId = entity.isOriginal() ? "无" : "TZ" + entity.getId();
        // Tab-switch events put the suit id under an English key and the oxygen_style_tabchange
        // event, unlike the selection events; the tab name is the only difference from the
        // makeup-tab report.
        params.put("style_choose_id", mSuitId);
        params.put("style_choose_tabclick", "整体");
        AnalyticsUtils.logEventWithParams("oxygen_style_tabchange", params);
        Debug.d("SelfieStatisticsUtil", "onSuitSeekBarTabSwitchToOverall: 统计-" + params);
    }

    /**
     * 切换至妆容项卡
     */
    public static void reportSuitTabSwitchMakeup(OxygenSuitBean entity) {
        if (entity == null) return;
        Map<String, String> params = new HashMap<>(4);
        String mSuitId = entity.isOriginal() ? "无" : "TZ" + entity.getId();
        params.put("style_choose_id", mSuitId);
        params.put("style_choose_tabclick", "妆容");
        AnalyticsUtils.logEventWithParams("oxygen_style_tabchange", params);
        Debug.d("SelfieStatisticsUtil", "onSuitSeekBarTabSwitchToMakeup: 统计-" + params);
    }

    /**
     * 整体seekbar调整提交
     */
    public static void reportSuitValueChangeOverall(OxygenSuitBean entity) {
        if (entity == null) return;
        Map<String, String> params = new HashMap<>(2);
        String mSuitId = entity.isOriginal() ? "无" : "TZ" + entity.getId();
        // Only the suit id is sent; the slider's value itself is not part of the event.
        params.put("套装滑杆调整", mSuitId);
        AnalyticsUtils.logEventWithParams("oxygen_style_valuechange", params);
        Debug.d("SelfieStatisticsUtil", "onSuitValueChangeByOverallSeekBar: 统计-" + params);
    }

    /**
     * 妆容项卡内部seekbar调整提交
     */
    public static void reportSuitValueChangeMakeup(OxygenSuitBean entity) {
        if (entity == null) return;
        Map<String, String> params = new HashMap<>(2);
        String mSuitId = entity.isOriginal() ? "无" : "TZ" + entity.getId();
        // Makeup-slider commits use their own event and key, so overall and makeup slider changes
        // for the same suit are counted separately.
        params.put("style_makeup_change", mSuitId);
        AnalyticsUtils.logEventWithParams("oxygen_style_makeupchange", params);
        Debug.d("SelfieStatisticsUtil", "onSuitValueChangeByMakeupSeekBar: 统计-" + params);
    }

    /**
     * 氛围滑杆调整提交
     */
    public static void reportAtmosphereValueChangeBySeekBar(String value) {
        Map<String, String> params = new HashMap<>(2);
        params.put("氛围滑杆调整", value);
        AnalyticsUtils.logEventWithParams("beauty_tab_fenwei", params);
        Debug.d("SelfieStatisticsUtil", "onAtmosphereValueChangeBySeekBar: 统计-" + value);
    }

    /**
     * 氛围-重置确认
     */
    public static void reportAtmosphereSureResetClick() {
        Map<String, String> params = new HashMap<>(2);
        // Key and value are the same fixed text; beauty_tab_fenwei is shared with the slider and
        // selection reports, so only the key tells these events apart in the data.
        params.put("重置确认", "重置确认");
        AnalyticsUtils.logEventWithParams("beauty_tab_fenwei", params);
        Debug.d("SelfieStatisticsUtil", "onAtmosphereSureResetClick: 统计-重置确认");
    }

    /**
     * 统计氛围一级功能点击
     */
    public static void reportAtmosphereSelect(AtmospherePackageBean packageBean) {
        Map<String, String> params = new HashMap<>(2);
        // A null package is still reported, with the fallback label, rather than skipped.
        String mAtmosphereId = packageBean == null ? "无" : packageBean.getId();
        params.put("氛围一级功能点击", mAtmosphereId);
        AnalyticsUtils.logEventWithParams("beauty_tab_fenwei", params);
        Debug.d("SelfieStatisticsUtil", "onBeautySelect: 统计-" + params);
    }

    /**
     * 美颜-重置确认
     */
    public static void reportBeautySureReset() {
        Map<String, String> params = new HashMap<>(2);
        // Shares the beauty_tab_meiyan event with the light-beauty reports below; the key marks
        // this one as the reset confirmation.
        params.put("重置确认", "重置确认");
        AnalyticsUtils.logEventWithParams("beauty_tab_meiyan", params);
        Debug.d("SelfieStatisticsUtil", "onBeautySureResetClick: 重置确认");
    }

    /**
     * 轻美颜滑杆调整
     */
    public static void reportMeiyanSeekBarChange(int faceBeautyId) {
        // The numeric id is turned into a name through MakeupConfig.MakeupTypeCodes.getTypeName;
        // when that yields null or an empty string (TextUtils.isEmpty covers both) nothing is
        // logged, so ids without a name are dropped.
        String func = MakeupConfig.MakeupTypeCodes.getTypeName(faceBeautyId);
        if (!TextUtils.isEmpty(func)) {
            Map<String, String> params = new HashMap<>(2);
            params.put("轻美颜滑杆调整", func);
            AnalyticsUtils.logEventWithParams("beauty_tab_meiyan", params);
        }
    }

    /**
     * 轻美颜选中
     */
    public static void reportMeiyanEffectClick(int type) {
        // Same lookup and empty-name filter as the slider report, but under the effect-click key.
        String func = MakeupConfig.MakeupTypeCodes.getTypeName(type);
        if (!TextUtils.isEmpty(func)) {
            Map<String, String> params = new HashMap<>(2);
            params.put("轻美颜效果点击", func);
            AnalyticsUtils.logEventWithParams("beauty_tab_meiyan", params);
        }
    }

    /**
     * 轻美颜效果点击（无）
     */
    public static void reportMeiyanResetConfirm() {
        Map<String, String> params = new HashMap<>(2);
        // Uses the effect-click key with the fallback label, so a reset shows up in the data as
        // choosing no effect.
        params.put("轻美颜效果点击", "无");
        AnalyticsUtils.logEventWithParams("beauty_tab_meiyan", params);
    }

    /**
     * 统计补妆类效果点击
     */
    public static void reportMakeupEffectClick(String func) {
        Map<String, String> params = new HashMap<>(2);
        // The label comes from makeupTypeLabel, so an unrecognized key is reported as the fallback
        // label rather than the raw key; the debug line recomputes the same label.
        params.put("补妆效果点击", makeupTypeLabel(func));
        AnalyticsUtils.logEventWithParams("beauty_tab_buzhuang", params);
        Debug.d("SelfieStatisticsUtil", "onMakeupSelect: 统计-" + makeupTypeLabel(func));
    }

    /**
     * 统计补妆类滑杆提交
     */
    public static void reportMakeupSeekBarChange(String func, String param) {
        Map<String, String> params = new HashMap<>(2);
        // The value is label, hyphen, then the caller's param: func "Mouth" with param "50" gives
        // "唇色-50"; an unknown func still yields the fallback label before the hyphen.
        params.put("补妆滑杆调整", makeupTypeLabel(func) + "-" + param);
        AnalyticsUtils.logEventWithParams("beauty_tab_buzhuang", params);
        Debug.d("SelfieStatisticsUtil", "onMakeupValueChangeBySeekBar: 统计-" + params);
    }

    /**
     * 统计补妆类-重置确认
     */
    public static void reportMakeupResetConfirm() {
        Map<String, String> params = new HashMap<>(2);
        params.put("重置确认", "重置确认");
        AnalyticsUtils.logEventWithParams("beauty_tab_buzhuang", params);
        Debug.d("SelfieStatisticsUtil", "onMakeupSureResetClick: 重置确认");
    }

    /**
     * 滤镜项选中
     */
    public static void reportFilterSelect(FilterEntity entity, boolean flag) {
        Map<String, String> params = new HashMap<>(4);
        //flag为false则说明点击item, flag为true则说明滑动item.
        String howTo = flag ? "滑动" : "点击";
        // entity is dereferenced without a null check, so callers must pass a filter; a pure
        // filter is reported with the fallback label, any other by its raw id with no prefix.
        String mFilterId = entity.isPure() ? "无" : entity.getId();
        params.put("滤镜id", mFilterId);
        params.put("操作方式", howTo);
        AnalyticsUtils.logEventWithParams("filter_function_choose", params);
        Debug.d("SelfieStatisticsUtil", "onSelectFilter: 统计-" + params);
    }

    /**
     * 切换摄像头
     */
    public static void reportCameraSwitch(boolean flag) {
        Map<String, String> params = new HashMap<>(2);
        // True records a back-to-front switch and false a front-to-back one, as a from-to pair.
        String action = flag ? "后置-前置" : "前置-后置";
        params.put("摄像头切换", action);
        AnalyticsUtils.logEventWithParams("camera_change", params);
    }

    /**
     * 点击快速保存
     */
    public static void reportQuickSaveClick(boolean isOpen) {
        Map<String, String> params = new HashMap<>(2);
        // isOpen is the new state: true logs the off-to-on transition and false the on-to-off one,
        // with the event name reused as the parameter key.
        params.put("quicksave_click", isOpen ? "关-开" : "开-关");
        AnalyticsUtils.logEventWithParams("quicksave_click", params);
    }

    /**
     * 设置页面--原图保存开关
     */
    public static void reportYuantuSwitch(boolean open) {
        Map<String, String> params = new HashMap<>(2);
        // Same from-to encoding as the quick-save report, with open meaning the switch is now on.
        String switchStatus = open ? "关闭-开启" : "开启-关闭";
        params.put("switch_status", switchStatus);
        AnalyticsUtils.logEventWithParams("setting_function_yuantu", params);
    }

    /**
     * 素材下载统计
     */
    public static void reportAtmosphereMaterialDownload(boolean done, String id) {
        // Logged only when done is false; a true value returns before any map is built.
        if (done) return;
        Map<String, String> params = new HashMap<>(4);
        params.put("material_id", id);
        params.put("type", "氛围");
        AnalyticsUtils.logEventWithParams("material_download", params);
    }

    /**
     * 素材下载统计
     */
    public static void reportSuitMaterialDownload(boolean done, String id) {
        if (done) return;
        Map<String, String> params = new HashMap<>(4);
        // Suit material ids get the same "TZ" prefix as suit selections, so "7" becomes "TZ7" and
        // download and selection data share one id form.
        params.put("material_id", String.format("TZ%s", id));
        params.put("type", "套装");
        AnalyticsUtils.logEventWithParams("material_download", params);
    }

    /**
     * 素材下载统计
     */
    public static void reportVirtualMaterialDownload(boolean done, String id) {
        if (done) return;
        Map<String, String> params = new HashMap<>(4);
        params.put("material_id", id);
        params.put("type", "虚化");
        // Only the type field differs from the atmosphere download report; the done rule is the
        // same.
        AnalyticsUtils.logEventWithParams("material_download", params);
    }

    /**
     * 美体美型下载框点击
     */
    public static void reportMeitiDownloadClick(boolean confirm) {
        Map<String, String> params = new HashMap<>(2);
        // confirm picks one of two button labels, and the event name doubles as the parameter key.
        String action = confirm ? "确定" : "取消";
        params.put("meiti_download_click", action);
        AnalyticsUtils.logEventWithParams("meiti_download_click", params);
    }

    /**
     * 美体美型下载框显示
     */
    public static void reportMeitiDownloadShow() {
        // Sent with no parameters through AnalyticsUtils.logEvent.
        AnalyticsUtils.logEvent("meiti_download_show");
    }

    /**
     * 美体美型tab点击
     */
    public static void reportMeitiTabClick() {
        AnalyticsUtils.logEvent("beauty_tab_meiti");
    }

    /**
     * The three popup-click reports share the qita_popup_click event and are told apart only by
     * the type field, with button holding the confirm or cancel choice.
     */
    public static void reportNonWifiPopupClick(boolean confirm) {
        Map<String, String> params = new HashMap<>(2);
        params.put("type", "非wifi弹窗");
        String action = confirm ? "确认" : "取消";
        params.put("button", action);
        AnalyticsUtils.logEventWithParams("qita_popup_click", params);
    }

    public static void reportNoNetworkPopupClick(boolean confirm) {
        Map<String, String> params = new HashMap<>(2);
        params.put("type", "无网络弹窗");
        String action = confirm ? "确认" : "取消";
        params.put("button", action);
        AnalyticsUtils.logEventWithParams("qita_popup_click", params);
    }

    /**
     * No parameters; the yes report below is the matching confirm event.
     */
    public static void reportChristmasPopupShow() {
        AnalyticsUtils.logEvent("chrismas_popup_show");
    }

    public static void reportChristmasPopupYes() {
        AnalyticsUtils.logEvent("chrismas_popup_yes");
    }

    public static void reportLowVersionPopupClick(boolean confirm) {
        Map<String, String> params = new HashMap<>(2);
        params.put("type", "低版本弹窗");
        String action = confirm ? "确认" : "取消";
        params.put("button", action);
        AnalyticsUtils.logEventWithParams("qita_popup_click", params);
    }

    public static void reportTuiguangShow() {
        AnalyticsUtils.logEvent("oxygen_tuiguang_show");
    }

    public static void reportTuiguangClick() {
        AnalyticsUtils.logEvent("oxygen_tuiguang_click");
    }

    /**
     * Welcome-page and suit-bar popup reports carry the same type value and differ only in
     * location; their click counterparts add the caller's button name.
     */
    public static void reportMaterialPopupShowWelcome() {
        Map<String, String> params = new HashMap<>(2);
        params.put("type", "新质感主义");
        params.put("location", "欢迎页");
        AnalyticsUtils.logEventWithParams("material_popup_show", params);
    }

    public static void reportMaterialPopupClickWelcome(String buttonName) {
        Map<String, String> params = new HashMap<>(4);
        params.put("type", "新质感主义");
        params.put("location", "欢迎页");
        params.put("button", buttonName);
        AnalyticsUtils.logEventWithParams("material_popup_click", params);
    }

    public static void reportMaterialPopupShowSuitBar() {
        Map<String, String> params = new HashMap<>(2);
        params.put("type", "新质感主义");
        params.put("location", "套装素材栏");
        AnalyticsUtils.logEventWithParams("material_popup_show", params);
    }

    public static void reportMaterialPopupSuitBar(String buttonName) {
        Map<String, String> params = new HashMap<>(4);
        params.put("type", "新质感主义");
        params.put("location", "套装素材栏");
        params.put("button", buttonName);
        AnalyticsUtils.logEventWithParams("material_popup_click", params);
    }

    /**
     * Goes to the click event with the welcome-page location, but carries a material count string
     * instead of a button name.
     */
    public static void reportMaterialPopupNum(String num) {
        Map<String, String> params = new HashMap<>(4);
        params.put("type", "新质感主义");
        params.put("location", "欢迎页");
        params.put("material_num", num);
        AnalyticsUtils.logEventWithParams("material_popup_click", params);
    }

    /**
     * 拍照页分享按钮点击统计（包含“照片”、“视频”两个功能）。
     */
    public static void reportSharePageClick(String channelName, int mode) {
        Map<String, String> params = new HashMap<>(4);
        params.put("平台", channelName);
        // Mode 0 means photo and 1 video; any other mode adds no form field, yet the event is
        // still sent with just the platform.
        if (mode == 0) {
            params.put("功能形式", "照片");
        } else if (mode == 1) {
            params.put("功能形式", "视频");
        }
        AnalyticsUtils.logEventWithParams("sharepage_click", params);
    }

    /**
     * 拍照页分享成功统计（包含“照片”、“视频”两个功能）。
     */
    public static void reportSharePageSuccess(String channelName, int mode) {
        // Mirrors the click report but logs to the success event, so clicks and completed shares
        // are counted separately.
        Map<String, String> params = new HashMap<>(4);
        params.put("平台", channelName);
        if (mode == 0) {
            params.put("功能形式", "照片");
        } else if (mode == 1) {
            params.put("功能形式", "视频");
        }
        AnalyticsUtils.logEventWithParams("sharepage_click_success", params);
    }

    /**
     * 美颜-点击重置
     */
    public static void reportFacePartResetClick() {
        Map<String, String> params = new HashMap<>(2);
        // Same event as reportBeautySureReset but a different key, so a reset click and its
        // confirmation are counted apart.
        params.put("重置点击", "重置点击");
        AnalyticsUtils.logEventWithParams("beauty_tab_meiyan", params);
    }

    /**
     * 拍照页拍立得开关
     */
    public static void logPolaroidSwitch(boolean isOpen) {
        Map<String, String> params = new HashMap<>(2);
        // Same off-to-on and on-to-off encoding as the quick-save report, under the
        // polaroid_switch key and event.
        params.put("polaroid_switch", isOpen ? "关-开" : "开-关");
        AnalyticsUtils.logEventWithParams("polaroid_switch", params);
    }
}
