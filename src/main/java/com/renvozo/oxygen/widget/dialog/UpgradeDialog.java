/*
 * Builds an upgrade dialog from CommonDialog whose title background image gets 4dp rounded corners
 * and whose window is moved up by 12dp. Both changes are made on the dialog the base create
 * returns.
 */
package com.renvozo.oxygen.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.util.BitmapShapeUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;

public class UpgradeDialog extends CommonDialog {

    public static class UpgradeDialogBuilder extends CommonDialog.Builder {

        public UpgradeDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public CommonDialog create() {
            CommonDialog commonDialog = super.create();
            ImageView ivTitleBg = (ImageView) commonDialog.findViewById(R.id.iv_upgrade_title_bg);
            if (ivTitleBg != null) {
                // Rounds the title bitmap at 4dp (8px at density 2). It falls back to the plain
                // resource when the result is not a usable bitmap.
                Bitmap bitmap = BitmapShapeUtils.toRoundBitmap(
                        ((BitmapDrawable) ResourceUtils.getDrawable(R.drawable.dialog_update_title_bg)).getBitmap(),
                        DeviceUtil.dip2px(4), false);
                if (BitmapUtils.isAvailableBitmap(bitmap)) {
                    ivTitleBg.setImageBitmap(bitmap);
                } else {
                    ivTitleBg.setImageResource(R.drawable.dialog_update_title_bg);
                }
            }
            if (commonDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = commonDialog.getWindow().getAttributes();
                // Subtracts 12dp from the window's y offset, for example 24px at density 2.
                // setAttributes must follow for the change to reach the window.
                lp.y -= DeviceUtil.dip2px(12);
                commonDialog.getWindow().setAttributes(lp);
            }
            return commonDialog;
        }

    }

    /**
     * Protected and given no context; the builder is the way to get a dialog.
     */
    protected UpgradeDialog() {
        super(null, 0);
    }

}
