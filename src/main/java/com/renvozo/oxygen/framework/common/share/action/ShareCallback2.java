/*
 * Callback interface that receives a platform string and a ShareResult.
 */
package com.renvozo.oxygen.framework.common.share.action;

public interface ShareCallback2 {
    void onShare(String platform, ShareResult action);
}
