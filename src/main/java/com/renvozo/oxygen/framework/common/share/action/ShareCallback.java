/*
 * Host hooks a share action uses: its activity, showing and closing the loading dialog, and
 * cancel.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;

public interface ShareCallback {
    Activity getActivity();

    void showLoading();

    void dismissLoading();

    void onCancel();
}
