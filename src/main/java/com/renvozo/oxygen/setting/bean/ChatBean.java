package com.renvozo.oxygen.setting.bean;

import com.renvozo.oxygen.bean.Chat;
import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * One feedback message as the feedback server sends it; role 1 is a reply to the user.
 */
public class ChatBean extends BaseBean {

    public Float id;
    public String uid;
    public String content;
    public Integer role;
    public String time;

    public Chat toChat() {
        return new Chat(id, uid, content, role, time, false);
    }
}
