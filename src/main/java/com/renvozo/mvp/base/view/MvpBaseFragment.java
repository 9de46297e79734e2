/*
 * Base fragment that is its own view and MvpCallback: it lazily builds a FragmentMvpDelegateImpl
 * around itself and forwards lifecycle callbacks to it, so the presenter is created and attached
 * during onAttach(Activity) and detached in onDestroy. On its first onStart it also turns off
 * motion event splitting across its whole view tree.
 */
package com.renvozo.mvp.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.MvpCallback;
import com.renvozo.mvp.base.delegate.FragmentMvpDelegate;
import com.renvozo.mvp.base.delegate.FragmentMvpDelegateImpl;

public abstract class MvpBaseFragment<V extends MvpView, P extends MvpPresenter<V>>
		extends Fragment
		implements MvpCallback<V, P>, MvpView {

	protected FragmentMvpDelegate<V, P> mMvpDelegate;
	/**
	 * Set on the first onStart and never cleared, so the touch change runs once per fragment
	 * instance.
	 */
	protected boolean mIsFirstStart;
	private P mPresenter;

	private void setFirstStart() {
		if (!mIsFirstStart) {
			mIsFirstStart = true;
			// The root view must be a ViewGroup or null; a null root, when the fragment has no
			// view, makes the call return at once.
			setViewGroupMultiTouchEnabled((ViewGroup) getView(), false);
		}
	}

	@SuppressLint("NewApi")
	private void setViewGroupMultiTouchEnabled(ViewGroup viewGroup, boolean isMultiTouchEnabled) {
		if (viewGroup == null) {
			return;
		}
		// setMotionEventSplittingEnabled exists from API 11; below that nothing changes.
		if (Build.VERSION.SDK_INT >= 11) {
			viewGroup.setMotionEventSplittingEnabled(isMultiTouchEnabled);
			final int childCount = viewGroup.getChildCount();
			// Recurses only into child ViewGroups, since splitting is a ViewGroup setting; plain
			// views are skipped.
			for (int i = 0; i < childCount; i++) {
				View view = viewGroup.getChildAt(i);
				if (view instanceof ViewGroup) {
					setViewGroupMultiTouchEnabled((ViewGroup) view, isMultiTouchEnabled);
				}
			}
		}
	}

	protected FragmentMvpDelegate.FragmentState getFragmentState() {
		// Reads the field directly, so a forwarded callback must already have created the
		// delegate.
		return mMvpDelegate.getFragmentState();
	}

	@NonNull
	protected FragmentMvpDelegate<V, P> getMvpDelegate() {

		if (mMvpDelegate == null) {
			mMvpDelegate = new FragmentMvpDelegateImpl<>(this, this);
		}

		return mMvpDelegate;
	}

	@NonNull
	@Override
	public V getMvpView() {
		return (V) this;
	}

	@NonNull
	@Override
	public P getPresenter() {
		if (mPresenter == null) {
			mPresenter = createPresenter();
		}
		return mPresenter;
	}

	@Override
	public void setPresenter(@NonNull P presenter) {
		mPresenter = presenter;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMvpDelegate().onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getMvpDelegate().onAttach(activity);
	}


	/**
	 * Not forwarded: the delegate learns of attachment only through onAttach(Activity).
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The delegate runs before super.onCreate, as in the activity base.
		getMvpDelegate().onCreate(savedInstanceState);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getMvpDelegate().onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getMvpDelegate().onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getMvpDelegate().onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		getMvpDelegate().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		getMvpDelegate().onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getMvpDelegate().onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		getMvpDelegate().onStart();
		// Runs after super.onStart, when getView returns the view built for this fragment.
		setFirstStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		getMvpDelegate().onStop();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getMvpDelegate().onViewCreated(view, savedInstanceState);
	}
}
