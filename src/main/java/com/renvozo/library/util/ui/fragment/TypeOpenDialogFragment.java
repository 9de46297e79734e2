/*
 * DialogFragment that, before starting an activity, copies the host activity's open type into the
 * Intent's "default_open_type" extra so the launched activity inherits it.
 */
package com.renvozo.library.util.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.renvozo.library.util.ui.activity.TypeOpenActivity;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

/**
 * 将宿主Activity的“打开方式”传递给所启动Activity的DialogFragment
 */
public class TypeOpenDialogFragment extends DialogFragment {

    /**
     * 访问Activity的“打开方式”并传递给下一个Activity
     *
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {
        Activity activty = getActivity();
        if (activty != null) {
            // TypeOpenFragmentActivity is checked before TypeOpenActivity; a host of any other
            // class sends -1, and with no attached host the Intent is passed on untouched.
            if (activty instanceof TypeOpenFragmentActivity) {
                int openType = ((TypeOpenFragmentActivity) activty).getOpenType();
                intent.putExtra("default_open_type", openType);
            } else if (activty instanceof TypeOpenActivity) {
                int openType = ((TypeOpenActivity) activty).getOpenType();
                intent.putExtra("default_open_type", openType);
            } else {
                intent.putExtra("default_open_type", -1);
            }
        }
        // super runs whether or not an extra was added.
        super.startActivity(intent);
    }

    /**
     * 访问Activity的“打开方式”并传递给下一个Activity
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activty = getActivity();
        if (activty != null) {
            // Same host lookup as startActivity, so launches that expect a result also pass the
            // open type on, falling back to -1 for other hosts.
            if (activty instanceof TypeOpenFragmentActivity) {
                int openType = ((TypeOpenFragmentActivity) activty).getOpenType();
                intent.putExtra("default_open_type", openType);
            } else if (activty instanceof TypeOpenActivity) {
                int openType = ((TypeOpenActivity) activty).getOpenType();
                intent.putExtra("default_open_type", openType);
            } else {
                intent.putExtra("default_open_type", -1);
            }
        }

        super.startActivityForResult(intent, requestCode);
    }

}
