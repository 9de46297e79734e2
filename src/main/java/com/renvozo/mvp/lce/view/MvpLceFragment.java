package com.renvozo.mvp.lce.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.mvp.R;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;

/**
 * <p>
 * 如果您的fragment有3中状态,loading,content,error可以继承这个.<br/>
 * <br/>
 * 请注意:您的content view必须实现{@link android.view.View}<br/>
 * 如果您的view不实现view,建议使用{@link MvpBaseFragment}<br/>
 * </p>
 *
 * @see MvpBaseActivity
 * @see MvpLceFragment
 * @see MvpPresenter
 */
public abstract class MvpLceFragment<CV extends View, V extends LceView, P extends MvpPresenter<V>>
        extends MvpBaseFragment<V, P>
        implements LceView {

    protected View loadingView;
    protected CV   contentView;
    protected View errorView;

    /**
     * Find loadingView of layout
     *
     * @return loadingView
     */
    @NonNull
    protected View findLoadingView(View rootView) {
        return rootView.findViewById(R.id.loadingView);
    }

    /**
     * Find contentView of layout
     *
     * @return contentView
     */
    @NonNull
    protected CV findContentView(View rootView) {
        // The cast is unchecked. CV erases to View, so a wrong view type fails with
        // ClassCastException where contentView is used as CV, not here.
        return (CV) rootView.findViewById(R.id.contentView);
    }

    /**
     * Find errorView of layout
     *
     * @return errorView
     */
    @NonNull
    protected View findErrorView(View rootView) {
        return rootView.findViewById(R.id.errorView);
    }

    /**
     * The lookups use the root view passed in, so they run again each time the fragment's view is
     * recreated. The fields then refer to the new views. The layout must contain errorView, or
     * setting the click listener throws NullPointerException.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = findLoadingView(view);
        contentView = findContentView(view);
        errorView = findErrorView(view);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRetry();
            }
        });
    }

    /**
     * Called when the error view is clicked
     */
    protected abstract void onRetry();
}
