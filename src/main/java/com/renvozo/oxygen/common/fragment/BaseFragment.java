/*
 * Base fragment that applies LayoutHelper to its root view on its first onStart only. It keeps the
 * public paused flag true between onPause and onResume. It shifts its view for the status bar as
 * soon as that view is created. Inflation uses the host activity's inflater rather than the
 * fragment's own.
 */
package com.renvozo.oxygen.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.LayoutHelper;
import com.renvozo.oxygen.framework.common.util.StatusBarUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Set by the first onStart, so later starts skip LayoutHelper; protected so subclasses can see
     * whether the content was shown.
     */
    protected boolean startedOnce = false;
    public boolean paused = false;


    private void showContentOnce() {
        if (!startedOnce) {
            startedOnce = true;
            LayoutHelper.apply((ViewGroup) getView(), false);
        }
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Needs an attached activity, since getActivity() returns null before attach and after
        // detach.
        return getActivity().getLayoutInflater();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        showContentOnce();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.adjustViewForStatusBar(view);
    }
}
