/*
 * Opens the system chooser for an ACTION_SEND of a file. An image path wins over a video path and
 * is sent as image/jpeg; a video is sent as video/mp4. With neither, it returns without launching.
 * It reports no result and does not use the loading dialog.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.util.StoragePathProvider;

import java.io.File;

/**
 * 选择更多分享效果（系统自带功能）
 */
public class MoreShareAction extends BaseShareAction {

    public MoreShareAction(ShareCallback callback, ShareParams params, ShareCallback2 reporter) {
        super(callback, params, reporter);
    }

    public void share() {
        if (!isAvailable())
            return;
        Intent intent;
        File imgFile;
        if (!TextUtils.isEmpty(params.getImagePath())) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            imgFile = new File(params.getImagePath());
        } else if (!TextUtils.isEmpty(params.getVideoPath())) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/mp4");
            imgFile = new File(params.getVideoPath());
        } else {
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, StoragePathProvider.getUriForFile(imgFile));

        Activity activity = callback.getActivity();
        // The chooser title comes from a string resource.
        activity.startActivity(Intent.createChooser(intent, com.renvozo.library.util.res.ResourceUtils.getString(R.string.selfie_camera_confirm_share_tab_title)));
    }
}
