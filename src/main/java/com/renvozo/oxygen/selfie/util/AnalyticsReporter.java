/*
 * Static helpers, each building a small string map and logging one named analytics event through
 * AnalyticsUtils, for album picking, edit-page tab and tool choices, resets and the final save.
 * Nothing is kept between calls. A method reads only its arguments and the MakeupConfig tables,
 * and null or empty inputs are logged as placeholder labels rather than skipped. The save report
 * is the largest: it folds the suit, filter, face-part and blur settings into one edit_page_save
 * event.
 */
package com.renvozo.oxygen.selfie.util;

import android.text.TextUtils;

import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {

    public static void reportAlbumPhotoChoose() {
        AnalyticsUtils.logEvent("album_photo_choose");
    }

    public static void reportAlbumListTitleClick(boolean isShown) {
        Map<String, String> map = new HashMap<>(2);
        // The parameter value depends on whether the list is now shown or hidden.
        map.put("albumlist_click", isShown ? "展开列表" : "收起列表");
        AnalyticsUtils.logEventWithParams("albumlist_title_click", map);
    }

    public static void reportAlbumListClose() {
        AnalyticsUtils.logEvent("albumlist_close");
    }

    public static void reportAlbumFunctionClick() {
        AnalyticsUtils.logEvent("album_function_icon");
    }

    public static void reportAlbumListItemClick() {
        AnalyticsUtils.logEvent("albumlist_list_click");
    }

    public static void reportEditPageCancel() {
        AnalyticsUtils.logEvent("edit_page_cancel");
    }

    public static void reportEditPageSave(OxygenSuitBean oxygenSuitBean, Map<String, OxygenSuitItemBean> filterSuitBeanMap,
                                          String blurId, int blurAlpha, Map<Integer, FacePartSubItemBean> facePartInfoList) {
        // Every save report carries a suit entry and a blur entry; filter and face-part entries
        // are added only for types found in the given maps.
        Map<String, String> map = new HashMap<>(32);

        //美肤tab
        if (oxygenSuitBean != null && !oxygenSuitBean.isRealOriginal()) {
            String filterId;
            // A suit that is not the real original but is still flagged original logs the none
            // label; any other suit logs its id with a TZ prefix (id 12 gives TZ12) together with
            // its alpha.
            if (!oxygenSuitBean.isOriginal()) {
                filterId = String.format("TZ%s", oxygenSuitBean.getId());
                map.put("套装使用", filterId);
                map.put("套装滑杆值", String.valueOf(oxygenSuitBean.getAlpha()));
            } else {
                map.put("套装使用", "无");
            }

        } else {
            // Reached for a null suit as well as for a real-original one.
            map.put("套装使用", "原图");
        }
        if (filterSuitBeanMap != null) {
            // Walks the fixed list of filter names rather than the map, so entries under other
            // names are never logged; each filter found logs its own id as the key and its alpha
            // as the value.
            String[] filterNames = MakeupConfig.FilterTypeNames.names;
            for (String filterName : filterNames) {
                OxygenSuitItemBean filterBean = filterSuitBeanMap.get(filterName);
                if (filterBean != null) {
                    map.put(filterBean.getId(), String.valueOf(filterBean.getAlpha()));
                }
            }
        }

        String faceName = null;
        //美型tab //美妆tab
        if (facePartInfoList != null) {
            // Likewise only codes in MakeupTypeCodes.codes are looked up; each item found logs its
            // alpha under its type name.
            for (int type : MakeupConfig.MakeupTypeCodes.codes) {
                FacePartSubItemBean facePartSubItemBean = facePartInfoList.get(type);

                if (facePartSubItemBean != null) {
                    map.put(
                            MakeupConfig.MakeupTypeCodes.getTypeName(facePartSubItemBean.getIntType()),
                            String.valueOf(facePartSubItemBean.getAlpha()));
                    // For type codes 101 to 104 the name from getFaceTypeName is also kept; if
                    // several are present, the last one in codes order wins.
                    if (facePartSubItemBean.getIntType() == 101 || facePartSubItemBean.getIntType() == 102
                            || facePartSubItemBean.getIntType() == 103 || facePartSubItemBean.getIntType() == 104) {
                        faceName = MakeupConfig.MakeupTypeCodes.getFaceTypeName(facePartSubItemBean.getIntType());
                    }
                }
            }
        }
        // The face-type key is added only when one of those four codes was present.
        if (faceName != null) {
            map.put("使用瘦脸的脸型", faceName);
        }
        //虚化
        if (!TextUtils.isEmpty(blurId) && !blurId.equals("0")) {
            map.put("虚化效果", blurId);
            map.put("虚化使用", String.valueOf(blurAlpha));
        } else {
            // Null, empty and "0" blur ids all end up here, and blurAlpha is then not logged.
            map.put("虚化效果", "无");
        }
        AnalyticsUtils.logEventWithParams("edit_page_save", map);
    }

    public static void reportFunctionTabClick(String tabName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("edit_funtiontab_click", tabName);
        AnalyticsUtils.logEventWithParams("edit_funtiontab_click", map);
    }

    public static void reportBeautyChoose(String functionKey, String functionValue) {
        Map<String, String> map = new HashMap<>(2);
        map.put("edit_beauty_function_value", functionKey);
        AnalyticsUtils.logEventWithParams("edit_beauty_choose", map);
    }

    public static void reportBeautyFunctionClick(String functionName) {
        Map<String, String> map = new HashMap<>(2);
        // Null or empty names are logged as the none label; the beauty click, choose and reset
        // reports all share the edit_beauty_choose event and differ only in their parameter key.
        map.put("editbeauty_function_click", TextUtils.isEmpty(functionName) ? "无" : functionName);
        AnalyticsUtils.logEventWithParams("edit_beauty_choose", map);
    }

    public static void reportBeautyReset() {
        Map<String, String> map = new HashMap<>(2);
        map.put("reset_confirm", "重置确认");
        AnalyticsUtils.logEventWithParams("edit_beauty_choose", map);
    }

    public static void reportFenweiFunctionClick(String functionName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("氛围一级功能点击", TextUtils.isEmpty(functionName) ? "无" : functionName);
        // The fenwei click, reset and slide reports share edit_fenwei_choose in the same way and
        // differ only by key.
        AnalyticsUtils.logEventWithParams("edit_fenwei_choose", map);
    }

    public static void reportFenweiReset() {
        Map<String, String> map = new HashMap<>(2);
        map.put("重置确认", "重置确认");
        AnalyticsUtils.logEventWithParams("edit_fenwei_choose", map);
    }

    public static void reportFenweiSlide(String functionName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("氛围滑杆调整", functionName);
        AnalyticsUtils.logEventWithParams("edit_fenwei_choose", map);
    }

    public static void reportXuhuaClick(BlurBean blurBean) {
        Map<String, String> result = new HashMap<>(2);
        // A null bean and the original blur both log the none label; any other bean logs its ID.
        if (blurBean != null && !blurBean.isOriginal()) {
            result.put("edit_xuhua_click", blurBean.getID());
        } else {
            result.put("edit_xuhua_click", "无");
        }
        AnalyticsUtils.logEventWithParams("edit_xuhua_click", result);
    }

    public static void reportXuhuaValueChange(BlurBean blurBean) {
        Map<String, String> result = new HashMap<>(2);
        if (blurBean != null && !blurBean.isOriginal()) {
            result.put("edit_xuhua_valuechange", blurBean.getID());
        } else {
            result.put("edit_xuhua_valuechange", "无");
        }
        AnalyticsUtils.logEventWithParams("edit_xuhua_valuechange", result);
    }

    public static void reportOxygenStyleChoose(String oxygenStyleId) {
        Map<String, String> result = new HashMap<>(2);
        // Null and "pure" ids log the original label, "0" logs the none label, and any other id
        // gets a TZ prefix, e.g. "7" gives TZ7, matching the suit labels in reportEditPageSave.
        if (oxygenStyleId != null && !"pure".equals(oxygenStyleId)) {
            if (!"0".equals(oxygenStyleId)) {
                result.put("edit_oxygenstyle_choose", String.format("TZ%s", oxygenStyleId));
            } else {
                result.put("edit_oxygenstyle_choose", "无");
            }
        } else {
            result.put("edit_oxygenstyle_choose", "原图");
        }
        AnalyticsUtils.logEventWithParams("edit_oxygenstyle_choose", result);
    }

    public static void reportOxygenStyleValueChange(String oxygenStyleId) {
        Map<String, String> result = new HashMap<>(2);
        // Same mapping as reportOxygenStyleChoose, but under the value-change event.
        if (oxygenStyleId != null && !"pure".equals(oxygenStyleId)) {
            if (!"0".equals(oxygenStyleId)) {
                result.put("edit_oxygenstyle_valuechange", String.format("TZ%s", oxygenStyleId));
            } else {
                result.put("edit_oxygenstyle_valuechange", "无");
            }
        } else {
            result.put("edit_oxygenstyle_valuechange", "原图");
        }
        AnalyticsUtils.logEventWithParams("edit_oxygenstyle_valuechange", result);
    }
}
