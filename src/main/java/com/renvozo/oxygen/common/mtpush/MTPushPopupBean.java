/*
 * Popup data (title, content, buttons and URL) that buildIntent serializes to JSON for the
 * launched screen. It also has checks for whether a popup or a URL is present.
 */
package com.renvozo.oxygen.common.mtpush;

import android.text.TextUtils;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class MTPushPopupBean extends BaseBean {
    private String id;
    private String title;
    private String content;
    private String[] buttons;
    private String url;

    public MTPushPopupBean(String title, String content, String[] buttons, String url) {
        this.title = title;
        this.content = content;
        this.buttons = buttons;
        this.url = url;
    }

    public static final int DEFAULT_MT_PUSH_ID = -1;

    public String gePopuptUrl() {
        return url;
    }

    public String[] getPopupBtnDescription() {
        return buttons;
    }

    public String getPopupContent() {
        return content;
    }

    public String getPopupTitle() {
        return title;
    }

    /**
     * An empty buttons array still counts as content, so empty title and content with new
     * String[0] give false.
     */
    public boolean isPopNil() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && buttons == null;
    }

    public boolean isUrlNil() {
        return TextUtils.isEmpty(url);
    }
}
