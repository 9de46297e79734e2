/*
 * Shows a three-column grid of album thumbnails inside a content panel that the user can drag down
 * to close. In onCreate, an AlbumBucketPresenter is asked to load buckets for the SelectionSpec,
 * and its results return through the FolderContract.View2 methods such as showMedia and showTitle.
 * The parent fragment, through ThumbCallback, answers the adapter's selection queries and receives
 * clicks, preview, send and refresh requests. The ready flag holds showMedia back until the enter
 * animation ends, and a result that arrives earlier is replayed afterwards. The two touch
 * listeners share lastTouchY, dragDelta and dragDown; on release, animateContentPosition either
 * snaps the panel back to 0 or slides it out, then asks for a refresh.
 */
package com.renvozo.myxj.album2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.adapter.ThumbAdapter;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.FolderContract;
import com.renvozo.myxj.album2.interpolator.SnapInterpolator;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.myxj.album2.presenter.AlbumBucketPresenter;
import com.renvozo.myxj.album2.widget.GridSpacingItemDecoration;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.recycler.FixedGridLayoutManager;
import com.renvozo.oxygen.framework.common.widget.recycler.RecyclerViewUtils;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;

/**
 * 图片列表界面
 *
 */
public class ThumbFragment extends MvpBaseFragment implements View.OnClickListener,
        View.OnTouchListener, ThumbAdapter.OnThumbListener, FolderContract.View2 {
    /**
     * Grid spacing in pixels, converted from 2dp once when the class loads and used by
     * GridSpacingItemDecoration.
     */
    public final static int ITEM_SPACING = DeviceUtil.dip2px(2.0F);
    private final static String KEY_SPEC = "KEY_SPEC";
    private final static String KEY_TITLE_EXPAND = "KEY_TITLE_EXPAND";
    private IconFontView closeButton;
    private TextView titleView;
    private IconFontView titleArrow;
    private TextView sendButton;
    private ThumbAdapter adapter;
    private SelectionSpec spec;
    private ThumbCallback callback;
    private RecyclerListView recyclerView;
    private View emptyView;
    private View contentMask;
    /**
     * Set by animateTitle and kept across recreation. It decides whether a title tap collapses the
     * bucket list or defers to the parent.
     */
    private boolean titleExpanded;
    private RelativeLayout contentLayout;
    /**
     * Raw screen Y of the previous touch event, shared by the content-layout listener and the
     * list's onTouch.
     */
    private float lastTouchY;
    /**
     * True while the panel slide runs; onClick ignores every click meanwhile.
     */
    private boolean animating;
    private TextView saveSuccessView;
    private ValueAnimator saveAnimator;
    /**
     * Direction of the last move that changed Y; a move with equal Y keeps the old value. On
     * release, true closes the panel and false snaps it back.
     */
    private boolean dragDown;
    private RelativeLayout cornerLayout;
    /**
     * Becomes true when the enter animation ends or when the fragment is recreated from state, and
     * false again once the panel has closed.
     */
    private boolean ready;
    /**
     * Holds only the latest deferred showMedia call; a newer one replaces it.
     */
    private Runnable pendingRunnable;

    public static ThumbFragment newInstance(SelectionSpec spec) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_SPEC, spec);

        ThumbFragment fragment = new ThumbFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only the parent fragment is considered as callback; the host activity passed in is not.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ThumbCallback) {
            callback = (ThumbCallback) parentFragment;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback turns every later callback call into a no-op, because each one
        // checks for null.
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is marked ready at once, so media from the presenter is shown
        // directly instead of waiting for onCreateAnimation. If neither bundle is present, spec
        // stays null and loadBuckets still receives it.
        if (savedInstanceState != null) {
            ready = true;
            spec = (SelectionSpec) savedInstanceState.getSerializable(KEY_SPEC);
            titleExpanded = savedInstanceState.getBoolean(KEY_TITLE_EXPAND, false);
        } else if (getArguments() != null) {
            spec = (SelectionSpec) getArguments().getSerializable(KEY_SPEC);
        }

        ((FolderContract.Presenter) getPresenter()).loadBuckets(spec);
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * createPresenter delegates here, and every getPresenter() cast in this class assumes the
     * result is a FolderContract.Presenter.
     */
    public FolderContract.Presenter newPresenter(){
        return new AlbumBucketPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album2_thumb_fragment, container, false);

        // The bottom mask is shown and sized only when the spec asks for a nonzero bottom padding;
        // it is left as laid out when the layout params are null.
        if (spec != null && spec.getBottomPadding() != 0){
            View bottom = view.findViewById(R.id.iv_album_buttom_mask);
            bottom.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
            if (layoutParams != null){
                layoutParams.height = spec.getBottomPadding();
                bottom.setLayoutParams(layoutParams);
            }
        }

        view.findViewById(R.id.rl_album_title)
                .setBackground(getResources().getDrawable(R.drawable.album_thumb_bg));

        recyclerView = (RecyclerListView) view.findViewById(R.id.rv_album_thumbs);
        RecyclerViewUtils.disableItemAnimations(recyclerView);
        recyclerView.setLayoutManager(new FixedGridLayoutManager(inflater.getContext(), 3));
        // The adapter is kept across view recreations, so its items survive onDestroyView. Only
        // the listener and the list binding are redone.
        if (adapter == null) {
            adapter = new ThumbAdapter(recyclerView);
        }
        adapter.setOnThumbListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ITEM_SPACING));

        emptyView = view.findViewById(R.id.iv_album_no_thumb);

        closeButton = (IconFontView) view.findViewById(R.id.ifv_album_close);
        closeButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_album_title);
        titleView.setOnClickListener(this);

        titleArrow = (IconFontView) view.findViewById(R.id.ifv_album_title_arrow);
        titleArrow.setOnClickListener(this);

        sendButton = (TextView) view.findViewById(R.id.tv_album_send);
        sendButton.setOnClickListener(this);

        contentMask = view.findViewById(R.id.v_album_content_mask);
        contentLayout = (RelativeLayout) view.findViewById(R.id.trl_album_content);
        // The list's touches go to onTouch, which starts dragging the panel only when the grid is
        // scrolled to its top.
        recyclerView.setOnTouchListener(this);
        saveSuccessView = (TextView) view.findViewById(R.id.tv_album_save_success);
        cornerLayout = (RelativeLayout) view.findViewById(R.id.rl_corner);

        // Touches that reach the content layout itself drag the panel unconditionally, and every
        // event is consumed.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getRawY() > lastTouchY){
                            dragDown = true;
                        }else if (event.getRawY() < lastTouchY){
                            dragDown = false;
                        }
                        // Example: a previous Y of 500 and a current Y of 530 give a delta of 30,
                        // moving the panel down 30px. The result is clamped at 0, so the panel
                        // never rises above its resting place. The delta is kept for
                        // animateContentPosition's duration.
                        dragDelta = event.getRawY() - lastTouchY;
                        float translation = contentLayout.getTranslationY() + dragDelta;
                        if (translation <= 0){
                            translation = 0;
                        }
                        setContentTranslation(translation);
                        lastTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Closes if the last move went down and snaps back otherwise. dragDelta is
                        // reset only after the duration has been computed from it.
                        animateContentPosition(dragDown);
                        dragDelta = 0;
                        break;
                    default:

                        break;
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // If loading throws, the default animation is returned without this listener, so ready is
        // not set by it.
        try {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    // Only an enter animation marks the fragment ready, replays the deferred
                    // showMedia, which now runs directly, and reveals the corner layout.
                    if (enter) {
                        ready = true;
                        if (pendingRunnable != null) {
                            pendingRunnable.run();
                            pendingRunnable = null;
                        }
                        cornerLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }
            });
            return animation;
        } catch (Exception e) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Implemented by the parent fragment; onAttach binds it, and onDetach drops it.
     */
    public interface ThumbCallback {

        boolean isBucketListShowing();

        void onTitleClicked();

        void toggleBucketList(boolean animated);

        @WorkerThread
        void onDataLoaded();

        void onPreviewRequested(AlbumBucketItem bucketItem, ImageView preview, AlbumMediaItem item, int index);

        void onSendClicked(AlbumMediaItem item);

        boolean isItemBlocked(AlbumMediaItem item);

        boolean isItemChosen(AlbumMediaItem item);

        int getSelectedIndex(AlbumMediaItem item);

        void onItemClicked(AlbumMediaItem item);

        void onScrollTop();

        void onMediaListChanged(ArrayList<AlbumMediaItem> mediaItems);

        void onSelectionCleared();

        void onSelectionFinished();

        void onRefreshRequested();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the parent's bucket list is showing as the fragment starts, the presenter's release
        // is called.
        if (callback != null && callback.isBucketListShowing()){
            ((FolderContract.Presenter) getPresenter()).release();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title state is saved only together with a non-null spec.
        if (spec != null) {
            outState.putSerializable(KEY_SPEC, spec);
            outState.putBoolean(KEY_TITLE_EXPAND, titleExpanded);
        }
    }

    @Override
    public void onCaptureClick() {
        if (callback != null){
            callback.onScrollTop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view, so it is unhooked from the old list before the reference
        // is dropped. hideLoading and setListVisible check for null afterwards.
        recyclerView.setAdapter(null);
        recyclerView = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks within 100ms of a previous one are dropped, and so are clicks during a panel
        // slide.
        if (BaseActivity.isRapidClick(100L)){
            return;
        }
        if (animating){
            return;
        }
        // The title text and the arrow both toggle the bucket list. Close slides the panel out,
        // and send calls onSendClicked with null rather than a particular item.
        if (v.getId() != R.id.tv_album_title
                && v.getId() != R.id.ifv_album_title_arrow){
            if (v.getId() == R.id.ifv_album_close){
                animateContentPosition(true);
            }else if (v.getId() == R.id.tv_album_send){
                if (callback != null){
                    callback.onSendClicked(null);
                }
            }
        }else {
            onTitleToggle();
        }
    }

    /**
     * Expanding turns the arrow to 180°, shows the mask, and fades the close button out over 150ms
     * before hiding it. Collapsing turns the arrow to 360° and then resets it to 0, so the next
     * expand starts from 0 again. The close button is made visible before its fade-in, because an
     * expand left it invisible.
     */
    public void animateTitle(boolean toggle) {
        titleExpanded = toggle;
        ViewPropertyAnimator animator;
        if (toggle) {
            titleArrow.animate().rotationX(0.5F).rotationY(0.5F).rotation(180F).setDuration(200L).setListener(null).start();
            contentMask.setVisibility(View.VISIBLE);
            animator = closeButton.animate().alpha(0F).setDuration(150L).setListener(new AnimatorListenerAdapter() {

                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeButton.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            titleArrow.animate().rotationX(0.5F).rotationY(0.5F).rotation(360F).setDuration(200L).setListener(new AnimatorListenerAdapter() {

                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    titleArrow.setRotation(0);
                }

            }).start();
            contentMask.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            animator = closeButton.animate().alpha(1.0F).setDuration(150L).setListener(null);
        }
        animator.start();
    }

    /**
     * Scrolls the grid to the top and then pulses the success label. The animator is built once
     * and reused: alpha goes from 0 to 1 over 2s through SnapInterpolator, and the label is
     * visible from start until it ends or is cancelled. A second call cancels a running pulse,
     * which briefly sets the label to gone, and start then shows it again.
     */
    public void startSaveSuccessAnimation(){
        recyclerView.scrollToPosition(0);
        if (callback != null && callback.isBucketListShowing()){
            ((FolderContract.Presenter) getPresenter()).release();
        }
        if (saveAnimator == null) {
            saveAnimator = ValueAnimator.ofFloat(0, 1f);
            saveAnimator.setInterpolator(new SnapInterpolator());
            saveAnimator.setDuration(2000L);
            saveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    saveSuccessView.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            saveAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    saveSuccessView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    saveSuccessView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    saveSuccessView.setVisibility(View.GONE);
                }


                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (saveAnimator.isRunning()){
            saveAnimator.cancel();
        }
        saveAnimator.start();
    }

    @Override
    public void showSelectedBucket(AlbumBucketItem item) {
        if (titleView != null && item != null){
            titleView.setText(item.getBucketName());
        }
    }

    /**
     * When the title is expanded, the bucket list is collapsed without animation; otherwise the
     * parent decides what a title tap does.
     */
    private void onTitleToggle() {
        if (callback != null) {
            if (titleExpanded) {
                callback.toggleBucketList(false);
            } else {
                callback.onTitleClicked();
            }
        }
    }

    public void selectBucket(AlbumBucketItem albumBucketItem){
        ((FolderContract.Presenter) getPresenter()).selectBucket(albumBucketItem);
    }

    /**
     * Example: 2 checked out of at most 9 fills the send format with 2 and 9 and enables the
     * button. With zero or fewer checked, it shows the plain send text and is disabled.
     */
    public void updateSendButton(int checkedNum, int maxSelectable) {
        if (sendButton == null) {
            return;
        }
        if (checkedNum > 0) {
            sendButton.setText(String.format(ResourceUtils.getString(R.string.album2_thumb_send), checkedNum, maxSelectable));
            sendButton.setEnabled(true);
        } else {
            sendButton.setText(R.string.album2_thumb_send_text);
            sendButton.setEnabled(false);
        }
    }

    /**
     * A null item redraws every row; otherwise only that item's row is refreshed.
     */
    public void onSelectionChanged(int checkedNum, int maxSelectable, AlbumMediaItem item) {
        updateSendButton(checkedNum, maxSelectable);
        if (adapter != null) {
            if (item == null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.refreshItem(item, true);
            }
        }
    }

    @Override
    public void showTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void showMedia(final ArrayList<AlbumMediaItem> mediaArrayList) {
        // Before ready, the call is wrapped and replayed from onCreateAnimation's end callback,
        // with the same list.
        if (!ready){
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    showMedia(mediaArrayList);
                }
            };
            return;
        }
        // A null or empty list shows the empty view and returns before onMediaListChanged, so the
        // parent is not told.
        if (mediaArrayList == null || mediaArrayList.size() == 0){
            setListVisible(true);
            return;
        }
        if (adapter != null && mediaArrayList != null){
            adapter.setItems(mediaArrayList);
            if (mediaArrayList.size() > 0){
                setListVisible(false);
            }else {
                if (callback != null){
                    callback.onSelectionFinished();
                }
            }
        }
        // Reached only with a non-empty list, after the adapter, if one exists, has taken the
        // items.
        if (callback != null) {
            callback.onMediaListChanged(mediaArrayList);
        }
    }

    @Override
    public void showEmpty() {
        // The presenter's empty state is passed on as onSelectionCleared.
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }

    @WorkerThread
    @Override
    public void hideEmpty() {
        if (callback != null) {
            callback.onDataLoaded();
        }
    }

    @Override
    public void showLoading() {
        // Clears the grid and shows the list rather than the empty view while loading.
        if (adapter != null){
            adapter.clearItems();
            setListVisible(false);
        }
    }

    @Override
    public void hideLoading() {
        // The view may already be destroyed, since recyclerView is nulled in onDestroyView.
        if (recyclerView == null){
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Acts only when the layout manager is a StaggeredGridLayoutManager with at least three
        // spans, scrolling to the top when the second span's first visible position is past 0.
        if (lm instanceof StaggeredGridLayoutManager){
            int[] ints = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            if (ints != null && ints.length >= 3){
                if (ints[1] > 0){
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onThumbClick(AlbumMediaItem item, ImageView preview, int index) {
        if (callback != null){
            // The parent also receives the presenter's currently selected bucket, so the preview
            // knows which bucket the index belongs to.
            callback.onPreviewRequested(((FolderContract.Presenter) getPresenter()).getSelectedBucket(), preview, item, index);
        }
    }

    @Override
    public void onItemClick(AlbumMediaItem item, int index) {
        if (callback != null){
            callback.onItemClicked(item);
        }
    }

    @Override
    public boolean isCheckable(AlbumMediaItem item) {
        // Answers with the parent's isItemChosen, or false when there is no parent.
        if (callback != null){
            return callback.isItemChosen(item);
        }
        return false;
    }

    @Override
    public int getCheckedNum(AlbumMediaItem item) {
        // Integer.MIN_VALUE is returned when there is no parent, the same value PictureSubFragment
        // uses.
        if (callback == null) {
            return Integer.MIN_VALUE;
        }
        return callback.getSelectedIndex(item);
    }

    @Override
    public boolean isEnabled(AlbumMediaItem item) {
        // Answers with the parent's isItemBlocked, or true when there is no parent.
        if (callback != null){
            return callback.isItemBlocked(item);
        }else {
            return true;
        }
    }

    /**
     * Passing true shows the empty view and hides the list; passing false does the reverse. The
     * empty view is skipped when it has not been found.
     */
    private void setListVisible(boolean show){
        if (recyclerView != null){
            recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (emptyView == null){
            return;
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Movement of the latest move event in pixels, positive downwards. It is written by both touch
     * handlers and read by animateContentPosition.
     */
    float dragDelta = 0F;//移动距离
    private void setContentTranslation(float translation) {
        if (contentLayout == null){
            return;
        }
        // The corner layout is visible only while the panel sits at its resting position 0.
        cornerLayout.setVisibility(translation == 0 ? View.VISIBLE : View.GONE);
        contentLayout.setTranslationY(translation);
    }

    /**
     * 设置最终位置
     * @param close 是否收缩/关闭
     */
    public void animateContentPosition(final boolean close) {
        if (contentLayout == null){
            return;
        }
        //计算最终位置
        float t = 0F;
        // Closing targets the panel's full height, which moves it entirely below its resting
        // place, and first returns the grid to the top.
        if (close){
            recyclerView.scrollToPosition(0);
            t = contentLayout.getHeight();
        }
        //计算动画时间
        long duration = (long) (((t - contentLayout.getTranslationY()) / dragDelta * 17F));//1000/60=16.666
        if (duration > 200L){
            duration = 200L;
        }else if (duration < 100L){
            duration = 100L;
        }

        ViewPropertyAnimator animator = contentLayout.animate().translationY(t).withLayer().setDuration(duration)
                .setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        // After closing, ready is cleared, so later showMedia calls wait for the
                        // next enter animation, and the parent is asked to refresh.
                        if (close){
                            ready = false;
                            if (callback != null) {
                                callback.onRefreshRequested();
                            }
                        }else {
                            cornerLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled slide only clears the flag; it neither requests a refresh
                        // nor restores the corner.
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        animator.start();
    }

    /**
     * Becomes true once a move on the list starts while the first grid item is fully visible; it
     * stays true until the panel reaches 0 or the finger lifts.
     */
    private boolean dragging = false;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // While dragging, the panel moves just as in the content-layout listener. Reaching
                // 0 ends the drag and returns false, so the list scrolls again.
                if (dragging) {
                    if (event.getRawY() > lastTouchY){
                        dragDown = true;
                    }else if (event.getRawY() < lastTouchY){
                        dragDown = false;
                    }
                    dragDelta = event.getRawY() - lastTouchY;
                    float translation = contentLayout.getTranslationY() + dragDelta;
                    if (translation <= 0){
                        translation = 0;
                        dragging = false;
                    }
                    setContentTranslation(translation);
                    lastTouchY = event.getRawY();
                    return dragging;
                }
                // A drag starts only when item 0 is completely visible, meaning the grid is at its
                // top. In either case lastTouchY is updated, because ACTION_DOWN does not record
                // it here.
                int firstVisible = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (firstVisible == 0){
                    dragging = true;
                    lastTouchY = event.getRawY();
                    return true;
                }else {
                    lastTouchY = event.getRawY();
                    return false;
                }
            case MotionEvent.ACTION_UP:
                // Only a drag that this handler started moves the panel on release; dragDelta and
                // dragging are reset either way.
                if (dragging){
                    animateContentPosition(dragDown);
                }
                dragDelta = 0;
                dragging = false;
                break;
            default:
                break;
        }
        return false;
    }
}
