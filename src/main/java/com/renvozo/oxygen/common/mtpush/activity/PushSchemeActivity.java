/*
 * Entry point for push notifications and deep links. onResume reads the intent's URI and extras,
 * reports the push click, then opens the selfie camera, the recording flow or the feedback screen,
 * and finishes. The "record" host is the only path that keeps the activity open: it waits in
 * onActivityResult for request code 100 and turns that result into a "video_path" result for its
 * own caller.
 */
package com.renvozo.oxygen.common.mtpush.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;
import com.renvozo.oxygen.common.mtpush.PushReporter;
import com.renvozo.oxygen.framework.selfie.analytics.PushStatistics;
import com.renvozo.oxygen.selfie.data.entity.XunFeiInfo;
import com.renvozo.oxygen.selfie.util.SelfieCameraLauncher;
import com.renvozo.oxygen.setting.activity.FeedbackActivity;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * 根据schema进行跳转的跳板Activity
 */
public class PushSchemeActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that onResume passes to startFromXunFei, so results for any
        // other request are ignored and the activity stays open.
        if (requestCode != 100) {
            return;
        }

        // Any result closes this activity; only RESULT_OK passes the video back.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                XunFeiInfo xunFeiInfo = (XunFeiInfo) data.getSerializableExtra("EXTRA_KEY_XUNFEI_INFO");

                Intent resultIntent = new Intent();
                resultIntent.putExtra("video_path", xunFeiInfo.videoPath);
                setResult(RESULT_OK, resultIntent);
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检测深度链接是否合法
        Uri uri = getIntent().getData();
        // With no URI, the camera opens with default settings and no click is reported.
        if (uri == null) {
            SelfieCameraLauncher.startSelfieCamera(this);
            finish();
            return;
        }
        uri.getScheme();
        String CAMERA_HOST = uri.getHost();
        //统计
        String traceID = getIntent().getStringExtra("id");
        PushInfo pushInfo = (PushInfo) getIntent().getSerializableExtra("push_info");

        PushChannel channel = PushChannel.getPushChannel(getIntent().getIntExtra("push_channel", -1));
        // Reporting needs both a non-empty trace id and the serialized push info; the same pair
        // also gates the second report below.
        if (!TextUtils.isEmpty(traceID) && pushInfo != null) {
            PushReporter.reportPushClick(traceID, channel, pushInfo);
        }

        if ("record".equals(CAMERA_HOST)) {
            SelfieCameraLauncher.startFromXunFei(
                    this,
                    100,
                    uri.getQueryParameter("width"),
                    uri.getQueryParameter("height"),
                    uri.getQueryParameter("duration"));
            // Returns without finish() so this activity is still alive to receive the recording
            // result under request code 100.
            return;
        }

        String setId = getIntent().getStringExtra("setID");
        // The "setID" extra takes priority; the URI query parameter is read only when the extra is
        // missing or empty.
        if (TextUtils.isEmpty(setId)) {
            try {
                setId = uri.getQueryParameter("setID");
            } catch (Exception e) {
                Debug.e(e);
            }
        }

        // This branch is taken for every host except "feedback", including a URI with no host, so
        // unknown hosts fall back to the camera.
        if ("opencamera".equals(CAMERA_HOST) || !"feedback".equals(CAMERA_HOST)) {
            SelfieCameraLauncher.startFromPush(this, setId, getIntent().getBooleanExtra("custom_mt_push", false));
        } else {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extral_push", true);
            startActivity(intent);
        }

        if (!TextUtils.isEmpty(traceID) && pushInfo != null) {
            PushStatistics.reportPushClick(traceID);
        }
        finish();
    }
}
