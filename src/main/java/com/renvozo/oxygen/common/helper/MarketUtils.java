/*
 * Opens the app's store page and shows the rate-or-feedback dialog. showPraiseDialog sends the
 * positive button to openMarket and the negative one to FeedbackActivity. openMarket picks Google
 * Play on the Google channel and the device's default market otherwise. openGooglePlay first
 * targets the Play Store app directly and falls back to the web store page. Failures in the store
 * helpers are caught and logged rather than thrown.
 */
package com.renvozo.oxygen.common.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.analytics.PushStatistics;
import com.renvozo.oxygen.setting.activity.FeedbackActivity;

public class MarketUtils {


    /**
     * 弹窗, 提醒建议或评价
     */
    public static CommonDialog showPraiseDialog(final Context context, String packageName) {
        // The packageName argument becomes the dialog message text, while the store link uses the
        // context's own package name.
        CommonDialog commonDialog = new CommonDialog.Builder(context).
                setMessage(packageName).
                setTitle(" ")
                .setLayoutRes(R.layout.praise_dialog_alert)
                .setPositiveButton(R.string.common_give_us_praise, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketUtils.openMarket(context, context.getPackageName());
                        // Each exit from the dialog (positive, negative or cancel) reports the
                        // same rating event with an empty value.
                        PushStatistics.reportRatingPopupShow("");
                    }
                }).setNegativeButton(R.string.common_give_us_advice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, FeedbackActivity.class);
                        // Tells FeedbackActivity it was not opened from a push.
                        intent.putExtra("extral_push", false);
                        context.startActivity(intent);

                        PushStatistics.reportRatingPopupShow("");
                    }
                })
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .create();

        if (commonDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = commonDialog.getWindow().getAttributes();
            // Lowers the window's y offset by 39 dp converted to pixels before the dialog is
            // shown.
            lp.y -= com.renvozo.library.util.device.DeviceUtil.dip2px(39.0F);
            commonDialog.getWindow().setAttributes(lp);
        }

        commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PushStatistics.reportRatingPopupShow("");
            }
        });
        // Shown before returning, so the caller receives the live dialog.
        commonDialog.show();
        return commonDialog;
    }



    /**
     * 在不同应用市场打开应用市场
     */
    public static void openMarket(Context context, String packageName) {
        if (AppEnvironment.isGoogleChannel()) {
            openGooglePlay(context, packageName);
        } else {
            openMarketFallback(context, packageName);
        }
    }

    public static void openGooglePlay(Context context, String packageName) {
        try {
            // If the Play Store app is not installed, the launch intent is null, so setComponent
            // throws and the web fallback below runs.
            Intent marketIntent = context.getPackageManager().
                    getLaunchIntentForPackage("com.android.vending");
            marketIntent.setComponent(new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(marketIntent);
        } catch (Exception e) {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName));
                // NEW_TASK lets this start from a non-Activity context such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                Debug.e(e2);
            }
        }
    }

    /**
     * 在设备自带市场打开应用市场
     */
    public static void openMarketFallback(Context context, String packageName) {
        try {
            String mAddress = "market://details?id=" + packageName;
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse(mAddress));
            context.startActivity(marketIntent);
        } catch (Exception e) {
            Log.e("MarketUtil", "openApplicationMarket failed.");
            e.printStackTrace();
        }
    }
}
