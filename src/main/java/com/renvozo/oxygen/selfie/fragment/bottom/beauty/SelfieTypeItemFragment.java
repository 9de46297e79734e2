/*
 * Shows the sub-items of one beauty package (atmosphere, face-part and makeup items) for the
 * selfie camera, as a horizontal list with a back row and an alpha seek bar. Item clicks arrive
 * from the adapter in onItemClick: the presenter applies the item, the seek bar is restyled from
 * the item's values and the listener is told. Seek bar moves go through changeProgress to the
 * presenter, and only the release also reaches the listener and statistics. Download callbacks
 * look up the matching atmosphere item by id and refresh its row, and fresh atmosphere net data
 * reloads the current package through updateData. The download listener is registered in onCreate
 * and the net listener in the constructor, and onDestroy removes both.
 */
package com.renvozo.oxygen.selfie.fragment.bottom.beauty;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.download.DownloadError;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.recycler.FastLinearLayoutManager;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.animation.SeekBarAnimHelper;
import com.renvozo.oxygen.selfie.adapter.AbsSubNodeAdapter;
import com.renvozo.oxygen.selfie.adapter.TypeItemAdapter;
import com.renvozo.oxygen.selfie.contract.type.PackageContract;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.MaterialPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型对应子功能
 */
public class SelfieTypeItemFragment extends AbsBaseSelfieCameraFragment<PackageContract.PackageView, PackageContract
        .PackagePresenter> implements View.OnClickListener,
        BatchDownloadListener,
        BaseBubbleSeekBar.OnProgressChangedListener,
        AbsFolderModel.IOnNetDataModelListener,
        TypeItemAdapter.ItemClickListener, PackageContract.PackageView {

    public static final String TAG = "SelfieTypeItemFragment";
    /**
     * Host callbacks for back, animation, selection and alpha-change events. The field may stay
     * null, so every use checks it first.
     */
    protected OnSelfieTypeItemListener mListener;
    private boolean mFlag;
    /**
     * Cached so that createPresenter returns the same MaterialPresenter however often it is
     * called.
     */
    private MaterialPresenter mSelfieTypeItemPresenter;
    /**
     * Built lazily by onViewCreated or updateData, whichever runs first, and then reused by the
     * other. Subclasses may supply another adapter through configTypeAdapter, so the animation
     * paths check for TypeItemAdapter.
     */
    protected AbsSubNodeAdapter mAdapter;

    private View mBackParent;
    private IconFontView mIfvBack;
    private TextView mTvBackName;
    private View mVSeparator;
    private RecyclerView mRvTypeList;
    private TwoDirSeekBar mSbAlpha;
    /**
     * Set once in onViewCreated and passed to changeRatioUI to theme the views.
     */
    private CameraDelegater.AspectRatioEnum mAspectRatio;
    private LoadingDialog mCommonProgressDialog;
    /**
     * Created with the fragment; getHandler rebuilds it when null, so the delayed runnables always
     * have a handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Registers for the net-data callback only while the atmosphere data is not ready yet.
     * onNetDataModelLoadComplete unregisters after the first load, and onDestroy unregisters as
     * well.
     */
    public SelfieTypeItemFragment() {
        if (!AtmosphereModelProxy.getInstance().isNetDataReady(getAtmosphereSourceType())) {
            AtmosphereModelProxy.getInstance().addNetListener(this, getAtmosphereSourceType());
        }
    }

    /**
     * Unlocks the adapter 220 ms after prepareShowAnimation has locked it. With no adapter,
     * nothing is locked, so nothing is posted.
     */
    private void delayFinishShowAnimation() {
        if (mAdapter == null) {
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPlayAnim(false);
            }
        }, 220);
    }

    /**
     * 过滤需屏蔽功能
     */
    private List<AbsSubNodeBean> filterInvisibleBean(ArrayList<? extends FoldListView.SubNode> oriList) {
        // Keeps only visible items of the three known bean types and preserves their order. Any
        // other SubNode type is dropped, and an empty input gives an empty list. Example: [visible
        // atmosphere item, hidden makeup item, unknown node] gives [atmosphere item].
        List<AbsSubNodeBean> descList = new ArrayList<>();
        for (FoldListView.SubNode subNode : oriList) {
            if (subNode instanceof AtmosphereSuitItemBean) {
                AtmosphereSuitItemBean atmosphereSuitItemBean = (AtmosphereSuitItemBean) subNode;
                if (atmosphereSuitItemBean.isVisible()) {
                    descList.add(atmosphereSuitItemBean);
                }
            } else if (subNode instanceof FacePartSubItemBean) {
                FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean) subNode;
                if (facePartSubItemBean.isVisible()) {
                    descList.add(facePartSubItemBean);
                }
            } else if (subNode instanceof MakeupSuitItemBean) {
                MakeupSuitItemBean makeupSuitItemBean = (MakeupSuitItemBean) subNode;
                if (makeupSuitItemBean.isVisible()) {
                    descList.add(makeupSuitItemBean);
                }
            }
        }
        return descList;
    }

    /**
     * Lazily recreates the handler so the postDelayed calls in the animation and back paths never
     * run on a null handler.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    /**
     * Only atmosphere tasks refresh a row. The task is matched by id against the model's data
     * source, and the model's own instance is then used to get the adapter position, because the
     * task object need not be the instance the adapter holds. The search stops at the first id
     * match.
     */
    private void notifyDownloadState(DownloadTask downloadTaskBean) {
        if (downloadTaskBean instanceof AtmosphereSuitItemBean) {
            AtmosphereSuitItemBean tmpAtmosphereSuitItemBean = (AtmosphereSuitItemBean) downloadTaskBean;
            List<AtmospherePackageBean> atmospherePackageBeanList = AtmosphereModelProxy.getInstance().getDataSource
                    (getAtmosphereSourceType());
            int realPos = -1;
            if (atmospherePackageBeanList != null) {
                boolean hasFound = false;
                for (AtmospherePackageBean atmospherePackageBean : atmospherePackageBeanList) {
                    for (FoldListView.SubNode subNode : atmospherePackageBean.subNodes) {
                        if (!(subNode instanceof AtmosphereSuitItemBean)) {
                            continue;
                        }
                        AtmosphereSuitItemBean searchAtmosphereSuitItemBean = (AtmosphereSuitItemBean) subNode;
                        if (searchAtmosphereSuitItemBean.getId().equals(tmpAtmosphereSuitItemBean.getId())) {
                            realPos = mAdapter.getItemPosition(searchAtmosphereSuitItemBean);
                            hasFound = true;
                            break;
                        }
                    }
                    // Ends the outer package loop as soon as the inner loop has found the item.
                    if (hasFound) {
                        break;
                    }
                }
            }
            // The row is refreshed only when a position other than -1 resulted, that is, when a
            // match was found and the adapter reported a position for it.
            if (realPos != -1) {
                mAdapter.notifyItemChanged(realPos);
            }
        }
    }

    /**
     * Repeat clicks within 500 ms are ignored. The listener hears onAnimationStateChanged(false)
     * at once, and onBackFinished comes after the delay.
     */
    private void onClickItemTypeBack() {
        if (AbsOxygenMvpBaseActivity.isRepeatClick(500)) {
            return;
        }
        long delayMillis = 0;

        // Only a TypeItemAdapter plays the slide-out of rows, back row and seek bar. It then waits
        // 220 ms so the animations finish before onBackFinished. With other adapters the delay
        // stays 0, but the callback is still posted and so runs on a later loop turn.
        if (mAdapter != null && mAdapter instanceof TypeItemAdapter) {
            delayMillis = 220;
            SeekBarAnimHelper.slideOutChildren(mRvTypeList);
            SeekBarAnimHelper.slideOut(mBackParent);
            SeekBarAnimHelper.setSeekBarVisible(mSbAlpha, false, false);
        }

        if (mListener != null) {
            mListener.onAnimationStateChanged(false);
        }

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBackFinished();
                }
            }
        }, delayMillis);
    }

    /**
     * Acts only on clicks that are both selected and user-made, so programmatic selection does not
     * re-apply the item or notify the host.
     */
    private void onItemClickLogic(boolean selected, boolean user, AbsSubNodeBean itemBean) {
        if (!selected || !user) {
            return;
        }
        // The presenter is updated first, so the getCurrentPackage call at the end reports the
        // package after this selection.
        getPresenter().showSubNode(itemBean);
        if (itemBean != null) {
            updateSeekBarStyle(itemBean.isSeekBarTwoSide(), itemBean.getSuggestAlpha(), itemBean.enableSeekBar());
            updateSeekBarProgress(itemBean.getAlpha(), true);
            // The seek bar is hidden for the original item and shown for any other.
            updateSeekBarVisibility(!itemBean.isOriginal());
        }

        if (mListener != null) {
            mListener.onPackageSelected(getPresenter().getCurrentPackage());
        }
    }

    private void setPlayAnim(boolean isLocked) {
        if (mAdapter != null) {
            mAdapter.setLocked(isLocked);
        }
    }

    /**
     * Example: a drag fires onProgressChanged many times with isEnd false, and each call only
     * reapplies the selected item at the new progress. The release then comes through
     * getProgressOnActionUp with isEnd true, which notifies the listener and reports statistics
     * once. Calls not made by the user, or made with no adapter or no selected item, do nothing.
     */
    protected void changeProgress(boolean fromUser, int progress, boolean isEnd) {
        if (!fromUser || mAdapter == null) {
            return;
        }

        AbsSubNodeBean absSubNodeBean = mAdapter.getSelectedBean();
        if (absSubNodeBean == null) {
            return;
        }

        getPresenter().showSubNodeAt(absSubNodeBean, progress);

        // The change flag is written only the first time, while it is still false.
        if (!OxygenSuitModelProxy.getInstance().isAnythingChange("ATMOSPHERE", getSuitSourceType())) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getSuitSourceType());
        }

        if (isEnd) {
            if (mListener != null) {
                mListener.onPackageChanged(getPresenter().getCurrentPackage());
            }

            // The statistics event is chosen by bean type; a selected item of any other type is
            // not reported.
            if (absSubNodeBean instanceof AtmosphereSuitItemBean) {
                BeautyStatistics.reportAtmosphereValueChangeBySeekBar(absSubNodeBean.getId());
            } else if (absSubNodeBean instanceof MakeupSuitItemBean) {
                BeautyStatistics.reportMakeupSeekBarChange(absSubNodeBean.getType(),
                        absSubNodeBean.getId());
            } else if (absSubNodeBean instanceof FacePartSubItemBean) {
                BeautyStatistics.reportMeiyanSeekBarChange(((FacePartSubItemBean) absSubNodeBean).getIntType());
            }
        }
    }

    /**
     * Full screen themes the back icon and name with white_1 and the separator with white_30, and
     * every other ratio uses black_1 and black_15. The early returns come after the text colors
     * are set and are the last step of each branch, so nothing else is skipped.
     */
    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatio) {
        super.changeRatioUI(aspectRatio);
        if (mAdapter != null) {
            mAdapter.setAspectRatio(aspectRatio);
        }

        if (mSbAlpha != null) {
            mSbAlpha.applyTheme(aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
        }

        if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (mIfvBack != null) {
                mIfvBack.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }

            if (mTvBackName != null) {
                mTvBackName.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }

            if (mVSeparator == null) {
                return;
            }
            mVSeparator.setBackgroundColor(ResourceUtils.getColor(R.color.white_30));
        } else {
            if (mIfvBack != null) {
                mIfvBack.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }

            if (mTvBackName != null) {
                mTvBackName.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }

            if (mVSeparator == null) {
                return;
            }
            mVSeparator.setBackgroundColor(ResourceUtils.getColor(R.color.black_15));
        }
    }

    /**
     * Gives each row 12.5 dp on both sides and widens the outer edges to 20 dp. Example with three
     * items: item 0 gets left 20 and right 12.5, item 1 gets 12.5 and 12.5, and item 2 gets 12.5
     * and 20. A single item gets 20 on both sides.
     */
    protected RecyclerView.ItemDecoration configItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childPosition = parent.getChildAdapterPosition(view);
                outRect.left = DeviceUtil.dip2px(12.5f);
                outRect.right = outRect.left;
                if (childPosition == 0) {
                    outRect.left = DeviceUtil.dip2px(20f);
                }

                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null && childPosition == adapter.getItemCount() - 1) {
                    outRect.right = DeviceUtil.dip2px(20f);
                }
            }
        };
    }

    /**
     * Subclasses override this to use another adapter; the fragment registers itself as the item
     * click listener.
     */
    protected TypeItemAdapter configTypeAdapter() {
        TypeItemAdapter adapter = new TypeItemAdapter();
        adapter.setListener(this);

        return adapter;
    }

    @Override
    public PackageContract.PackagePresenter createPresenter() {
        // Returns the cached MaterialPresenter instead of building a new one on each call.
        if (mSelfieTypeItemPresenter == null) {
            mSelfieTypeItemPresenter = new MaterialPresenter();
        }
        return mSelfieTypeItemPresenter;
    }

    @Override
    public void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this before
        // showProgressDialog does nothing.
        if (mCommonProgressDialog != null) {
            if (mCommonProgressDialog.isShowing()) {
                mCommonProgressDialog.dismiss();
            }
        }
    }

    /**
     * Hook for subclasses; it selects which pending download item onDownLoadSucess compares
     * against.
     */
    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.SELFIE;
    }

    /**
     * Hook for subclasses; it picks the atmosphere data set used for lookups and listener
     * registration. The constructor already calls it.
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void getProgressOnActionDown(int progress) {

    }

    /**
     * Only the release commits the change: isEnd is true here, which triggers the listener and
     * statistics.
     */
    @Override
    public void getProgressOnActionUp(int progress, float progressFloat) {
        changeProgress(true, progress, true);
    }

    @Override
    public void getProgressOnFinally(int progress, float progressFloat) {

    }

    /**
     * Hook for subclasses; it picks the suit data set whose change flag changeProgress sets.
     */
    protected OxygenSuitModelProxy.TypeEnum getSuitSourceType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * Overridable so a subclass can inflate another layout; the layout must still hold the view
     * ids read in onViewCreated.
     */
    protected View loadLayout(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_type_fragment, container, false);
    }

    @Override
    public void onAllDownLoadComplete(int failNum, int cancelNum) {

    }

    @Override
    public void onAllDownLoadProgress(int progress) {

    }

    /**
     * Resyncs the seek bar and the adapter's selection from the current package's selected item
     * after a suit change; the suit argument itself is not read. Nothing happens if the fragment
     * is detached or the adapter, package or selection is missing, and the progress is set without
     * animation.
     */
    public void onChangeOxygenSuit(final OxygenSuitBean oxygenSuit) {
        if (!isAdded()) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        AbsPackageBean absPackageBean = getPresenter().getCurrentPackage();
        if (absPackageBean == null) {
            return;
        }
        AbsSubNodeBean tmpBean = absPackageBean.getSelectSubItemBean();
        if (tmpBean == null) {
            return;
        }
        updateSeekBarStyle(tmpBean.isSeekBarTwoSide(), tmpBean.getSuggestAlpha(), tmpBean.enableSeekBar());
        updateSeekBarProgress(tmpBean.getAlpha(), false);
        updateSeekBarVisibility(!tmpBean.isOriginal());
        mAdapter.setSelectedBean(tmpBean);
    }

    @Override
    public void onClick(View v) {
        // Only the back row is wired to this listener, in onViewCreated.
        if (v.getId() == R.id.rl_selfie_type_item_back) {
            onClickItemTypeBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so download callbacks reach the fragment for its
        // whole lifetime, even without a view.
        MaterialDownLoadCenter.getInstance().addDownloadListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return loadLayout(inflater, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both sources so the singletons no longer call back into a destroyed
        // fragment.
        MaterialDownLoadCenter.getInstance().removeDownloadListener(this);
        AtmosphereModelProxy.getInstance().removeNetListener(this, getAtmosphereSourceType());
    }

    /**
     * Cancel, start, wait and fail all refresh the matching row so it shows the task's new state.
     */
    public void onDownLoadCancel(DownloadTask downloadTaskBean) {
        notifyDownloadState(downloadTaskBean);
    }

    @Override
    public void onDownLoadFail(DownloadTask downloadTaskBean, DownloadError error) {
        notifyDownloadState(downloadTaskBean);

        if (error != null) {
            // Only a failure with error code -1 opens the no-network dialog; the row is refreshed
            // for any failure.
            if (error.getCode() == -1) {
                MaterialDownLoadCenter.getInstance().showNoNetDialog(getActivity());
            }
        }
    }

    @Override
    public void onDownLoadProgress(DownloadTask downloadTaskBean, int progress) {

    }

    @Override
    public void onDownLoadStart(DownloadTask downloadTaskBean) {
        notifyDownloadState(downloadTaskBean);
    }

    @Override
    public void onDownLoadSucess(DownloadTask downloadTaskBean) {
        notifyDownloadState(downloadTaskBean);

        // For an atmosphere task, the currently selected row is also redrawn. If the download
        // center's pending item for this activity has the same id, the downloaded bean becomes the
        // adapter's selection, set silently first and then through selectItem.
        if (downloadTaskBean instanceof AtmosphereSuitItemBean) {
            mAdapter.notifyItemChanged(mAdapter.getItemPosition(mAdapter.getSelectedBean()));
            DownloadTask downLoadActivityItem = MaterialDownLoadCenter.getItemForActivity(getActivityEnum());
            if (downLoadActivityItem != null && downLoadActivityItem instanceof AtmosphereSuitItemBean) {
                AtmosphereSuitItemBean subNodeBean = (AtmosphereSuitItemBean) downloadTaskBean;
                if (subNodeBean.getId().equals(((AtmosphereSuitItemBean) downLoadActivityItem).getId())) {
                    mAdapter.setSelectedBeanSilently(subNodeBean);
                    ((TypeItemAdapter) mAdapter).selectItem(subNodeBean);
                }
            }
        }
    }

    @Override
    public void onDownLoadWait(DownloadTask downloadTaskBean) {
        notifyDownloadState(downloadTaskBean);
    }

    @Override
    public void onItemClick(boolean selected, boolean user, AbsSubNodeBean itemBean) {
        // The logic runs before the analytics; both apply the same selected-and-user filter on
        // their own.
        onItemClickLogic(selected, user, itemBean);
        onItemClickAnalytics(selected, user, itemBean);
    }

    /**
     * Original makeup and atmosphere items report a cleared choice, with an empty string and a
     * null package respectively. Face-part items always report their int type. Non-original makeup
     * and atmosphere clicks send no event from here.
     */
    protected void onItemClickAnalytics(boolean selected, boolean user, AbsSubNodeBean itemBean) {
        if (!selected || !user) {
            return;
        }

        if (itemBean instanceof MakeupSuitItemBean && itemBean.isOriginal()) {
            BeautyStatistics.reportMakeupEffectClick("");
        } else if (itemBean instanceof AtmosphereSuitItemBean && itemBean.isOriginal()) {
            BeautyStatistics.reportAtmosphereSelect((AtmospherePackageBean) null);
        } else if (itemBean instanceof FacePartSubItemBean) {
            BeautyStatistics.reportMeiyanEffectClick(((FacePartSubItemBean) itemBean).getIntType());
        }
    }

    @Override
    public void onNetDataModelLoadComplete() {
        dismissProgressDialog();
        AtmosphereModelProxy.getInstance().removeNetListener(this, getAtmosphereSourceType());
        if (getPresenter().getCurrentPackage() == null) {
            return;
        }

        List<AtmospherePackageBean> atmospherePackageBeen = AtmosphereModelProxy.getInstance().getDataSource
                (getAtmosphereSourceType());
        if (atmospherePackageBeen == null) {
            return;
        }
        // Finds the freshly loaded package whose id equals the current package's id and reloads it
        // through updateData. Only the first match is used, and nothing changes if there is none.
        for (AtmospherePackageBean atmospherePackageBean : atmospherePackageBeen) {
            if (atmospherePackageBean.getId().equals(getPresenter().getCurrentPackage().getId())) {
                updateData(atmospherePackageBean);
                break;
            }
        }
    }

    /**
     * Returns the presenter's answer on whether the item is already selected, so the adapter can
     * tell a repeat tap from a new selection.
     */
    @Override
    public boolean onPreItemClick(AbsSubNodeBean itemBean) {
        return getPresenter().isSubNodeSelected(itemBean);
    }

    @Override
    public void onProgressChanged(boolean fromUser, int progress, float progressFloat) {
        changeProgress(fromUser, progress, false);
    }

    @Override
    public void onProgressDisableTouch() {
        // Shows a centered hint through ToastUtils in this callback from the seek bar.
        ToastUtils.showCenterToast(this, R.string.selfie_atmosphere_time_seekbar_tip);
    }

    /**
     * Views are looked up here, so the seek bar helpers and changeRatioUI do nothing until this
     * method has run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackParent = view.findViewById(R.id.rl_selfie_type_item_back);
        mBackParent.setOnClickListener(this);
        mIfvBack = view.findViewById(R.id.ifv_selfie_type_item_back);
        mTvBackName = (TextView) view.findViewById(R.id.tv_selfie_type_item_back_name);
        mVSeparator = view.findViewById(R.id.v_selfie_type_separator);

        mRvTypeList = view.findViewById(R.id.rv_selfie_type_list);
        RecyclerView.ItemAnimator animator = mRvTypeList.getItemAnimator();
        // Turns off change animations, so rows refreshed by notifyItemChanged in the download
        // callbacks are redrawn without the default change cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // 0: horizontal orientation
        FastLinearLayoutManager layoutManager = new FastLinearLayoutManager(getActivity(), 0,
                false);
        mRvTypeList.setLayoutManager(layoutManager);
        // Reuses an adapter that updateData may already have built and filled before the view
        // existed.
        if (mAdapter == null) {
            mAdapter = configTypeAdapter();
        }
        mAdapter.setRecyclerView(mRvTypeList);
        mRvTypeList.setAdapter(mAdapter);
        mRvTypeList.addItemDecoration(configItemDecoration());

        mSbAlpha = view.findViewById(R.id.tdsb_selfie_alpha);
        mSbAlpha.setBaseLineType(1);
        mSbAlpha.setOnProgressChangedListener(this);

        // Syncs the seek bar with any selection made before the view existed, without animating
        // its visibility.
        AbsSubNodeBean tmpBean = mAdapter.getSelectedBean();
        if (tmpBean != null) {
            updateSeekBarStyle(tmpBean.isSeekBarTwoSide(), tmpBean.getSuggestAlpha(), tmpBean.enableSeekBar());
            updateSeekBarProgress(tmpBean.getAlpha(), false);
            updateSeekBarVisibility(!tmpBean.isOriginal());
        }

        AbsPackageBean tmpPackage = getPresenter().getCurrentPackage();
        if (tmpPackage != null && mTvBackName != null) {
            mTvBackName.setText(tmpPackage.getName());
        }

        // The ratio is forced to RATIO_1_1 when SelfieLaunchHelper.isFromXunFei is true; otherwise
        // it comes from the saved apply-ratio setting.
        mAspectRatio = SelfieLaunchHelper.isFromXunFei() ? CameraDelegater.AspectRatioEnum.RATIO_1_1 :
                CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
        changeRatioUI(mAspectRatio);
    }

    /**
     * Only for a TypeItemAdapter: the back row slides in from the given center, and the adapter
     * stays locked for the 220 ms that delayFinishShowAnimation waits.
     */
    public void prepareShowAnimation(float centerX, float centerY) {
        if (mAdapter != null && mAdapter instanceof TypeItemAdapter) {
            SeekBarAnimHelper.setTargetPosition(centerX, centerY);
            SeekBarAnimHelper.slideIn(mBackParent);
            setPlayAnim(true);
            delayFinishShowAnimation();
        }
    }

    /**
     * Rebuilds the list from the presenter's current package. notifyDataSetChanged runs even when
     * there is no package, which redraws the existing data.
     */
    public void refresh() {
        if (mAdapter != null) {
            AbsPackageBean absPackageBean = getPresenter().getCurrentPackage();
            if (absPackageBean != null) {
                // The package's sub nodes are passed through filterInvisibleBean, as in updateData.
                mAdapter.setDataSource(filterInvisibleBean(absPackageBean.subNodes),
                        absPackageBean.getSelectSubItemBean());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnSelfieTypeItemListener(OnSelfieTypeItemListener onSelfieTypeItemListener) {
        mListener = onSelfieTypeItemListener;
    }

    @Override
    public void showNoNetDialog() {
        if (!isAdded()) {
            return;
        }
        MaterialDownLoadCenter.getInstance().showNoNetDialog(getActivity());
    }

    @Override
    public void showNoWifiDialog() {
        if (!isAdded()) {
            return;
        }
        // When the dialog runs the runnable, the presenter reloads the packages.
        MaterialDownLoadCenter.getInstance().showNoWifiDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                getPresenter().loadPackages();
            }
        });
    }

    @Override
    public void showProgressDialog() {
        // Built once, non-cancelable both by back and by touches outside, and never shown twice at
        // the same time.
        if (mCommonProgressDialog == null) {
            mCommonProgressDialog = new LoadingDialog(getActivity());
            mCommonProgressDialog.setCancelable(false);
            mCommonProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (mCommonProgressDialog.isShowing()) {
            return;
        }

        mCommonProgressDialog.show();
    }

    @Override
    public void showUpgradeDialog() {
        if (!isAdded()) {
            return;
        }
        MaterialDownLoadCenter.getInstance().showUpgradeDialog(getActivity());
    }

    @Override
    public void startItemViewAnimation(View itemView) {
        SeekBarAnimHelper.slideIn(itemView);
    }

    public void updateData(AbsPackageBean absPackageBean) {
        // The presenter is told first, so getCurrentPackage matches this package for the later
        // callbacks and for refresh.
        getPresenter().showPackage(absPackageBean);

        // Can run before onViewCreated; mRvTypeList may still be null then, and onViewCreated
        // attaches the adapter to the list later.
        if (mAdapter == null) {
            mAdapter = configTypeAdapter();
            mAdapter.setRecyclerView(mRvTypeList);
        }

        if (absPackageBean != null && mTvBackName != null) {
            mTvBackName.setText(absPackageBean.getName());
        }

        // The adapter gets only the visible items, with the package's selected item as the
        // selection.
        mAdapter.setDataSource(filterInvisibleBean(absPackageBean.subNodes), absPackageBean.getSelectSubItemBean());

        AbsSubNodeBean tmpBean = absPackageBean.getSelectSubItemBean();
        if (tmpBean != null) {
            updateSeekBarStyle(tmpBean.isSeekBarTwoSide(), tmpBean.getSuggestAlpha(), tmpBean.enableSeekBar());
            updateSeekBarProgress(tmpBean.getAlpha(), false);
            // Unlike onViewCreated and onItemClickLogic, this path animates the seek bar's show or
            // hide through SeekBarAnimHelper.
            SeekBarAnimHelper.setSeekBarVisible(mSbAlpha, !tmpBean.isOriginal(), true);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before onViewCreated has found the seek bar.
     */
    protected void updateSeekBarProgress(int alpha, boolean animaWhenChange) {
        if (mSbAlpha == null) {
            return;
        }
        mSbAlpha.setProgress(alpha);
    }

    /**
     * A two-sided item gets a middle mark and bounds -50 to 50 centered at 50 percent, and a
     * one-sided item runs 0 to 100 with no mark. The suggestion marker appears only when enabled;
     * a disabled bar hides it.
     */
    protected void updateSeekBarStyle(boolean is2way, int suggestProgress, boolean enable) {
        if (mSbAlpha == null) {
            return;
        }

        if (is2way) {
            mSbAlpha.setShowSectionMark(true);
            mSbAlpha.setPercentAndBounds(0.5f, -50, 50);
        } else {
            mSbAlpha.setShowSectionMark(false);
            mSbAlpha.setPercentAndBounds(0, 0, 100);
        }

        mSbAlpha.setShowSecondTrack(true);
        mSbAlpha.setEnabled(enable);

        if (enable) {
            mSbAlpha.setSuggestValue(suggestProgress);
        } else {
            mSbAlpha.setShowSuggest(false);
        }
    }

    /**
     * GONE is used rather than INVISIBLE, so a hidden bar takes no layout space.
     */
    protected void updateSeekBarVisibility(boolean visible) {
        if (mSbAlpha == null) {
            return;
        }
        mSbAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Host hooks: onAnimationStateChanged(false) fires when the back action starts, onBackFinished
     * after its delay, onPackageSelected after a user-selected item, and onPackageChanged when the
     * seek bar is released.
     */
    public interface OnSelfieTypeItemListener {
        /**
         * 后退动画结束回调
         */
        void onBackFinished();

        /**
         * 动画状态变化回调
         */
        void onAnimationStateChanged(boolean running);

        /**
         * 选中一个套装
         */
        void onPackageSelected(AbsPackageBean absPackageBean);

        /**
         * 调整alpha值结束回调
         */
        void onPackageChanged(AbsPackageBean selfiePackageBean);
    }
}
