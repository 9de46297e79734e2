package com.renvozo.oxygen.selfie.data.entity;

import com.google.gson.a.c;

import java.io.Serializable;

/**
 * 扶持用户内容实体类
 */

public class CoreUserContentBean implements Serializable {
    /**
     * There are no setters, so every field stays null unless filled from outside. The getters
     * return that null unchanged and supply no defaults.
     */
    @c(a = "confirm_title")
    private String mConfirmButton;
    @c(a = "cancel_title")
    private String mCancelButton;
    @c(a = "title")
    private String mTitleText;
    @c(a = "content")
    private String mContentText;
    @c(a = "push_id")
    private String mPushId;
    @c(a = "qq")
    private String mQqNumber;
    @c(a = "qq_key")
    private String mQqKey;

    public String getConfirmButton() {
        return mConfirmButton;
    }

    public String getCancelButton() {
        return mCancelButton;
    }

    public String getTitle() {
        return mTitleText;
    }

    public String getContent() {
        return mContentText;
    }

    public String getPushId() {
        return mPushId;
    }

    public String getQqNumber() {
        return mQqNumber;
    }

    public String getQqKey() {
        return mQqKey;
    }
}
