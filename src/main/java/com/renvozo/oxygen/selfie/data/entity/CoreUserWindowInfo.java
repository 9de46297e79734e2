package com.renvozo.oxygen.selfie.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 扶持用户提示悬浮窗响应数据实体类
 * {
 * data": {
 * "zh-CN": {
 * "confirm_title": "前往群聊",
 * "cancel_title": "忍痛拒绝",
 * "title": "美美的你，无法抗拒",
 * "content": "发现群聊里有好多发型高手哦，不要满足于天生的好看，受人敬仰的美照势不可挡，快去群聊里找找乐子吧!",
 * "push_id": "12345670"
 * },
 * "zh-TW": {
 * "confirm_title": "前往群聊",
 * "cancel_title": "忍痛拒絕",
 * "title": "美美的你，無法抗拒",
 * "content": "發現羣聊裏有好多髮型高手喲，你也可以的",
 * "push_id": "12345670"
 * },
 */

public class CoreUserWindowInfo implements Serializable {
    /**
     * Keys are locale tags such as zh-CN and zh-TW, as in the sample above. A locale missing from
     * the map gives null from get().
     */
    @SerializedName("data")
    private HashMap<String, CoreUserContentBean> mMultiLanguageContent;

    /**
     * Stores the caller's map itself, so later edits by the caller show up here.
     */
    public CoreUserWindowInfo(HashMap<String, CoreUserContentBean> multiLanguageContent) {
        mMultiLanguageContent = multiLanguageContent;
    }

    public HashMap<String, CoreUserContentBean> getMultiLanguageContent() {
        return mMultiLanguageContent;
    }

}
