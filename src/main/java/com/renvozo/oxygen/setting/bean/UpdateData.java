package com.renvozo.oxygen.setting.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * The update entry the update server holds: version x.y.z, the text shown and the APK url.
 */
public class UpdateData extends BaseBean {

    public String id;
    public String version;
    public String title;
    public String content;
    public String url;
    public String action;
    public String show_update;

    public String getContent() {
        return content;
    }

    /**
     * A forced update ("show_update" 1) is offered again once the dismiss interval has passed.
     */
    public boolean isForceUpdate() {
        return "1".equals(show_update);
    }
}
