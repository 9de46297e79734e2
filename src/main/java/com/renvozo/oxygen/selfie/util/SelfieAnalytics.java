/*
 * Gathers capture and save statistics for the selfie camera and sends them as string maps through
 * AnalyticsUtils.logEventWithParams. Callers fill fields on the shared CaptureStats from getStats.
 * A report method then turns those fields, plus the filter, suit and makeup state read from
 * TakeModeHelper and FacePartModelProxy, into labelled key/value pairs. The face and makeup map
 * built at take time is kept in pendingStats, so reportSavePhoto can send it again with the record
 * mode switched to save. resetStats drops the shared instance, so the next getStats starts from
 * defaults.
 */
package com.renvozo.oxygen.selfie.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelfieAnalytics {
    /**
     * Held statically and shared by every report; it is null until the first getStats call and
     * again after resetStats.
     */
    private static CaptureStats statsInstance;

    @NonNull
    public static CaptureStats getStats() {
        if (statsInstance == null) statsInstance = new CaptureStats();

        return statsInstance;
    }

    /**
     * Converts milliseconds to seconds and buckets them: 2500 becomes 2.5 and "1~3", and 4500
     * becomes "3~6". Upper bounds are inclusive, and negative values or anything above 20 seconds
     * return null.
     */
    public static String formatDurationRange(long duration) {
        float seconds = duration / 1000f;
        if (seconds >= 0 && seconds <= 3) {
            return "1~3";
        } else if (seconds > 3 && seconds <= 6) {
            return "3~6";
        } else if (seconds > 6 && seconds <= 10) {
            return "6~10";
        } else if (seconds > 10 && seconds <= 20) {
            return "10~15";
        } else {
            return null;
        }
    }

    /**
     * Loops up to getStats().faceCount rather than a count taken from faceData, so faceCount must
     * already be set for this capture. Two female faces and one male face give "2,1"; faces
     * reported as neither gender are not counted.
     */
    public static String genderCountText(FaceData faceData) {
        if (faceData == null) {
            return null;
        }
        int women = 0;
        int man = 0;
        for (int i = 0; i < getStats().faceCount; i++) {
            FaceData.MTGenderEnum gender = faceData.getGender(i);
            if (gender == FaceData.MTGenderEnum.FEMALE) {
                women++;
            } else if (gender == FaceData.MTGenderEnum.MALE) {
                man++;
            }
        }

        return String.format(Locale.getDefault(), "%d,%d", women, man);
    }

    public static String watermarkText(boolean isVideo) {
        // Videos always report the time-watermark label; photos report yes or no from the
        // auto-watermark setting.
        if (isVideo) return "时间水印";
        return AppSettings.getAutoAddWatermark() ? "有" : "无";
    }

    /**
     * Mutable holder filled by callers; buildCaptureStats, buildSaveStats and appendMeitiStats
     * decide which fields are sent and when, with most strings left out when null or empty.
     */
    public static class CaptureStats {
        public String captureMode;
        public String shootSource;
        public String videoDuration;
        public String captureRatio;
        public String flashStatus;
        /* 延迟关闭状态 */
        public String delayCloseStatus;
        public int screenOrientation;
        public boolean manualFocus;
        public boolean frontCamera;
        public String faceCountMode;
        public int faceCount;

        /**
         * -1 means no age was detected, and buildCaptureStats leaves the age key out in that case.
         */
        public int ageDetection = -1;

        public String saveMode;
        public String watermarkUsed;

        public String beautyEffect;
        public int beautyUsage;
        public boolean skeletonDetected;
        public int skeletonAlpha;

        /**
         * Set by reportTakePhoto, then reused and changed by reportSavePhoto.
         */
        Map<String, String> pendingStats;
    }

    /**
     * Returns null only for a null modeHelper. The filter is recorded only for the original suit;
     * a non-original suit records its id prefixed with "TZ" plus its suit and makeup slider
     * values, and a null suit records neither. Everything goes into one HashMap, so a later
     * section that writes an existing key overwrites the earlier value.
     */
    private static Map<String, String> buildFaceStats(TakeModeHelper modeHelper) {
        if (modeHelper == null) return null;
        Map<String, String> map = new HashMap<>(16);
        OxygenSuitItemBean filterBean = modeHelper.getFilterBean();
        OxygenSuitBean oxygenSuitBean = modeHelper.getOxygenSuit();
        if (oxygenSuitBean != null && oxygenSuitBean.isOriginal()) {
            if (filterBean != null && !filterBean.isOriginal()) {
                map.put("滤镜" + "使用", filterBean.getId());
            } else {
                map.put("滤镜" + "使用", "无");
            }
        }

        if (oxygenSuitBean != null && !oxygenSuitBean.isOriginal()) {
            map.put("套装" + "使用", "TZ" + oxygenSuitBean.getId());
            map.put("套装" + "滑杆值", String.valueOf(oxygenSuitBean.getAlpha()));
            map.put("套装" + "妆容" + "滑杆值", String.valueOf(oxygenSuitBean.getMakeUpAlpha()));
        }

        Map<String, OxygenSuitItemBean> atmoItems = modeHelper.getAtmosphereItems();
        if (atmoItems != null) {
            // Walks the fixed list of filter type names and keys each atmosphere item found by its
            // own id with its alpha, so missing types add nothing.
            for (String key : MakeupConfig.FilterTypeNames.names) {
                OxygenSuitItemBean filteritem = atmoItems.get(key);
                if (filteritem == null) continue;
                map.put(filteritem.getId(), String.valueOf(filteritem.getAlpha()));
            }
        }

        //妆容
        Map<String, OxygenSuitItemBean> makeupItems = modeHelper.getMakeupItems();
        if (makeupItems != null) {
            List<String> partNames = Arrays.asList(MakeupConfig.FacePartNames.names);
            // Each labelled face part gets either the item id plus a label+"滑竿值" alpha entry, or
            // "无" when no item is selected; parts with no label are skipped.
            for (String key : partNames) {
                OxygenSuitItemBean item = makeupItems.get(key);
                if (item != null) {
                    String nameString = MakeupConfig.FacePartNames.getPartLabel(key);
                    if (TextUtils.isEmpty(nameString)) continue;
                    map.put(nameString, item.getId());
                    nameString = String.format("%s%s", nameString, "滑竿值");
                    map.put(nameString, String.valueOf(item.getAlpha()));
                } else {
                    String nameString = MakeupConfig.FacePartNames.getPartLabel(key);
                    if (TextUtils.isEmpty(nameString)) continue;
                    map.put(nameString, "无");
                }
            }
        }

        // Packages with null subNodes are skipped. Type 2 reports the selected sub item's alpha
        // under its type name and its face shape under a fixed key; types 101 to 104 are skipped;
        // every other package reports each non-separator sub node's alpha.
        ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance()
                .getDataSource(getSelfieType());
        if (dataSource != null && !dataSource.isEmpty()) {
            for (FacePartPackageBean packageBean : dataSource) {
                if (packageBean.subNodes == null) continue;

                if (2 == packageBean.getType()) {
                    FacePartSubItemBean list = packageBean.getSelectSubItemBean();
                    String nameString = MakeupConfig.MakeupTypeCodes.getTypeName(list.getIntType());
                    if (!TextUtils.isEmpty(nameString)) {
                        map.put(
                                nameString,
                                String.valueOf(list.getAlpha()));
                    }

                    nameString = MakeupConfig.MakeupTypeCodes.getFaceTypeName(list.getIntType());
                    if (!TextUtils.isEmpty(nameString)) {
                        map.put("使用瘦脸的脸型", nameString);
                    }
                } else if (101 != packageBean.getType()
                        && 102 != packageBean.getType()
                        && 103 != packageBean.getType()
                        && 104 != packageBean.getType()) {
                    for (FoldListView.SubNode sn : packageBean.subNodes) {
                        FacePartSubItemBean node = (FacePartSubItemBean) sn;
                        if (node.isFolderSeparator()) {
                            continue;
                        }

                        String nameString = MakeupConfig.MakeupTypeCodes.getTypeName(node.getIntType());
                        if (!TextUtils.isEmpty(nameString)) {
                            map.put(
                                    nameString,
                                    String.valueOf(node.getAlpha()));
                        }
                    }
                }
            }
        }

        return map;
    }

    private static Map<String, String> appendMeitiStats(Map<String, String> map) {
        // 只在support未初始化时统计
        if (CameraCapability.isSupportChecked()) return map;
        // Matters only for a null argument; both callers pass a map, ignore the return value and
        // rely on the in-place changes.
        if (map == null) map = new HashMap<>(4);

        if (!CameraCapability.isSupported()) {
            map.put("meiti_show", "不支持");
        } else {
            if (getStats().skeletonDetected) {
                map.put("meiti_show", "有");
                map.put("meiti_value", String.valueOf(getStats().skeletonAlpha));
            } else {
                map.put("meiti_show", "无");
            }
        }

        return map;
    }

    /**
     * Every camera event carries the capture fields plus the quick-save setting; meiti keys are
     * added only for "takephoto_action".
     */
    public static void reportCameraEvent(String eventId) {
        Map<String, String> map = buildCaptureStats();
        map.put("quicksave_status", SelfieSettings.isSelfiePolaroid() ? "开启" : "关闭");
        if ("takephoto_action".equals(eventId)) {
            appendMeitiStats(map);
        }
        AnalyticsUtils.logEventWithParams(eventId, map);
    }

    /**
     * Replaces pendingStats on every call. A null modeHelper clears it, so nothing is sent now and
     * a later reportSavePhoto sends nothing either.
     */
    public static void reportTakePhoto(String eventId, TakeModeHelper modeHelper) {
        CaptureStats stats = getStats();
        stats.pendingStats = buildFaceStats(modeHelper);
        if (stats.pendingStats != null) {
            stats.pendingStats.put("记录方式", "拍摄");
            AnalyticsUtils.logEventWithParams(eventId, stats.pendingStats);
        }
    }

    /**
     * Drops all collected fields and pendingStats at once.
     */
    public static void resetStats() {
        statsInstance = null;
    }

    /**
     * Sends the save-time fields on top of the capture fields; meiti keys are added only for
     * "savephoto_action".
     */
    public static void reportSavePhotoEvent(String eventId) {
        Map<String, String> map = buildSaveStats();
        if ("savephoto_action".equals(eventId)) {
            appendMeitiStats(map);
        }
        AnalyticsUtils.logEventWithParams(eventId, map);
    }

    /**
     * Builds a fresh map on each call, so callers may add keys without affecting later reports.
     */
    private static Map<String, String> buildCaptureStats() {
        CaptureStats stats = getStats();
        Map<String, String> map = new HashMap<>(16);
        if (!TextUtils.isEmpty(stats.captureMode)) map.put("拍摄方式", stats.captureMode);
        if (!TextUtils.isEmpty(stats.videoDuration)) map.put("视频时长", stats.videoDuration);
        if (!TextUtils.isEmpty(stats.captureRatio)) map.put("拍摄比例", stats.captureRatio);
        if (!TextUtils.isEmpty(stats.flashStatus)) map.put("闪光灯状态", stats.flashStatus);
        if (!TextUtils.isEmpty(stats.delayCloseStatus)) map.put("延迟关闭状态", stats.delayCloseStatus);
        map.put("屏幕方向", String.valueOf(stats.screenOrientation));
        map.put("拍前手动对焦", stats.manualFocus ? "是" : "否");
        map.put("摄像头状态", stats.frontCamera ? "前置" : "后置");
        if (!TextUtils.isEmpty(stats.faceCountMode)) map.put("区分人脸数", stats.faceCountMode);
        map.put("识别人脸总数", String.valueOf(stats.faceCount));
        if (stats.ageDetection != -1) {
            map.put("人脸年龄识别", String.valueOf(stats.ageDetection));
        }
        return map;
    }

    /**
     * Sends the same map object that reportTakePhoto sent, with the record-mode entry overwritten
     * to "保存"; the stored map keeps that value afterwards.
     */
    public static void reportSavePhoto(String eventId) {
        CaptureStats stats = getStats();
        if (stats.pendingStats != null) {
            stats.pendingStats.put("记录方式", "保存");
            AnalyticsUtils.logEventWithParams(eventId, stats.pendingStats);
        }
    }

    private static Map<String, String> buildSaveStats() {
        CaptureStats stats = getStats();
        Map<String, String> map = buildCaptureStats();
        if (!TextUtils.isEmpty(stats.saveMode)) map.put("保存方式", stats.saveMode);
        if (!TextUtils.isEmpty(stats.watermarkUsed)) map.put("水印使用", stats.watermarkUsed);

        // With no blur effect only "无" is sent and the usage count is left out; otherwise both the
        // effect and the usage are sent.
        if (TextUtils.isEmpty(stats.beautyEffect)) {
            map.put("虚化效果", "无");
        } else {
            map.put("虚化效果", String.valueOf(stats.beautyEffect));
            map.put("虚化使用", String.valueOf(stats.beautyUsage));
        }
        return map;
    }

    /**
     * Always TYPE_SELFIE, so buildFaceStats reads only the selfie data source.
     */
    private static FacePartModelProxy.TypeEnum getSelfieType(){
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
