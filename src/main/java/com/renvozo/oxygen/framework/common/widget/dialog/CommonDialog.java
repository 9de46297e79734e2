/*
 * Builds a styled alert dialog from a layout resource. The nested Builder collects title, message,
 * button texts, click listeners, callbacks and flags. create() then inflates the layout, fills or
 * hides each part, wires the clicks and cancel handling, and returns the dialog without showing
 * it. A title, message or button is shown only when its text was set, so one layout serves
 * one-button, two-button and message-less dialogs. Builder subclasses can change the layout or
 * size through the protected fields, and can adjust the inflated views in onViewInflated before
 * the content is set.
 */
package com.renvozo.oxygen.framework.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.R;

public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int theme) {

        super(context, theme);
    }

    /**
     * create() reads texts, colors, sizes and cancel flags at the moment it runs. The click
     * handlers, however, read the listener, callback and dismiss fields only when a click happens.
     * Changing those fields on the builder after create() therefore still changes how a built
     * dialog's buttons behave.
     */
    public static class Builder {
        protected String message;

        private String title;

        private String positiveText;

        private String negativeText;

        protected int layoutRes;

        private OnClickListener positiveListener;

        private OnClickListener negativeListener;

        private OnClickListener neutralListener;

        private PositiveListener positiveCallback;

        private NegativeListener negativeCallback;

        private boolean dismissOnPositive;

        private boolean dismissOnNegative;

        /**
         * 0 means keep the layout's button text size. A nonzero value goes to
         * Button.setTextSize(float), which treats it as sp.
         */
        private float buttonTextSize = 0;

        private boolean cancelable;

        private boolean canceledOnTouchOutside;

        private float messageTextSize = 0;

        /**
         * 0 means keep the layout's message color.
         */
        private int messageTextColor = 0;

        /**
         * -1 means keep the background defined in the layout for that button.
         */
        private int positiveBackground;

        private int negativeBackground;

        /**
         * -1 means keep the layout's text color. Because opaque white is also -1 as a color int,
         * that color reads as unset here.
         */
        private int negativeTextColor;

        private int positiveTextColor;

        /**
         * Pixel width and height used for the content LayoutParams in create(). They are protected
         * so subclasses can change them.
         */
        protected int dialogWidth;

        protected int dialogHeight;

        private Context context;

        /**
         * Defaults: cancelable by back key and outside touch, both buttons dismiss on click, and
         * backgrounds and text colors taken from the layout. The width is 300dp converted to
         * pixels, and the height is -2, which is ViewGroup.LayoutParams.WRAP_CONTENT.
         */
        public Builder(Context context) {
            cancelable = true;
            canceledOnTouchOutside = true;
            dismissOnPositive = true;
            dismissOnNegative = true;
            positiveBackground = -1;
            negativeBackground = -1;
            negativeTextColor = -1;
            positiveTextColor = -1;
            layoutRes = R.layout.common_mt_dialog_alert;
            dialogWidth = DeviceUtil.dipToPx(300);
            dialogHeight = -2;
            this.context = context;
        }

        /**
         * Without a context the message stays unchanged. Otherwise the resource text is cast to
         * String and handed to setMessage(String).
         */
        public Builder setMessage(int messageResId) {

            if (context == null)
                return this;

            setMessage((String) context.getText(messageResId));

            return this;
        }

        /**
         * The text is set only when a context exists, but the listener is stored either way. If
         * positiveText is still null at create(), the positive button is hidden and this listener
         * is never wired.
         */
        public Builder setPositiveButton(int positiveResId, OnClickListener listener) {

            if (context != null) {

                positiveText = (String) context.getText(positiveResId);
            }

            positiveListener = listener;

            return this;
        }

        /**
         * Stores a NegativeListener in its own field, apart from the OnClickListener, so both can
         * be set; a click runs the listener first and then this callback. create() also installs
         * this callback as the dialog's cancel handler.
         */
        public Builder setNegativeButton(int negativeResId, final NegativeListener callback) {

            negativeCallback = callback;

            this.negativeText = context.getString(negativeResId);

            return this;
        }

        /**
         * Like the negative overload, this stores a callback that create() also uses as the cancel
         * handler. If both callbacks are set, the positive one's cancel handler replaces the
         * negative one's, so cancelling runs only the positive callback.
         */
        public Builder setPositiveButton(int positiveResId, final PositiveListener callback) {

            positiveCallback = callback;

            positiveText = context.getString(positiveResId);

            return this;
        }

        public Builder setMessage(String message) {

            this.message = message;

            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener listener) {

            this.positiveText = positiveText;

            positiveListener = listener;

            return this;
        }

        public Builder setCancelable(boolean cancelable) {

            this.cancelable = cancelable;

            return this;
        }

        public CommonDialog create() {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CommonDialog dialog = new CommonDialog(context, R.style.updateDialog);

            // The layout is inflated without a parent, so its root layout params are not used. The
            // size comes from dialogWidth and dialogHeight when setContentView is called below.
            View layout = inflater.inflate(layoutRes, null);

            // A null or empty title hides the whole title container, not just the text view.
            if (!TextUtils.isEmpty(title)) {

                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {

                layout.findViewById(R.id.ll_title_parent).setVisibility(View.GONE);
            }

            // Only a null text hides the button; an empty string still shows it.
            if (positiveText != null) {

                Button button = (Button) layout.findViewById(R.id.btn_positive);

                button.setText(positiveText);

                if (buttonTextSize != 0) {

                    button.setTextSize(buttonTextSize);
                }

                if (positiveBackground != -1) {

                    button.setBackgroundResource(positiveBackground);
                }

                if (positiveTextColor != -1) {

                    button.setTextColor(positiveTextColor);
                }

                (layout.findViewById(R.id.btn_positive)).setOnClickListener(new View.OnClickListener() {
                    // Per click: the listener receives which -1 (DialogInterface.BUTTON_POSITIVE),
                    // then the callback runs, then the dialog is dismissed if dismissOnPositive is
                    // true. With that flag false, the dialog stays open until the caller dismisses
                    // it.
                    public void onClick(View v) {

                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, -1);
                        }

                        if (positiveCallback != null) {
                            positiveCallback.onAction();
                        }

                        if (dismissOnPositive) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.btn_positive).setVisibility(View.GONE);
            }

            if (negativeText != null) {

                Button button = (Button) layout.findViewById(R.id.btn_negative);

                button.setText(negativeText);

                if (buttonTextSize != 0) {

                    button.setTextSize(buttonTextSize);
                }

                if (negativeBackground != -1) {

                    button.setBackgroundResource(negativeBackground);
                }

                if (negativeTextColor != -1) {

                    button.setTextColor(negativeTextColor);
                }

                (layout.findViewById(R.id.btn_negative)).setOnClickListener(new View.OnClickListener() {

                    // Mirrors the positive handler, passing which -2 (BUTTON_NEGATIVE) and
                    // checking dismissOnNegative. Dismissing does not fire the OnCancelListener,
                    // so a click never runs the negative callback a second time through cancel.
                    public void onClick(View v) {

                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, -2);
                        }

                        if (negativeCallback != null) {
                            negativeCallback.onAction();
                        }

                        if (dismissOnNegative) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                layout.findViewById(R.id.btn_negative).setVisibility(View.GONE);
            }

            // A null message hides the message view.
            if (message != null) {

                final TextView messageView = (TextView) layout.findViewById(R.id.message);

                messageView.setText(message);

                // Lets a long message scroll inside its own TextView instead of growing the dialog
                // past its height.
                messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

                if (messageTextColor != 0) {

                    messageView.setTextColor(messageTextColor);
                }

                if (messageTextSize != 0) {

                    // Unlike buttonTextSize, the sp unit is passed explicitly here.
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                }

                // A single line is centered, several lines are aligned to the start
                messageView.post(new Runnable() {
                    public void run() {

                        // This runs in a posted Runnable because getLineCount only reflects the
                        // wrapped text after layout. For example, a message that wraps to three
                        // lines gets START | CENTER_VERTICAL.
                        messageView.setGravity(messageView.getLineCount() == 1 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
                    }
                });
            } else {
                layout.findViewById(R.id.message).setVisibility(View.GONE);
            }

            // cancelable false stops the back key from cancelling. canceledOnTouchOutside false
            // stops taps outside the window from cancelling.
            dialog.setCancelable(cancelable);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            if (!cancelable && !canceledOnTouchOutside) {

                // Swallow all key events, including back
                dialog.setOnKeyListener(new OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                        return true;
                    }
                });
            }

            // Called after every standard part is filled but before setContentView, so a subclass
            // can still change or replace views in the layout.
            onViewInflated(layout);

            // The dialog window's content gets the configured width and height; dialogHeight
            // defaults to wrap content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(dialogWidth, dialogHeight)));

            // A cancel comes from the back key, an outside touch when allowed, or the
            // if_dialog_cancel view below. The button clicks only dismiss, so they do not reach
            // this handler.
            if (negativeCallback != null) {

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        negativeCallback.onAction();
                    }
                });
            }

            if (positiveCallback != null) {

                // A dialog holds one OnCancelListener, so when both callbacks exist this replaces
                // the handler set just above.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        positiveCallback.onAction();
                    }
                });
            }

            // This view is optional; a layout without it simply gets no extra close control.
            View view = layout.findViewById(R.id.if_dialog_cancel);

            if (view != null) {

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // cancel() first fires any OnCancelListener installed above. Then
                        // neutralListener receives which -2, the same value the negative button
                        // passes.
                        dialog.cancel();

                        if (neutralListener != null) {
                            neutralListener.onClick(dialog, -2);
                        }
                    }
                });
            }

            return dialog;
        }

        /**
         * Empty hook for subclasses, called with the filled layout before it becomes the dialog's
         * content.
         */
        protected void onViewInflated(View v) {
        }

        public Builder setTitle(int titleResId) {

            if (context == null) return this;

            // Same pattern as setMessage(int): without a context the title stays unchanged.
            setTitle((String) context.getText(titleResId));

            return this;
        }

        /**
         * As with the positive overload, the listener is stored even when no context is available
         * to resolve the text.
         */
        public Builder setNegativeButton(int negativeResId, OnClickListener listener) {

            if (context != null) {

                negativeText = (String) context.getText(negativeResId);
            }

            negativeListener = listener;

            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener listener) {

            this.negativeText = negativeText;

            negativeListener = listener;

            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean b) {

            canceledOnTouchOutside = b;

            return this;
        }

        /**
         * The layout must contain every id that create() looks up without a null check: both
         * buttons, the message view, and the title view or its container.
         */
        public Builder setLayoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;

            return this;
        }

        /**
         * With false, a positive click runs the listener and callback but leaves the dialog open.
         */
        public Builder setDismissOnPositive(boolean b) {

            this.dismissOnPositive = b;

            return this;
        }

        public Builder setDismissOnNegative(boolean b) {

            this.dismissOnNegative = b;

            return this;
        }
    }

    public interface PositiveListener {
        public void onAction();
    }

    public interface NegativeListener {
        public void onAction();
    }

    /**
     * Any Exception thrown by the platform dismiss is logged through Debug instead of reaching the
     * caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.printThrowable(e);
        }
    }
}
