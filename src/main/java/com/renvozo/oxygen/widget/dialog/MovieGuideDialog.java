/*
 * Shows a guide dialog with a rounded picture, a close button and a try-now button. The builder
 * inflates the layout and wires both buttons to report to one optional listener and then dismiss.
 * It returns a cancelable dialog sized to its content. dismiss on the dialog logs any exception
 * instead of throwing it.
 */
package com.renvozo.oxygen.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.myxj.album2.widget.RoundImageView;
import com.renvozo.oxygen.R;

public class MovieGuideDialog extends Dialog {

    public MovieGuideDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    public void dismiss() {
        // Any exception from the platform dismiss is printed and swallowed, so callers never see
        // it.
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    public static class MovieGuideDialogBuilder {
        private Context context;
        /**
         * Read when a button is clicked, not when create runs, so a listener set after create
         * still receives clicks. It may be null.
         */
        private DialogInterface.OnClickListener clickListener;

        public MovieGuideDialogBuilder(Context context) {
            this.context = context;
        }

        public MovieGuideDialogBuilder setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public MovieGuideDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MovieGuideDialog dialog = new MovieGuideDialog(context, R.style.updateDialog);
            View layout = inflater.inflate(R.layout.selfie_movie_guide_dialog_layout, null);
            layout.findViewById(R.id.ifv_selfie_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The close button reports BUTTON_NEGATIVE before dismissing.
                        clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });

            layout.findViewById(R.id.tv_selfie_try_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The try-now button reports BUTTON_POSITIVE before dismissing.
                        clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            RoundImageView iv = (RoundImageView) layout.findViewById(R.id.iv_selfie_movide_guide_bg);
            // The corner radius is set before the image is set again below.
            iv.setRound(DeviceUtil.dip2px(8.0f));
            // Sets the image again with the bitmap the view already shows. The layout's drawable
            // must be a BitmapDrawable for the cast to hold.
            iv.setImageBitmap(((BitmapDrawable) iv.getDrawable()).getBitmap());
            dialog.setCancelable(true);
            // Cancelling by back or by an outside touch closes the dialog without calling the
            // click listener, which only the two buttons invoke.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            return dialog;
        }
    }

}
