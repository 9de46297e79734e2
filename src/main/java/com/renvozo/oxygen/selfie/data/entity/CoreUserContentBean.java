/*
 * Holds one set of popup texts parsed by Gson: button titles, title, content, a push id and qq
 * fields, exposed only through getters. Gson fills the private fields from the JSON keys named in
 * @SerializedName. Changing those key strings breaks parsing, while renaming the fields does not.
 */
package com.renvozo.oxygen.selfie.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 扶持用户内容实体类
 */

public class CoreUserContentBean implements Serializable {
    /**
     * Any key missing from the JSON leaves its field null, and its getter then returns null.
     */
    @SerializedName("confirm_title")
    private String mConfirmButton;
    @SerializedName("cancel_title")
    private String mCancelButton;
    @SerializedName("title")
    private String mTitleText;
    @SerializedName("content")
    private String mContentText;
    @SerializedName("push_id")
    private String mPushId;
    @SerializedName("qq")
    private String mQqNumber;
    @SerializedName("qq_key")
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
