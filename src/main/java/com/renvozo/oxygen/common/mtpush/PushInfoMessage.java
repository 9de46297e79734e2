/*
 * Adapts the SDK's PushInfo and its channel to the PushMessage interface. Each field getter
 * returns null when info is null, and the popup getters also return null when popInfo is null. The
 * host of the push URI can change the text: a feedback host replaces the title and content with
 * the app's own string resources.
 */
package com.renvozo.oxygen.common.mtpush;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * 实现的方法主要利用了PushInfo提供的功能，如PushInfo 为空则返回null
 */
public class PushInfoMessage implements PushMessage {

    private PushInfo info = null;
    private PushChannel channel = null;

    public PushInfoMessage(PushInfo info, PushChannel channel) {
        this.info = info;
        this.channel = channel;
    }

    @Override
    public String getId() {
        if (info == null) {
            return null;
        }
        return info.id;
    }

    @Override
    public String getTitle() {
        // getHost is null when info or its uri is missing, so this override needs a parseable uri
        // whose host is feedback.
        if ("feedback".equals(getHost())) {
            return OxygenApplication.getApplication().getString(R.string.main_app_name);
        }
        if (info == null) {
            return null;
        }
        return info.title;
    }

    @Override
    public String getContent() {
        if ("feedback".equals(getHost())) {
            return OxygenApplication.getApplication().getString(R.string.setting_push_feedback_content);
        }
        if (info == null) {
            return null;
        }
        return info.desc;
    }

    @Override
    public String getAttachment() {
        if (info == null) {
            return null;
        }
        return info.attachment;
    }

    @Override
    public String getUri() {
        if (info == null) {
            return null;
        }
        return info.uri;
    }

    @Override
    public String getHost() {
        if (TextUtils.isEmpty(getUri())) {
            return null;
        }
        return Uri.parse(getUri()).getHost();
    }

    @Override
    public String getUrl() {
        if (info == null) {
            return null;
        }
        return info.url;
    }

    @Override
    public String getPopupTitle() {
        if (info == null || info.popInfo == null) {
            return null;
        }
        return info.popInfo.title;
    }

    @Override
    public String getPopupDesc() {
        if (info == null || info.popInfo == null) {
            return null;
        }
        return info.popInfo.desc;
    }

    @Override
    public String[] getPopupButtons() {
        if (info == null || info.popInfo == null) {
            return null;
        }
        return info.popInfo.buttons;
    }

    @Override
    public String getExtra() {
        if (info == null) {
            return null;
        }
        return info.extra;
    }

    @Override
    public PushInfo getPushInfo() {
        return info;
    }

    @Override
    public PushChannel getPushChannel() {
        return channel;
    }
}
