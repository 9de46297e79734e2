/*
 * Holds one filter's configuration, read with Gson field names: an id, a pure flag, a colour, a
 * strength and a list of per-language names. getFilterShowName picks a name for the device
 * language, falling back to English. toOxygenSuitItemBean turns the entry into a suit item
 * carrying only its id and strength.
 */
package com.renvozo.oxygen.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.framework.common.bean.BaseBean;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.util.List;

/**
 * 描述：滤镜配置实体
 */
public class FilterEntity extends BaseBean {

    public static final String DEFAULT_FILTER_ID = "0";

    public List<LangDataBean> getLangData() {
        return lang_data;
    }

    public void setLangData(List<LangDataBean> lang_data) {
        this.lang_data = lang_data;
    }

    /**
     * Maps the JSON key "ID" onto this field.
     */
    @SerializedName("ID")
    private String ID;
    private boolean isPure;
    private String color;
    private int alpha;
    private List<LangDataBean> lang_data;

    public String getId() {
        return ID;
    }

    public void setId(String ID) {
        this.ID = ID;
    }

    public boolean isPure() {
        return isPure;
    }

    public void setPure(boolean pure) {
        isPure = pure;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }


    /**
     * Scans the entries in order and returns the first one whose key equals the current language
     * code and whose name is non-empty. Otherwise it returns the name of the last "en" entry,
     * which may be null or empty. Example: with entries en="Warm" and zh="", under "zh" the result
     * is "Warm". If lang_data is null, the result is null.
     */
    public String getFilterShowName() {
        if (lang_data == null) {
            return null;
        }

        String current = LanguageTagUtils.getLanguageCode();
        String namene = null;
        for (LangDataBean bean : lang_data) {
            if ("en".equals(bean.getLangKey())) {
                namene = bean.getName();
            }

            if (current.equals(bean.getLangKey()) &&
                    !TextUtils.isEmpty(bean.getName())) {
                return bean.getName();
            }
        }

        return namene;
    }

    /**
     * Colour, the pure flag and the names are not carried over; only the id and alpha are.
     */
    @NonNull
    public OxygenSuitItemBean toOxygenSuitItemBean() {
        OxygenSuitItemBean oxygenSuitItemBean = new OxygenSuitItemBean();
        oxygenSuitItemBean.setId(getId());
        oxygenSuitItemBean.setAlpha(getAlpha());
        return oxygenSuitItemBean;
    }

    public static class LangDataBean {

        private String name;
        private String lang_key;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLangKey() {
            return lang_key;
        }

        public void setLangKey(String lang_key) {
            this.lang_key = lang_key;
        }
    }
}
