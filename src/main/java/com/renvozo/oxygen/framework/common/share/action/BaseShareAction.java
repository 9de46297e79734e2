/*
 * Base for the per-platform share actions. It keeps the host callback (activity and loading
 * dialog), the share params and an optional result reporter. Platform SDK events reach the
 * overridable hooks through platformListener, and the default result hook wraps the ResultBean in
 * a ShareResult and sends it to the reporter under the params' platform name. Two helpers send a
 * video with ACTION_SEND straight to one app; they report a -1001 result as soon as the activity
 * starts, and return false on any missing precondition or thrown exception. getVideoUri maps a
 * file path to a media store Uri, inserting a row when none exists.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.platform.PlatformActionListener;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.StoragePathProvider;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享的基类
 */

public abstract class BaseShareAction {
    /**
     * May be null; every helper checks it before using the activity it supplies.
     */
    protected ShareCallback callback;
    protected ShareParams params;
    /**
     * Created lazily by onPlatformResult or replaced by the video helpers; reportResult sends
     * nothing while it is null.
     */
    protected ShareResult shareResult;
    /**
     * Optional; when null, results are dropped without error.
     */
    protected ShareCallback2 reporter;

    /**
     * Forwards the platform callbacks to the overridable hooks. Subclasses register this listener
     * so that their onPlatformResult sees the events.
     */
    protected PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onStart(BasePlatform platform, int event) {
            BaseShareAction.this.onPlatformEvent(platform, event);
        }

        @Override
        public void onComplete(BasePlatform platform, int event, ResultBean result, Object... parameters) {
            BaseShareAction.this.onPlatformResult(platform, event, result, parameters);
        }

        @Override
        public void onCancel(BasePlatform platform, int event) {
            BaseShareAction.this.onPlatformCancel(platform, event);
        }
    };


    public BaseShareAction(ShareCallback callback, ShareParams params, ShareCallback2 reporter) {
        this.callback = callback;
        this.params = params;
        this.reporter = reporter;
    }


    /**
     * Does nothing when there is no callback or the activity is gone or finishing, so it can be
     * called after the host has closed.
     */
    protected void showToast(int resId) {
        if (callback == null) {
            return;
        }

        Activity activity = callback.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtils.showToast(activity, activity.getResources().getString(resId));
    }

    protected void onPlatformEvent(BasePlatform platform, int event) {

    }

    protected void onPlatformCancel(BasePlatform platform, int event) {
    }

    /**
     * Default result handling: reuses one ShareResult per action, overwriting its ResultBean on
     * every event, then reports. Subclasses call this first and then react in the UI.
     */
    protected void onPlatformResult(BasePlatform platform, int event, ResultBean result, Object... parameters) {
        if (shareResult == null) {
            shareResult = new ShareResult();
        }
        shareResult.setResult(result);
        reportResult();
    }

    /**
     * Subclasses call this before touching params or the activity; it is true only when the
     * callback, a live activity and params are all present.
     */
    protected boolean isAvailable() {
        if (callback == null) {
            return false;
        }

        Activity activity = callback.getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        if (params == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns false without launching when the target package is not installed; callers then show
     * their platform's not-installed toast.
     */
    boolean shareVideoToApp(final String videoPath, String packageName) {
        if (callback == null) {
            return false;
        }
        if (params == null) {
            return false;
        }
        Activity activity = callback.getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (!com.renvozo.library.util.device.DeviceUtil.isAppInstalled(packageName)) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Setting the package sends the intent directly to that app instead of showing a chooser.
        intent.setPackage(packageName);

        intent.putExtra(Intent.EXTRA_TEXT, params.getText());

        intent.setType("video/*");

        Uri uri = null;
        // Build.VERSION_CODES 引用安卓高版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = StoragePathProvider.getUriForFile(new File(videoPath));
        } else {
            uri = Uri.fromFile(new File(videoPath));

        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            activity.startActivity(intent);

            // The -1001 result is reported as soon as the target activity starts; the other app's
            // own outcome is not observed.
            shareResult = new ShareResult();
            shareResult.setResult(new ResultBean(-1001, ""));
            reportResult();

        } catch (Exception e) {
            // Any failure to start the activity, such as no matching handler, yields false.
            Debug.e(e);
            return false;
        }

        return true;
    }

    /**
     * Needs a reporter, params and a result; the platform string from params is the key the
     * reporter receives.
     */
    protected void reportResult() {
        if (reporter == null) {
            return;
        }

        if (params == null) {
            return;
        }
        if (shareResult == null) {
            return;
        }
        reporter.onShare(params.getPlatform(), shareResult);
    }

    /**
     * Queries the activities in packageName that accept a video ACTION_SEND and keeps those whose
     * class name contains the package name. An exact match on the ShareImgUI class wins; otherwise
     * the first kept entry becomes the explicit target.
     */
    protected boolean shareVideoViaResolver(final String videoPath, String packageName) {
        if (callback == null) {
            return false;
        }
        if (params == null) {
            return false;
        }
        Activity activity = callback.getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        try {
            Intent intentOrg = new Intent(Intent.ACTION_SEND);
            intentOrg.setType("video/*");
            intentOrg.setPackage(packageName);
            PackageManager manager = BaseApplication.getApplication().getPackageManager();
            List<ResolveInfo> apps = manager.queryIntentActivities(intentOrg,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // No handler in that package means nothing can be launched, so false.
            if (apps == null || apps.isEmpty()) {
                return false;
            }
            List<String> names = new ArrayList<String>();
            String wechatadtione = null;
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo res = apps.get(i);
                // Skips null entries and activities whose class name does not contain the package
                // name, e.g. class com.example.app.Share is kept for package com.example.app.
                if (res == null || res.activityInfo == null || res.activityInfo.name == null || !res.activityInfo.name.contains(packageName)) {
                    continue;
                }

                // For this one package, API 24 and later use the media store Uri from getVideoUri;
                // every other case uses StoragePathProvider's Uri. The extras are put again on
                // each kept entry with the same values.
                if ("com.tencent.mm".equalsIgnoreCase(packageName)) {
                    Uri uri;
                    //判断系统版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = getVideoUri(videoPath);

                    } else {
                        uri = StoragePathProvider.getUriForFile(new File(videoPath));

                    }
                    intentOrg.putExtra(Intent.EXTRA_STREAM, uri);
                } else {

                    intentOrg.putExtra(Intent.EXTRA_STREAM,  StoragePathProvider.getUriForFile(new File(videoPath)));
                }

                intentOrg.putExtra(Intent.EXTRA_TEXT, params.getText());
                // Build.VERSION_CODES 引用安卓高版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentOrg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                names.add(res.activityInfo.name);
                // An exact match ends the loop early so it is chosen over entries collected before
                // it.
                if ("com.tencent.mm.ui.tools.ShareImgUI".equalsIgnoreCase(res.activityInfo.name)) {
                    wechatadtione = res.activityInfo.name;
                    break;
                }
            }

            if (names.isEmpty()) {
                return false;
            }

            if (wechatadtione != null) {
                // Pins the explicit component so Android starts exactly the chosen activity.
                intentOrg.setClassName(packageName, wechatadtione);
            } else {
                intentOrg.setClassName(packageName, names.get(0));
            }
            activity.startActivity(intentOrg);

            shareResult = new ShareResult();
            shareResult.setResult(new ResultBean(-1001, ""));
            reportResult();
        } catch (Exception e) {
            Debug.e(e);
            return false;
        }

        return true;
    }


    /**
     * 获取视频在媒体库中的 Uri，不存在时插入（用于微信分享）
     */
    public static Uri getVideoUri(String mPath) {
        Cursor cursor = BaseApplication.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{
                        mPath
                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before returning.
            cursor.close();
            return Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // No existing row: inserts one with DATA set to the path and returns the Uri from
            // ContentResolver.insert, which can be null.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, mPath);
            return BaseApplication.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

}
