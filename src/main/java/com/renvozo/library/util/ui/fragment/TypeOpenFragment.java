/*
 * Fragment base that, like the dialog variant, forwards the host activity's open type into every
 * Intent it starts, and on its first onStart runs LayoutHelper over its own root view once. The
 * host's class decides where the value comes from: TypeOpenFragmentActivity first, then
 * TypeOpenActivity, else -1.
 */
package com.renvozo.library.util.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.LayoutHelper;
import com.renvozo.library.util.ui.activity.TypeOpenActivity;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

/**
 * 将宿主Activity的“打开方式”传递给所启动Activity的Fragment基类
 *
 */
public class TypeOpenFragment extends Fragment {

    protected boolean layoutApplied = false;

    @Override
    public void onStart() {
        super.onStart();
        // The flag makes the pass run on the first onStart of this instance only; later onStart
        // calls skip it.
        if (!layoutApplied) {
            layoutApplied = true;

            // The root view from onCreateView is cast to ViewGroup, so a root of any other View
            // type throws ClassCastException here.
            View view = getView();
            LayoutHelper.apply((ViewGroup)view, false);
        }
    }


    /**
     * 访问Activity的“打开方式”并传递给下一个Activity
     *
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {
        Activity activty = getActivity();
        // A detached fragment has no activity, so the Intent goes to super without an open type
        // extra.
        if (activty != null) {
            // 根据宿主Activity的类型取得“打开方式”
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
            // 根据宿主Activity的类型取得“打开方式”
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
