package com.renvozo.oxygen.common.mtpush;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * A push as the notification and its tap intent read it.
 */
public interface PushMessage {
    String getId();

    String getTitle();

    String getContent();

    String getAttachment();

    String getUri();

    String getHost();

    String getUrl();

    String getPopupTitle();

    String getPopupDesc();

    String[] getPopupButtons();

    String getExtra();

    PushInfo getPushInfo();

    PushChannel getPushChannel();
}
