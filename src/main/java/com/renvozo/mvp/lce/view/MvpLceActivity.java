package com.renvozo.mvp.lce.view;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.mvp.R;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpPresenter;

/**
 * <p>
 * 如果您的activity有3中状态,loading,content,error可以继承这个.<br/>
 * <br/>
 * 请注意:您的content view必须实现{@link android.view.View}<br/>
 * 如果您的view不实现view,建议使用{@link MvpBaseActivity}<br/>
 * </p>
 *
 * @see MvpBaseActivity
 * @see MvpLceFragment
 * @see MvpPresenter
 */
public abstract class MvpLceActivity<CV extends View, V extends LceView, P extends MvpPresenter<V>>
        extends MvpBaseActivity<V, P>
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
    protected View findLoadingView() {
        return findViewById(R.id.loadingView);
    }

    /**
     * Find contentView of layout
     *
     * @return contentView
     */
    @NonNull
    protected CV findContentView() {
        // The cast is unchecked. CV erases to View, so a layout whose contentView has another type
        // fails with ClassCastException where the field is used as CV, not here.
        return (CV) findViewById(R.id.contentView);
    }

    /**
     * Find errorView of layout
     *
     * @return errorView
     */
    @NonNull
    protected View findErrorView() {
        return findViewById(R.id.errorView);
    }

    /**
     * Runs after every setContentView, so the three fields always point at the current layout. The
     * layout must contain errorView, or setting the click listener throws NullPointerException.
     */
    @Override public void onContentChanged() {
        super.onContentChanged();
        loadingView = findLoadingView();
        contentView = findContentView();
        errorView = findErrorView();
        // A tap anywhere on the error view calls onRetry.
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
