/*
 * Holds one chat message as a plain bean that DBHelper stores and reads through ChatDao: a numeric
 * id, uid, text content, role, time text and a failure flag. Every field is a boxed type, so any
 * of them may be null, including after the no-argument constructor.
 */
package com.renvozo.oxygen.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class Chat extends BaseBean {

    /**
     * DBHelper.getAllChats sorts on this column in descending order, so larger ids come first.
     */
    private Float id;
    private String uid;
    private String content;
    private Integer role;
    private String time;
    private Boolean chatFail;

    public Chat() {
    }

    public Chat(Float id, String uid, String content, Integer role, String time, Boolean chatFail) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.role = role;
        this.time = time;
        this.chatFail = chatFail;
    }

    public Float getId() {
        return id;
    }

    public void setId(Float id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getChatFail() {
        return chatFail;
    }

    public void setChatFail(Boolean chatFail) {
        this.chatFail = chatFail;
    }

    /**
     * Includes the full content, so logging a Chat writes out the message text.
     */
    @Override
    public String toString() {
        return "Chat{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", content='" + content + '\'' +
                ", role=" + role +
                ", time='" + time + '\'' +
                ", chatFail=" + chatFail +
                '}';
    }
}
