/*
 * Hosts a bucket list and a thumbnail grid as child fragments on one screen, acting as the
 * callback for both and as the view of a MediaSelectionPresenter. Child events are routed either
 * to the presenter (selection, preview, media list) or to the hosting activity, which must
 * implement AlbumCallBack. The visibleFragmentTag string records which panel is on top and is
 * saved with the SelectionSpec so both survive recreation. Calls must run in lifecycle order:
 * onAttach binds the callback, onCreate reads the spec and initialises the presenter, and
 * onViewCreated builds the child fragments into the inflated containers.
 */
package com.renvozo.myxj.album2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.PreviewContract;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.myxj.album2.presenter.MediaSelectionPresenter;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.util.StatusBarUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;

import java.util.ArrayList;

/**
 * 相册表演层
 */
public class AlbumFragment extends MvpBaseFragment
        implements PreviewContract.View2,
        BucketFragment.BucketCallback,
        ThumbFragment.ThumbCallback {
    private BucketFragment bucketFragment;
    private ThumbFragment thumbFragment;
    private TextView errorTipView;
    private ObjectAnimator errorAnimator;
    private Handler mainHandler;

    /**
     * Either "BucketFragment" or "ThumbFragment", matching the child fragment tags; it decides in
     * initChildFragments whether the bucket panel starts shown or hidden.
     */
    private String visibleFragmentTag = "ThumbFragment";
    /**
     * Remembered from the last preview request that passed the null checks.
     */
    private AlbumMediaItem selectedItem;
    private LoadingDialog progressDialog;
    private SelectionSpec spec;

    private AlbumCallBack callBack;

    /**
     * Stores the spec under KEY_SPEC, the same key onCreate reads back, so SelectionSpec must be
     * Serializable.
     */
    public static AlbumFragment newInstance(SelectionSpec spec) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_SPEC", spec);

        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * On a fresh start both children are created and added; after recreation the existing ones are
     * looked up by tag instead of being added again.
     */
    private void initChildFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (savedInstanceState != null) {
            visibleFragmentTag = savedInstanceState.getString("KEY_STATE_FLAG", "ThumbFragment");
            bucketFragment = (BucketFragment) fragmentManager.findFragmentByTag("BucketFragment");
            thumbFragment = (ThumbFragment) fragmentManager.findFragmentByTag("ThumbFragment");
        } else {
            bucketFragment = BucketFragment.newInstance(spec);
            transaction.replace(R.id.fl_album_bucket, bucketFragment, "BucketFragment");

            // Keeps a thumb fragment this instance already holds rather than creating a second
            // one.
            if (thumbFragment == null) {
                thumbFragment = ThumbFragment.newInstance(spec);
            }

            transaction.add(R.id.fl_album_thumbs, thumbFragment, "ThumbFragment");
        }

        // Any tag other than the two cases leaves child visibility untouched.
        switch (visibleFragmentTag) {
            case "BucketFragment":
                transaction.setCustomAnimations(R.anim.album_slide_in_from_bottom, 0);
                transaction.show(thumbFragment).show(bucketFragment);
                // Shown bucket list triggers onCaptureRequested here, just as toggleBucketPanel
                // does when it shows the panel.
                if (callBack != null) {
                    callBack.onCaptureRequested();
                }
                break;
            case "ThumbFragment":
                transaction.setCustomAnimations(R.anim.album_slide_in_from_bottom, 0);
                transaction.show(thumbFragment).hide(bucketFragment);
                break;
        }
        // Commits even if state was already saved, accepting that this change may be missing from
        // the saved state.
        transaction.commitAllowingStateLoss();
    }

    private void closeAlbum() {
        if (callBack != null) {
            callBack.onDismissRequested();
        }
        // Clears ImageLoader's cache with the application context, so it does not depend on this
        // fragment still being attached.
        ImageLoader.clearImageCache(BaseApplication.getApplication());
    }

    @Override
    public PreviewContract.Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Public and non-final, so a subclass can return a different presenter and createPresenter
     * will use it.
     */
    public PreviewContract.Presenter newPresenter() {
        return new MediaSelectionPresenter();
    }

    /**
     * Back closes the bucket panel first; otherwise the thumb fragment animates its content, and
     * only with no thumb fragment is the album dismissed.
     */
    public void handleBackPress() {
        if (isBucketShowing()) {
            toggleBucketList(false);
            return;
        }
        if (thumbFragment != null) {
            thumbFragment.animateContentPosition(true);
        } else {
            closeAlbum();
        }
    }

    public void resetThumbs() {
        if (thumbFragment != null) {
            thumbFragment.startSaveSuccessAnimation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Every later callBack use is null-checked because onDetach clears this reference.
            callBack = (AlbumCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement com.renvozo.myxj.album2.inter.AlumCallBack");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, and the spec must be read before it is
        // handed to the presenter below.
        if (null != savedInstanceState) {
            spec = (SelectionSpec) savedInstanceState.getSerializable("KEY_SPEC");
        } else if (null != getArguments()) {
            spec = (SelectionSpec) getArguments().getSerializable("KEY_SPEC");
        }

        ((PreviewContract.Presenter) getPresenter()).init(spec, savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.album2_album_fragment, container, false);

        // Kept for showMessage, which returns early while this is still null.
        errorTipView = contentView.findViewById(R.id.tv_album_error_tip);

        StatusBarUtils.adjustViewTree((FrameLayout) contentView.findViewById(R.id.fl_album_content), false);
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBack = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != spec) {
            outState.putSerializable("KEY_SPEC", spec);
        }
        outState.putString("KEY_STATE_FLAG", visibleFragmentTag);
        ((PreviewContract.Presenter) getPresenter()).restoreState(outState);
    }

    /**
     * Child fragments need the fl_album_bucket and fl_album_thumbs containers, which only exist
     * once the view is inflated.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initChildFragments(savedInstanceState);
    }

    @Override
    public void onBucketSelected(AlbumBucketItem bucket) {
        // A null bucket or a missing thumb fragment drops the event, so the activity is not
        // notified either.
        if (bucket != null && thumbFragment != null) {
            thumbFragment.selectBucket(bucket);
            // Passing true hides the bucket panel and forwards true to onLoadingChanged.
            toggleBucketList(true);
            if (callBack != null) {
                callBack.onBucketSelected(bucket);
            }
        }
    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onScrollTop() {

    }

    @Override
    public void onPreviewRequested(AlbumBucketItem bucket, ImageView v, AlbumMediaItem media, int position) {
        if (bucket != null && media != null) {
            selectedItem = media;

            if (callBack != null) {
                callBack.onMediaThumbClick(media, v);
            }
        }
    }

    @Override
    public void showMedia(AlbumMediaItem item) {
        if (callBack != null) {
            callBack.onMediaItemClick(item);
        }
    }

    @Override
    public void showMessage(String warn) {
        if (errorTipView == null) {
            return;
        }

        // The view is reset to fully opaque and visible before each run, so a new message replaces
        // one that is mid-fade.
        errorTipView.clearAnimation();
        errorTipView.setText(warn);
        errorTipView.setVisibility(View.VISIBLE);
        errorTipView.setAlpha(1f);
        if (errorAnimator == null) {
            // One animator is created lazily and reused: it waits 1000 ms, then fades alpha from 1
            // to 0 over 1500 ms, so a message stays about 2.5 s.
            errorAnimator = ObjectAnimator.ofFloat(errorTipView, "alpha", 1f, 0f);
            errorAnimator.setDuration(1500).setStartDelay(1000);
        }
        // Listeners are removed before cancel, so cancelling a running fade does not fire the old
        // end listener and hide the view that was just reshown.
        errorAnimator.removeAllListeners();
        errorAnimator.cancel();
        errorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                errorTipView.setVisibility(View.GONE);
            }
        });
        errorAnimator.start();
    }

    @Override
    public void onMediaListChanged(ArrayList<AlbumMediaItem> list) {
        ((PreviewContract.Presenter) getPresenter()).setMedia(list);
    }

    @Override
    public void finishWithResult(ArrayList<AlbumMediaItem> items, ArrayList<String> urls, AlbumCallBack.AlbumOriginEnum origin) {
        if (callBack != null) {
            callBack.onSelectionConfirmed(items, urls, origin);
        }
    }

    /**
     * Always hides the bucket panel; the flag only reaches onLoadingChanged.
     */
    @Override
    public void toggleBucketList(boolean position) {
        toggleBucketPanel(false, position);
    }

    /**
     * Despite its name, hide set to true shows the bucket panel and false hides it; for example,
     * onTitleClicked passes true to open it.
     */
    public void toggleBucketPanel(boolean hide, boolean position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Re-reads the child by tag on each call and adds a new one if none exists, so the field
        // tracks what the child manager actually holds.
        bucketFragment = (BucketFragment) fragmentManager.findFragmentByTag("BucketFragment");
        if (bucketFragment == null) {
            bucketFragment = BucketFragment.newInstance(spec);
            transaction.add(R.id.fl_album_bucket, bucketFragment, "BucketFragment");
        }

        if (hide) {
            transaction.setCustomAnimations(R.anim.album_slide_in_from_top, 0);
            transaction.show(bucketFragment);
            visibleFragmentTag = "BucketFragment";

            if (callBack != null) {
                callBack.onCaptureRequested();
            }

        } else {
            // Only an exit animation is set, so the panel slides up out of view.
            transaction.setCustomAnimations(0, R.anim.album_slide_out_to_top);
            transaction.hide(bucketFragment);
            visibleFragmentTag = "ThumbFragment";

            if (callBack != null) {
                callBack.onLoadingChanged(position);
            }
        }

        transaction.commitAllowingStateLoss();

        // Runs after commit, and the title animation gets the same flag as the panel.
        if (thumbFragment != null) {
            thumbFragment.animateTitle(hide);
        }
    }

    public boolean isBucketShowing() {
        // True only when the bucket fragment exists and is currently visible.
        return !(bucketFragment == null || !bucketFragment.isVisible());
    }

    @Override
    public void onSelectionFinished() {
        if (bucketFragment != null) {
            bucketFragment.selectFirstBucket();
        }
    }

    @Override
    public int getSelectedIndex(AlbumMediaItem item) {
        return ((PreviewContract.Presenter) getPresenter()).indexOf(item);
    }

    @Override
    public boolean isItemChosen(AlbumMediaItem item) {
        return ((PreviewContract.Presenter) getPresenter()).isSelected(item);
    }

    @Override
    public void setCurrentPage(int realPageIndex) {
        // The index is inserted into the album2_thumb_max_size string and shown as a fading
        // message.
        showMessage(String.format(getString(R.string.album2_thumb_max_size), realPageIndex));
    }

    @Override
    public void updateItem(int realPageIndex, int oldPos, AlbumMediaItem old) {
        if (thumbFragment != null) {
            thumbFragment.onSelectionChanged(realPageIndex, oldPos, old);
        }
    }

    @Override
    public void onRefreshRequested() {
        closeAlbum();
    }

    /**
     * Returns true regardless of panel state; isBucketShowing is the one that checks visibility.
     */
    @Override
    public boolean isBucketListShowing() {
        return true;
    }

    @Override
    public void onBucketsEmpty() {
        // The dialog is created once, cannot be cancelled by back or an outside touch, and is
        // shown only if not already showing, so repeated calls do not stack it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onBucketsUpdated() {
        // A no-op if the dialog was never created.
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSendClicked(AlbumMediaItem item) {
        ((PreviewContract.Presenter) getPresenter()).deselect(item);
    }

    /**
     * Annotated as called off the main thread; it only forwards to the presenter's release.
     */
    @WorkerThread
    @Override
    public void onDataLoaded() {
        ((PreviewContract.Presenter) getPresenter()).release();
    }

    @Override
    public boolean isItemBlocked(AlbumMediaItem item) {
        // Returns the presenter's trySelect result unchanged.
        return ((PreviewContract.Presenter) getPresenter()).trySelect(item);
    }

    @Override
    public void onItemClicked(AlbumMediaItem item) {
        ((PreviewContract.Presenter) getPresenter()).preview(item);
    }

    @Override
    public void onTitleClicked() {
        toggleBucketPanel(true, false);
    }

    public void handleIntent(Intent data) {

    }
}
