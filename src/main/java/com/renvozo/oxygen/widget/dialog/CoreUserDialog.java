/*
 * Builds a full-width alert dialog on top of CommonDialog whose title image gets rounded corners
 * and whose message text is split in two. The builder sets the layout and width before the base
 * create runs. create then adjusts the finished dialog's image and window. onViewInflated, a hook
 * of the base builder, moves the message's last line into a separate remark view.
 */
package com.renvozo.oxygen.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.util.BitmapShapeUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;

public class CoreUserDialog extends CommonDialog {

    /**
     * Protected and given no context; dialogs of this type come from the builder.
     */
    protected CoreUserDialog() {
        super(null, 0);
    }


    public static class CoreUserAlertDialog extends CommonDialog.Builder {

        public CoreUserAlertDialog(Context context) {
            super(context);
            // Set before create so the base builder inflates this layout at full width.
            this.layoutRes = R.layout.coreuser_dialog_alert;
            this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public CommonDialog create() {
            CommonDialog commonDialog = super.create();
            ImageView ivLeftBg = (ImageView) commonDialog.findViewById(R.id.iv_title_left_bg);
            if (ivLeftBg != null) {
                // Rounds the bitmap's corners with a 6dp radius (18px at density 3). The drawable
                // must be a BitmapDrawable for the cast to hold.
                Bitmap bitmap = BitmapShapeUtils
                        .toRoundBitmap(((BitmapDrawable) ResourceUtils.getDrawable(R.drawable.dialog_coreuser_left_bg)).getBitmap(),
                                DeviceUtil.dip2px(6), false);
                if (BitmapUtils.isAvailableBitmap(bitmap)) {
                    ivLeftBg.setImageBitmap(bitmap);
                } else {
                    // Falls back to the unrounded resource when the rounded bitmap is not usable.
                    ivLeftBg.setImageResource(R.drawable.dialog_coreuser_left_bg);
                }
            }
            Window window = commonDialog.getWindow();
            if (window != null) {
                // Applied after create so the window spans the screen width and fits its content
                // height.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return commonDialog;
        }

        @Override
        protected void onViewInflated(View layout) {
            super.onViewInflated(layout);
            // The last line of the message is shown separately as a remark.
            String[] contents = message.split("\n");
            // Only messages with two or more lines are split. For "A\nB\nC" the message view shows
            // "A\nB" and the remark shows "C". split drops trailing empty strings, so "A\nB\n"
            // gives "A" and "B".
            if (contents.length >= 2) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < contents.length - 1; i++) {
                    builder.append(contents[i]);
                    // Skips the newline after the last joined line, so the message has no trailing
                    // break.
                    if (i != contents.length - 1 - 1) {
                        builder.append("\n");
                    }
                }
                ((TextView) layout.findViewById(R.id.message)).setText(builder);
                ((TextView) layout.findViewById(R.id.tv_remark)).setText(contents[contents.length - 1]);
            }
        }

    }

}
