/*
 * Shows a non-cancelable progress dialog for a download group. The Builder inflates the layout,
 * keeps its progress TextView, and registers the dialog as a listener on the group that
 * DownloadDispatcher returns for taskKey. The group's per-task start, wait, progress and success
 * callbacks rewrite the progress text, while failure and whole-batch callbacks change nothing.
 * Closing it is left to the caller.
 */
package com.renvozo.oxygen.framework.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.download.DownloadDispatcher;
import com.renvozo.oxygen.common.download.DownloadError;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.framework.R;

import java.util.Locale;

public class DownloadingDialog extends Dialog implements BatchDownloadListener {

    private TextView progressView;

    public DownloadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onDownLoadStart(DownloadTask task) {
    }

    @Override
    public void onDownLoadSucess(DownloadTask task) {
        // Success always shows 100, whatever progress value was last reported.
        setProgress(100);
    }

    @Override
    public void onDownLoadProgress(DownloadTask task, int progress) {
        setProgress(progress);
    }

    @Override
    public void onDownLoadWait(DownloadTask task) {
        // A task that is waiting resets the text to 0.
        setProgress(0);
    }

    @Override
    public void onDownLoadFail(DownloadTask task, DownloadError error) {

    }

    @Override
    public void onAllDownLoadProgress(int progress) {

    }

    @Override
    public void onAllDownLoadComplete(int successSize, int failSize) {

    }


    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.printThrowable(e);
        }
    }

    private void setProgress(int progress) {
        if (progressView != null) {
            // The label string is followed by the number and a literal percent sign (%%). For
            // example, progress 42 gives the label then "42%". Updates that arrive while
            // progressView is null are dropped.
            String tip = String.format(Locale.getDefault(), "%s%d%%", ResourceUtils.getString(R.string.common_downloading_dialog_progress), progress);
            progressView.setText(tip);
        }
    }

    public static class Builder {

        private Context context;
        private String taskKey;

        public Builder(Context context, String taskKey) {
            this.context = context;
            this.taskKey = taskKey;
        }

        public DownloadingDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final DownloadingDialog dialog = new DownloadingDialog(context, R.style.DownloadingDialog);

            View layout = inflater.inflate(R.layout.common_downloading_dialog_layout, null);

            dialog.progressView = (TextView) layout.findViewById(R.id.tv_common_downloading_progress);

            // The dialog registers before it is shown, so progress reported before show() is
            // already written into the text view.
            DownloadDispatcher.getInstance().getGroup(taskKey).addListener(dialog);

            // Neither the back key nor an outside tap closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

            return dialog;
        }
    }


}
