package com.renvozo.oxygen.selfie.data.entity;

import android.text.TextUtils;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * The H5 entrance shown on the camera's bottom bar: its icon and the page it opens.
 */
public class SelfieH5EntranceBean extends BaseBean {
    private String icon;
    private String link;

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public boolean isDataCorrect() {
        return !TextUtils.isEmpty(icon) && !TextUtils.isEmpty(link);
    }
}
