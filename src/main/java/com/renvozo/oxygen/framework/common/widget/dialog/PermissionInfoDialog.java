/*
 * Builds a non-cancelable dialog that explains requested permissions. The Builder takes a list of
 * permission names and a confirm listener. create() inflates the layout, decorates the optional
 * left title image with a clipped bitmap, and makes visible one row for each recognized
 * permission. The confirm button calls the listener and then dismisses the dialog.
 */
package com.renvozo.oxygen.framework.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.util.BitmapShapeUtils;

import java.util.List;

public class PermissionInfoDialog extends Dialog {

    public PermissionInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.printThrowable(e);
        }
    }

    public static class Builder {

        private OnClickListener confirmListener;

        private List<String> permissions;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmListener(OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setPermissions(List<String> permissions) {

            this.permissions = permissions;

            return this;
        }

        public PermissionInfoDialog create() {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final PermissionInfoDialog dialog = new PermissionInfoDialog(context, R.style.updateDialog);

            View layout = inflater.inflate(R.layout.common_permission_info_dialog_layout, null);

            ImageView ivLeft = (ImageView) layout.findViewById(R.id.iv_common_title_left_bg);

            // The left image is optional in the layout. The resource bitmap is clipped by
            // BitmapShapeUtils with a 6dp value. If BitmapUtils.isAvailable rejects the result,
            // the unclipped resource is used instead.
            if (ivLeft != null) {

                BitmapDrawable src = (BitmapDrawable) ResourceUtils.getDrawable(R.drawable.dialog_coreuser_left_bg);

                Bitmap result = BitmapShapeUtils.clipBitmap(647120, src.getBitmap(), DeviceUtil.dipToPx(6));

                if (BitmapUtils.isAvailable(result)) {

                    ivLeft.setImageBitmap(result);
                } else {

                    ivLeft.setImageResource(R.drawable.dialog_coreuser_left_bg);
                }
            }

            // A null or empty list reveals no row.
            if (permissions != null && permissions.size() > 0) {

                int resId = 0;

                // Example: CAMERA, ACCESS_COARSE_LOCATION and RECORD_AUDIO reveal the camera row
                // and the location row, while RECORD_AUDIO is skipped. Both location permissions
                // map to one row, and revealing a row twice changes nothing.
                for (String permisson : permissions) {

                    if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permisson)) {

                        resId = R.id.rl_common_permission_storage;
                    } else if ("android.permission.CAMERA".equals(permisson)) {

                        resId = R.id.rl_common_permission_camera;
                    } else if ("android.permission.READ_PHONE_STATE".equals(permisson)) {

                        resId = R.id.rl_common_permission_phone_state;
                    } else if ("android.permission.ACCESS_FINE_LOCATION".equals(permisson) || "android.permission.ACCESS_COARSE_LOCATION".equals(permisson)) {
                        resId = R.id.rl_common_permission_location;
                    } else {

                        // Skipping here means an unrecognized name never reuses the resId left
                        // from the previous iteration.
                        continue;
                    }

                    layout.findViewById(resId).setVisibility(View.VISIBLE);
                }
            }

            layout.findViewById(R.id.btn_common_confirm).setOnClickListener(new View.OnClickListener() {
                // The listener receives which -1 (DialogInterface.BUTTON_POSITIVE). The dialog is
                // dismissed afterwards whether or not a listener was set.
                public void onClick(View v) {

                    if (confirmListener != null) {

                        confirmListener.onClick(dialog, -1);
                    }

                    dialog.dismiss();
                }
            });

            // With cancel and outside touch both off, the only close path in this code is the
            // confirm button.
            dialog.setCancelable(false);

            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

            return dialog;
        }
    }


}
