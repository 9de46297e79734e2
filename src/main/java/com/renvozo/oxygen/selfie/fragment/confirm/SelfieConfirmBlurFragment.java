/*
 * Shows a horizontal list of blur presets with a two-direction seek bar for blur strength, and
 * reports choices to a host through BlurConfirmListener. newInstance stores a starting blur id and
 * alpha in the arguments. onCreateView inflates the layout, then initViews checks those values
 * against BlurModel and preselects them in the adapter, and the presenter is asked to load the
 * list, which arrives through showBlurList. Download callbacks from MaterialDownLoadCenter are
 * registered in onCreate and removed in onDestroy. They redraw single rows and select a finished
 * download when it matches the item held for this screen.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.download.DownloadError;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.framework.common.widget.recycler.FastLinearLayoutManager;
import com.renvozo.oxygen.selfie.adapter.BlurAdapter;
import com.renvozo.oxygen.selfie.contract.effect.BlurListContract;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.BlurModel;
import com.renvozo.oxygen.selfie.presenter.album.BlurPresenter;
import com.renvozo.oxygen.selfie.util.PageFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * 模糊效果应用列表
 */

public class SelfieConfirmBlurFragment extends MvpBaseFragment
        implements View.OnClickListener,
                   BatchDownloadListener,
                   BlurListContract.BlurListView {
    /**
     * When true, the starting alpha is pushed to the listener once the first enter animation ends;
     * it is cleared there so later animations don't send it again.
     */
    private boolean shouldApplyDefocus = true;

    private RecyclerView recyclerView;
    /**
     * Protected and built through createAdapter so subclasses can supply their own adapter.
     */
    protected BlurAdapter adapter;
    private IconFontView backButton;

    protected TwoDirSeekBar blurSeekBar;

    /**
     * Host callback; every use checks for null, so without it nothing is reported and the
     * full-screen styling in initViews is skipped, which means setListener must run before
     * onCreateView.
     */
    private BlurConfirmListener listener;
    private View dismissView;

    private void initViews(View rootView){
        blurSeekBar = (TwoDirSeekBar) rootView.findViewById(R.id.tdsb_selfie_confirm_blur);
        // Only the finger-up callback acts: the value is stored on the adapter's selected entry
        // and sent to the listener as user-made, so a drag produces one update instead of a
        // stream.
        blurSeekBar.setOnProgressChangedListener(new BaseBubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(boolean isUserOperation, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                if (adapter != null) {
                    adapter.setSelectedAlpha(progress);
                }
                if (listener != null) {
                    listener.onBlurAlphaChanged(true, progress);
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnActionDown(int progress) {

            }

            @Override
            public void onProgressDisableTouch() {

            }
        });

        backButton = (IconFontView) rootView.findViewById(R.id.if_selfie_picture_confirm_blur_back);
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_selfie_picture_confirm_blur);
        FastLinearLayoutManager layoutManager =
                new FastLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations keeps rows from cross-fading each time refreshItem calls
        // notifyItemChanged on a download state change.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }


        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect,
                                                 View view,
                                                 RecyclerView parent,
                                                 RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);

                // Each item gets 12.5dp on both sides, so neighbours sit 25dp apart; the first
                // item's left and the last item's right are raised to 25dp so the outer edges
                // match that inner gap.
                outRect.left = DeviceUtil.dip2px(12.5f);
                outRect.right = DeviceUtil.dip2px(12.5f);

                // A view without an adapter position yields -1, which matches neither edge case
                // and keeps the 12.5dp insets.
                if (position == 0) {
                    outRect.left = DeviceUtil.dip2px(25f);
                }

                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null && position == adapter.getItemCount() - 1) {
                    outRect.right = DeviceUtil.dip2px(25f);

                }
            }
        });

        // The adapter is created before the arguments are read because the preselection below is
        // written into it.
        adapter = createAdapter();
        adapter.setRecyclerView(recyclerView);

        //初始化选中的
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing id gives null, which no bean ID equals, so it falls through to the
            // default; a missing alpha reads as 0.
            String blurId = (String) arguments.get("KEY_DEFOCUS_ID");
            int alpha = arguments.getInt("KEY_DEFOCUS_ALPHA");

            // Set once the id is found in BlurModel. A found but unavailable bean, or no match at
            // all, resets to DF001 at alpha 40 and writes that back into the arguments, which
            // onCreateAnimation reads later. For example, an unknown id with alpha 70 becomes
            // DF001 at 40, and the enter animation then sends 40.
            boolean corrected = false;
            for (BlurBean blurBean : BlurModel.getInstance().getBlurBeans()) {
                if (blurBean.getID().equals(blurId)) {
                    corrected = true;

                    if (!blurBean.isAvailable()) {
                        blurId = "DF001";
                        arguments.putString("KEY_DEFOCUS_ID", blurId);
                        arguments.putInt("KEY_DEFOCUS_ALPHA", 40);
                        alpha = 40;
                    }

                    break;
                }
            }

            if (!corrected) {
                blurId = "DF001";
                arguments.putString("KEY_DEFOCUS_ID", blurId);
                arguments.putInt("KEY_DEFOCUS_ALPHA", 40);
                alpha = 40;
            }

            // The select listener is attached only after this, so the initial selection is not
            // reported through it.
            blurSeekBar.setProgress(alpha);
            adapter.setSelection(blurId, alpha);
        }

        adapter.setOnBlurSelectListener(new BlurAdapter.OnBlurSelectListener() {
            @Override
            public void onBlurSelected(int position, BlurBean blurBean, boolean selected) {
                // Position 0 hides the seek bar, and INVISIBLE keeps its layout space. Any other
                // item takes the bar's current value as its alpha, so the strength carries over
                // when switching presets.
                if (position == 0) {
                    blurSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    if (blurBean != null) {
                        blurBean.setAlpha(blurSeekBar.getProgress());
                    }

                    blurSeekBar.setVisibility(View.VISIBLE);
                }

                if (listener != null) {
                    listener.onBlurSelected(position, blurBean, selected);
                }
            }

            @Override
            public boolean interceptBlurSelect(BlurBean t) {
                return ((BlurListContract.BlurListPresenter)getPresenter()).isBlurSelected(t);
            }
        });
        recyclerView.setAdapter(adapter);

        dismissView = rootView.findViewById(R.id.dismiss_view);
        if (dismissView != null) {
            dismissView.setOnClickListener(this);
        }

        // The aspect ratio is read from the listener only here. For 16:9 and full screen, the
        // panel gets the gradient background and the seek bar, back button and title switch to the
        // light theme.
        if (listener != null) {
            adapter.setAspectRatio(listener.getAspectRatio());

            if (listener.getAspectRatio() == CameraDelegater.AspectRatioEnum.RATIO_16_9
                || listener.getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                View parentView = rootView.findViewById(R.id.rl_selfie_confirm_blur_panel);
                parentView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_bottom_fullscreen_gradient_bg));

                if (blurSeekBar != null) {
                    blurSeekBar.applyTheme(true);
                }

                if (backButton != null) {
                    backButton.setTextColor(ResourceUtils.getColor(R.color.white_1));
                }

                TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_selfie_confirm_blur_name);
                tvTitle.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
        }
    }

    /**
     * The id and alpha go into the arguments Bundle so they survive fragment recreation and can be
     * checked and corrected in initViews.
     */
    public static SelfieConfirmBlurFragment newInstance(String defocusId, int alpha) {
        SelfieConfirmBlurFragment SelfieConfirmBeautyFragment =
                new SelfieConfirmBlurFragment();
        Bundle args = new Bundle();

        args.putString("KEY_DEFOCUS_ID", defocusId);
        args.putInt("KEY_DEFOCUS_ALPHA", alpha);

        SelfieConfirmBeautyFragment.setArguments(args);

        return SelfieConfirmBeautyFragment;
    }

    private void requestBlurList() {
        BlurListContract.BlurListPresenter blurListPresenter =
                (BlurListContract.BlurListPresenter) getPresenter();
        blurListPresenter.loadBlurList();
    }

    /**
     * Redraws only the row of a BlurBean task. Other task types, and beans the adapter doesn't
     * hold (index -1), are ignored.
     */
    private void refreshItem(final DownloadTask task) {
        if(!(task instanceof BlurBean))
            return ;

        BlurBean blurBean = (BlurBean)task;
        int index = adapter.indexOfBlur(blurBean);
        if(index == -1)
            return ;
        adapter.notifyItemChanged(index);
    }

    protected View createContentView(@NonNull LayoutInflater inflater,
                                     @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_camera_confirm_blur_fragment, container, false);
    }

    @Override
    public void showLoading() {
        if(!isAdded())
            return;
        MaterialDownLoadCenter.getInstance().showUpgradeDialog(getActivity());
    }

    public void setListener(BlurConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void showBlurList(final List<BlurBean> blurBeanList) {
        if(!isAdded())
            return;

        // runOnUiThread runs the update at once on the main thread and posts it from any other
        // thread, so the adapter is always changed on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateList(blurBeanList);
            }
        });
    }

    @Override
    public void hideLoading() {
        if(!isAdded())
            return;

        MaterialDownLoadCenter.getInstance().showNoNetDialog(getActivity());
    }

    @Override
    public void showEmpty() {
        if(!isAdded())
            return;

        // When the dialog's action runs, the presenter's selectBlur is called.
        MaterialDownLoadCenter.getInstance().showNoWifiDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                ((BlurListContract.BlurListPresenter)getPresenter()).selectBlur();
            }
        });
    }

    @Override
    public MvpPresenter createPresenter() {
        return createBlurPresenter();
    }

    /**
     * Public and overridable so a subclass can supply another presenter; createPresenter only
     * forwards to it.
     */
    public BlurListContract.BlurListPresenter createBlurPresenter(){
        return new BlurPresenter();
    }

    protected BlurAdapter createAdapter(){
        return new BlurAdapter(getActivity(), new ArrayList<BlurBean>());
    }

    /**
     * Names the screen whose pending item onDownLoadSucess compares against; subclasses can return
     * a different one.
     */
    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.SELFIE;
    }

    @Override
    public void onAllDownLoadComplete(int completeCount, int totalCount) {

    }

    @Override
    public void onAllDownLoadProgress(int progress) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Clicks that isFastClick(500) flags are dropped before any id check.
        if (MvpBaseActivity.isFastClick(500)) {
            return;
        }

        int id = v.getId();
        // Both the back button and the dismiss view only ask the host to dismiss; the fragment
        // does not remove itself.
        if (id == R.id.if_selfie_picture_confirm_blur_back
            || id == R.id.dismiss_view) {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BlurListContract.BlurListPresenter)getPresenter()).clearBlur();

        // Registered here and removed in onDestroy, so download callbacks arrive for the whole
        // fragment lifetime, including while its view is torn down. The adapter field survives
        // that, so refreshItem still has a target.
        MaterialDownLoadCenter.getInstance().addDownloadListener(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // With nextAnim 0 there is no resource, so loadAnimation throws and the catch returns the
        // default. In that case the end callback, the scroll and the deferred alpha never run.
        try {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (adapter != null) {
                            adapter.scrollToCurrent(0, true);
                    }

                    if (shouldApplyDefocus) {
                        shouldApplyDefocus = false;

                        Bundle arguments = getArguments();
                        int level = 0;
                        if (arguments != null) {
                            level = arguments.getInt("KEY_DEFOCUS_ALPHA");
                        }

                        // A level of 0, the default when absent, sends nothing. A corrected alpha
                        // of 40 sends onBlurAlphaChanged(true, 40) exactly once.
                        if (level > 0 && listener != null) {
                            listener.onBlurAlphaChanged(true, level);
                        }
                    }
                }
            });
            return anim;
        } catch (Exception e) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews runs before requestBlurList so the adapter exists by the time showBlurList
        // delivers the list.
        View rootView = createContentView(inflater, container);
        initViews(rootView);

        requestBlurList();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((BlurListContract.BlurListPresenter)getPresenter()).refreshBlurs();

        MaterialDownLoadCenter.getInstance().removeDownloadListener(this);
    }

    @Override public void onDownLoadFail(DownloadTask task, DownloadError error) {
        // The row is redrawn on every failure. Only an error whose code is -1 also shows the
        // no-net dialog; a null error just refreshes the row.
        refreshItem(task);

        if(error != null && error.getCode() == -1)
            MaterialDownLoadCenter.getInstance().showNoNetDialog(getActivity());
    }

    @Override
    public void onDownLoadProgress(DownloadTask item, int percent) {
    }

    @Override public void onDownLoadStart(DownloadTask task) {
        refreshItem(task);
    }

    @Override public void onDownLoadSucess(DownloadTask task) {
        refreshItem(task);

        if(!(task instanceof BlurBean))
            return ;

        // The finished bean is selected only if its ID equals the ID of the item
        // MaterialDownLoadCenter holds for getActivityEnum(). Other finished downloads only have
        // their row redrawn.
        DownloadTask confirmTask = MaterialDownLoadCenter.getItemForActivity(getActivityEnum());
        if (confirmTask == null || !(confirmTask instanceof BlurBean))
            return ;

        BlurBean blurBean = (BlurBean)task;
        BlurBean confirmBlur = (BlurBean)confirmTask;

        if(blurBean.getID().equals(confirmBlur.getID()))
            adapter.selectBlur(blurBean);
    }

    @Override public void onDownLoadWait(DownloadTask task) {
        refreshItem(task);
    }

    @Override public void onResume() {
        super.onResume();
        // PageFlags.flagThree is shared static state. The first resume that sees it set clears it
        // and reloads the list, so one raised flag causes one reload.
        if(PageFlags.flagThree){
            PageFlags.flagThree = false;
            ((BlurListContract.BlurListPresenter)getPresenter()).loadBlurList();
        }
    }

    /**
     * Host side of the panel. Selection and alpha changes are pushed out, dismissal is requested,
     * and the aspect ratio is pulled in once while the view is built.
     */
    public interface BlurConfirmListener {
        void onBlurSelected(int position, BlurBean blurBean, boolean selected);
        void onBlurAlphaChanged(boolean isFromUser, int alpha);
        void onDismiss();
        CameraDelegater.AspectRatioEnum getAspectRatio();
    }
}
