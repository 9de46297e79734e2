/*
 * Hosts the selfie camera's beauty panel. It switches between four child tab fragments (light
 * beauty, atmosphere, makeup and body) by hiding and showing them in its child fragment manager,
 * and it opens a type item panel over the current tab when a package is picked. Tab clicks go
 * through onClick to selectTab, which records tabType and currentFragment. changeRatioUI,
 * onAnimationStateChanged and the EventBus handler later read those values. A TakeModePresenter
 * decides whether the body tab is enabled and runs the skeleton model download, and this fragment
 * shows that download's dialogs. Lifecycle and selection changes are reported to a ContentCallback
 * set by the parent.
 */
package com.renvozo.oxygen.selfie.fragment.bottom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.api.net.NetworkUtils;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.DownloadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.MakeupPackageBean;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.animation.SeekBarAnimHelper;
import com.renvozo.oxygen.selfie.contract.TakeModeContract;
import com.renvozo.oxygen.selfie.fragment.SelfieCameraBottomFragment;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.base.AbsTypeFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieAtmosphereTypeFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieBodySlimTypeFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieFacePartTypeFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieMakeupTypeFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.SkeletonPresenter;
import com.renvozo.oxygen.state.FlagHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's TakeModeView. It also listens for package selection from the tab
 * adapters and for item and animation events from the type item panel, so those callbacks all end
 * up here.
 */
public class SelfieCameraBeautyFragment extends AbsBaseSelfieCameraFragment implements View.OnClickListener, AbsPackageAdapter.ItemSelectListener, TakeModeContract.TakeModeView, SelfieTypeItemFragment.OnSelfieTypeItemListener {

    public static final String TAG = "SelfieCameraBeautyFragment";

    /**
     * Argument key written by newInstance and read once in onViewCreated to pick the first tab.
     */
    private static final String KEY_INIT_TAB_TYPE = "KEY_INIT_TAB_TYPE";

    /**
     * Set by selectTab and returned by getTabType. onEvent passes it back to selectTabByType, so
     * it must use the same 1 to 4 numbering.
     */
    private int tabType = 1;    //1-轻美颜, 2-氛围, 3-补妆, 4-美体

    /**
     * The four tab fragments start null. Each is created lazily in selectTab, or recovered by tag
     * from the child fragment manager when one already exists there.
     */
    private SelfieFacePartTypeFragment facePartFragment;

    private SelfieAtmosphereTypeFragment atmosphereFragment;

    private SelfieMakeupTypeFragment makeupFragment;

    private SelfieBodySlimTypeFragment bodySlimFragment;

    /**
     * Panel shown over the current tab by showTypeItem. It is created lazily and found by tag in
     * the same way as the tab fragments.
     */
    private SelfieTypeItemFragment typeItemFragment;

    /**
     * A single seek bar shared by all tabs. Only the face part fragment receives it through
     * setSeekBar, and every other tab, and the type item panel, hide it.
     */
    private TwoDirSeekBar alphaSeekBar;

    /**
     * The three dialogs are each built on first use and reused afterwards. isPanelReady reports
     * whether any of them is showing.
     */
    private Dialog skeletonDownloadDialog;

    private Dialog messageDialog;

    private Dialog networkErrorDialog;

    private TextView facePartTab;  //轻美颜Tab

    private TextView atmosphereTab; //氛围Tab

    private TextView makeupTab; //补妆Tab

    private TextView bodyTab;   //美体Tab

    private View bodySpaceView;

    /**
     * Moved and resized under the selected tab by moveUnderlineTo.
     */
    private View tabUnderlineView;

    private IconFontView backButton;

    //save current tab fragment
    private Fragment currentFragment;

    /**
     * Decides whether unselected tabs use white or black text. It is set in onViewCreated and in
     * each changeRatioUI call.
     */
    private CameraDelegater.AspectRatioEnum aspectRatio;

    private SelfieCameraBottomFragment.ContentCallback callback;

    private View rootView;

    /**
     * Set by onItemSelected. When true, showTypeItem adds a 16dp horizontal shift to the fade-out
     * of the current tab.
     */
    private boolean pendingShift;

    /**
     * Records whether the seek bar was showing just before the type item panel opened, so
     * onAnimationStateChanged knows whether to bring it back.
     */
    private boolean seekBarWasVisible;

    /**
     * 切换美颜美体Tab
     *
     * @param resId   tab id
     * @param analyse 是否需要打点统计
     */
    private void selectTab(int resId, boolean analyse) {
        // Returns before touching views or the child fragment manager when the fragment is not
        // attached.
        if (!isAdded()) {
            return;
        }
        // If the presenter reports the body tab as not enabled, a body click does nothing at all,
        // and tabType keeps its old value.
        if (resId == R.id.tv_selfie_body && !((TakeModeContract.TakeModePresenter) getPresenter()).isBodyTabEnabled()) {
            return;
        }
        //当前tab已经选中，不需要切换
        boolean currentSelect = false;

        // For the first three tabs, tabType is written before the already-visible check. Clicking
        // the makeup tab while makeup is showing still leaves tabType at 3 and then returns.
        if (resId == R.id.tv_selfie_makeup) {
            currentSelect = makeupFragment != null && makeupFragment.isVisible();
            tabType = 3;

        } else if (resId == R.id.tv_selfie_atmosphere) {
            currentSelect = atmosphereFragment != null && atmosphereFragment.isVisible();
            tabType = 2;

        } else if (resId == R.id.tv_selfie_face_part) {
            currentSelect = facePartFragment != null && facePartFragment.isVisible();
            tabType = 1;
        } else if (resId == R.id.tv_selfie_body) {
            currentSelect = bodySlimFragment != null && bodySlimFragment.isVisible();
            // A dimmed body tab (alpha below 1) shows a toast instead of switching. tabType is
            // only set to 4 once the switch goes ahead.
            if (bodyTab != null && bodyTab.getAlpha() < 1) {
                ToastUtils.showCenterToast(getActivity(), R.string.selfie_body_slim_front_camera_not_support);
                return;
            }
            tabType = 4;
        }
        if (currentSelect) {
            return;
        }
        // Resets all four tab labels to the unselected color for the current ratio. The switch
        // below recolors only the chosen tab to color_2.
        if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (makeupTab != null) {
                makeupTab.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
            if (atmosphereTab != null) {
                atmosphereTab.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
            if (facePartTab != null) {
                facePartTab.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
            if (bodyTab != null) {
                bodyTab.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
        } else {
            if (makeupTab != null) {
                makeupTab.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
            if (atmosphereTab != null) {
                atmosphereTab.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
            if (facePartTab != null) {
                facePartTab.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
            if (bodyTab != null) {
                bodyTab.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
        }
        // One transaction hides every existing tab fragment, shows the chosen one and hides an
        // open type item panel. It is committed once at the end.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        //首先将当前的fragment全部隐藏
        if (facePartFragment != null) {
            transaction.hide(facePartFragment);
        }
        if (atmosphereFragment != null) {
            transaction.hide(atmosphereFragment);
        }
        if (makeupFragment != null) {
            transaction.hide(makeupFragment);
        }
        if (bodySlimFragment != null) {
            transaction.hide(bodySlimFragment);
        }
        // These four calls have no null checks, so selectTab depends on onViewCreated having bound
        // every tab view.
        facePartTab.getPaint().setFakeBoldText(false);
        atmosphereTab.getPaint().setFakeBoldText(false);
        makeupTab.getPaint().setFakeBoldText(false);
        bodyTab.getPaint().setFakeBoldText(false);
        switch (resId) {
            case R.id.tv_selfie_face_part: {
                if (facePartFragment == null) {
                    // Looking up by tag first reuses a fragment the framework already restored,
                    // instead of adding a second one to the same container.
                    Fragment fragment = childFragmentManager.findFragmentByTag(SelfieFacePartTypeFragment.TAG);
                    if (fragment == null || !(fragment instanceof SelfieFacePartTypeFragment)) {
                        facePartFragment = new SelfieFacePartTypeFragment();
                        transaction.add(R.id.fl_selfie_content_match, facePartFragment, SelfieFacePartTypeFragment.TAG);
                    } else {
                        facePartFragment = (SelfieFacePartTypeFragment) fragment;
                    }
                    // Makes this panel's type callbacks come back to onItemSelected and the other
                    // listener methods here.
                    facePartFragment.setTypeListener(this);
                }
                // The face part tab is the only one that receives the shared seek bar. It is
                // passed again on every selection, not just at creation.
                facePartFragment.setSeekBar(alphaSeekBar);
                transaction.show(facePartFragment);
                currentFragment = facePartFragment;
                //设置当前选择
                facePartTab.setTextColor(ResourceUtils.getColor(R.color.color_2));
                facePartTab.getPaint().setFakeBoldText(true);
                moveUnderlineTo(facePartTab);
                //tab统计
                if (analyse) {
                    // The analytics label is sent only for user clicks. selectTabByType passes
                    // analyse as false.
                    BeautyStatistics.reportBeautyTabClick("轻美颜");
                }
            }
            break;
            case R.id.tv_selfie_atmosphere: {
                if (atmosphereFragment == null) {
                    Fragment fragment = childFragmentManager.findFragmentByTag(SelfieAtmosphereTypeFragment.TAG);
                    if (fragment == null || !(fragment instanceof SelfieAtmosphereTypeFragment)) {
                        atmosphereFragment = new SelfieAtmosphereTypeFragment();
                        transaction.add(R.id.fl_selfie_content_match, atmosphereFragment, SelfieAtmosphereTypeFragment.TAG);
                    } else {
                        atmosphereFragment = (SelfieAtmosphereTypeFragment) fragment;
                    }
                    atmosphereFragment.setTypeListener(this);
                }

                // The seek bar is hidden here because only the face part tab drives it.
                if (alphaSeekBar != null) {
                    alphaSeekBar.setVisibility(View.GONE);
                }
                transaction.show(atmosphereFragment);
                currentFragment = atmosphereFragment;
                atmosphereTab.setTextColor(ResourceUtils.getColor(R.color.color_2));
                atmosphereTab.getPaint().setFakeBoldText(true);
                moveUnderlineTo(atmosphereTab);
                //tab统计
                if (analyse) {
                    BeautyStatistics.reportBeautyTabClick("氛围");
                }
            }
            break;
            case R.id.tv_selfie_makeup: {
                if (makeupFragment == null) {
                    Fragment fragment = childFragmentManager.findFragmentByTag(SelfieMakeupTypeFragment.TAG);
                    if (fragment == null || !(fragment instanceof SelfieMakeupTypeFragment)) {
                        makeupFragment = new SelfieMakeupTypeFragment();
                        transaction.add(R.id.fl_selfie_content_match, makeupFragment, SelfieMakeupTypeFragment.TAG);
                    } else {
                        makeupFragment = (SelfieMakeupTypeFragment) fragment;
                    }
                    makeupFragment.setTypeListener(this);
                }
                if (alphaSeekBar != null) {
                    alphaSeekBar.setVisibility(View.GONE);
                }
                transaction.show(makeupFragment);
                currentFragment = makeupFragment;
                makeupTab.setTextColor(ResourceUtils.getColor(R.color.color_2));
                makeupTab.getPaint().setFakeBoldText(true);
                moveUnderlineTo(makeupTab);
                //tab统计
                if (analyse) {
                    BeautyStatistics.reportBeautyTabClick("补妆");
                }
            }
            break;
            // Unlike the other tabs, the body fragment gets no setTypeListener call.
            case R.id.tv_selfie_body: {
                if (bodySlimFragment == null) {
                    Fragment fragment = childFragmentManager.findFragmentByTag(SelfieBodySlimTypeFragment.TAG);
                    if (fragment == null || !(fragment instanceof SelfieBodySlimTypeFragment)) {
                        bodySlimFragment = new SelfieBodySlimTypeFragment();
                        transaction.add(R.id.fl_selfie_content_match, bodySlimFragment,
                                SelfieBodySlimTypeFragment.TAG);
                    } else {
                        bodySlimFragment = (SelfieBodySlimTypeFragment) fragment;
                    }
                }
                if (alphaSeekBar != null) {
                    alphaSeekBar.setVisibility(View.GONE);
                }
                transaction.show(bodySlimFragment);
                currentFragment = bodySlimFragment;
                bodyTab.setTextColor(ResourceUtils.getColor(R.color.color_2));
                bodyTab.getPaint().setFakeBoldText(true);
                moveUnderlineTo(bodyTab);
                //tab统计
                if (analyse) {
                    BeautyStatistics.reportBeautyTabClick("美体");
                }
            }
            break;
        }
        //隐藏type item
        if (typeItemFragment != null && typeItemFragment.isVisible()) {
            transaction.hide(typeItemFragment);
        }
        // Allowing state loss lets the switch go through even after the activity has saved its
        // state, for example from the EventBus callback. The change is then simply not restored.
        transaction.commitAllowingStateLoss();
        // When body slim is disabled and another tab was just chosen, the body tab is dimmed to
        // 0.2. The alpha check above then turns later body clicks into a toast.
        if (((TakeModeContract.TakeModePresenter) getPresenter()).isBodySlimDisabled() && currentFragment != bodySlimFragment) {
            bodyTab.setAlpha(0.2f);
        }
    }

    /**
     * The work is posted to the underline view so tab widths and window positions are read after
     * layout. The underline takes the tab's width and slides its translationX to the tab's window
     * x over 120ms.
     */
    private void moveUnderlineTo(final View view) {
        if (tabUnderlineView == null) {
            return;
        }
        tabUnderlineView.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }

                int[] location = new int[2];
                view.getLocationInWindow(location);
                //根据不同Tab的title显示不同长度的underline
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabUnderlineView.getLayoutParams();
                params.width = view.getWidth();
                tabUnderlineView.setLayoutParams(params);
                tabUnderlineView.animate()
                        .translationX(location[0])
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(120)
                        .start();
            }
        });
    }

    /**
     * Opens the type item panel for a selected package. The current tab fades out and is hidden in
     * the same transaction that shows the panel.
     */
    private void showTypeItem(AbsPackageBean item, final View clickView) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (typeItemFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(SelfieTypeItemFragment.TAG);
            if (fragment == null || !(fragment instanceof SelfieTypeItemFragment)) {
                typeItemFragment = new SelfieTypeItemFragment();
                transaction.add(R.id.fl_selfie_type_item, typeItemFragment, SelfieTypeItemFragment.TAG);
            } else {
                typeItemFragment = (SelfieTypeItemFragment) fragment;
            }
        }
        if (alphaSeekBar != null) {
            // Saves the seek bar's visibility before hiding it, so onAnimationStateChanged can
            // restore the same state when the panel closes.
            seekBarWasVisible = alphaSeekBar.getVisibility() == View.VISIBLE;
            alphaSeekBar.setVisibility(View.GONE);
        }
        if (currentFragment != null && currentFragment.isVisible()) {
            // For example, an atmosphere package picked with pendingShift true fades out with dx
            // of 16dp converted to px and dy of 20. A face part package with pendingShift false
            // gets dx 0 and dy 0.
            float dy = currentFragment instanceof SelfieFacePartTypeFragment ? 0 : 20f;
            float dx = pendingShift ? DeviceUtil.dipToPx(16f) : 0f;
            SeekBarAnimHelper.fadeOutMove(currentFragment.getView(), dx, dy);
            transaction.hide(currentFragment);
        }
        transaction.show(typeItemFragment);
        // runOnCommit runs after the transaction has been applied, so a newly added
        // typeItemFragment is attached before it receives the click position, the listener and the
        // item.
        transaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (clickView != null) {
                    typeItemFragment.prepareShowAnimation(clickView.getX(), clickView.getY());
                }
                typeItemFragment.setOnSelfieTypeItemListener(SelfieCameraBeautyFragment.this);
                typeItemFragment.updateData(item);
            }
        }).commitAllowingStateLoss();
    }

    /**
     * The value is kept in the arguments bundle, so it is still available after the fragment is
     * recreated. Values other than 2, 3 or 4 open the face part tab.
     */
    public static SelfieCameraBeautyFragment newInstance(int initTabType) {
        SelfieCameraBeautyFragment fragment = new SelfieCameraBeautyFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INIT_TAB_TYPE, initTabType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the body tab's alpha: 1 when enabled, otherwise 0.2. While the body tab itself is
     * showing, it stays at 1 even if disabled.
     */
    private void applyBeautyState(boolean enabled) {
        if (bodyTab == null) {
            return;
        }
        float alpha = 1f;
        if (!enabled && (bodySlimFragment == null || !bodySlimFragment.isVisible())) {
            alpha = 0.2f;
        }
        bodyTab.setAlpha(alpha);
    }

    private void onSuitBackClicked() {
        if (callback != null)
            callback.onCloseRequested();
    }

    private void hideTypeItem() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (typeItemFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(
                    SelfieTypeItemFragment.TAG);
            if (fragment != null && fragment instanceof SelfieTypeItemFragment) {
                typeItemFragment = (SelfieTypeItemFragment) fragment;
            }
        }
        if (typeItemFragment == null) {
            return;
        }
        onAnimationStateChanged(true);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(typeItemFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * True only when the selected suit for getSuitType has id "0". A null bean counts as not
     * default.
     */
    private boolean isDefaultSuit() {
        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        return bean != null && bean.getId().equals("0");
    }

    @Override
    public void showSkeletonDownloadDialog() {
        if (!isAdded()) {
            return;
        }
        // The isShowing guard keeps a second call from showing the dialog twice and from reporting
        // the show event twice.
        if (skeletonDownloadDialog != null && skeletonDownloadDialog.isShowing()) {
            return;
        }
        if (skeletonDownloadDialog == null) {
            skeletonDownloadDialog =
                new CommonDialog.Builder(getActivity())
                    .setMessage(R.string.selfie_skeleton_model_download_ask_dialog_message)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is reported before the network check, so an offline
                            // confirm is still counted as a confirm.
                            BeautyStatistics.reportMeitiDownloadClick(true);
                            // Without a network, the network error dialog is shown and the
                            // presenter's download is never started.
                            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                                showNetworkErrorDialog();
                                return;
                            }
                            ((TakeModeContract.TakeModePresenter) getPresenter()).startDownload();
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new CommonDialog.NegativeListener() {
                        @Override
                        public void onAction() {
                            BeautyStatistics.reportMeitiDownloadClick(false);
                        }
                    }).create();
        }
        skeletonDownloadDialog.show();
        BeautyStatistics.reportMeitiDownloadShow();
    }

    @Override
    public void selectTabByType(int tabType) {
        int resId = R.id.tv_selfie_face_part;
        switch (tabType) {
            case 3: {
                resId = R.id.tv_selfie_makeup;
            }
            break;
            case 2: {
                resId = R.id.tv_selfie_atmosphere;
            }
            break;
            case 4: {
                resId = R.id.tv_selfie_body;
            }
            break;
            default:
                break;
        }
        selectTab(resId, false);
    }

    /**
     * Pushes the new suit to every child fragment that already exists. Tabs not yet created are
     * skipped, and the body fragment is not included.
     */
    public void applySuit(OxygenSuitBean suitBean) {
        if (makeupFragment != null) {
            makeupFragment.refreshSuits(suitBean);
        }
        if (atmosphereFragment != null) {
            atmosphereFragment.refreshSuits(suitBean);
        }
        if (typeItemFragment != null) {
            typeItemFragment.onChangeOxygenSuit(suitBean);
        }
        if (facePartFragment != null) {
            facePartFragment.refreshSuits(suitBean);
        }
    }

    @Override
    public void onPackageSelected(AbsPackageBean item) {
        if (currentFragment instanceof AbsTypeFragment) {
            ((AbsTypeFragment)currentFragment).onPackageChanged(item);
        }
    }

    public void setContentCallback(SelfieCameraBottomFragment.ContentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showMessageDialog(String message) {
        if (!isAdded()) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            return;
        }
        if (messageDialog == null) {
            messageDialog =
                    new DownloadingDialog.Builder(getActivity(), message).create();
        }
        messageDialog.show();
    }

    @Override
    public void onAnimationStateChanged(boolean isShown) {
        // When the seek bar was hidden before the panel opened, it stays hidden whichever way the
        // animation goes.
        if (alphaSeekBar != null && !seekBarWasVisible) {
            alphaSeekBar.setVisibility(View.GONE);
        }
        // The isAdded check avoids a show transaction on a tab fragment that has already been
        // removed from the fragment manager.
        if (!isShown && currentFragment != null && currentFragment.isAdded()) {
            float dy = currentFragment instanceof SelfieFacePartTypeFragment ? 0 : 20f;
            SeekBarAnimHelper.showWithSeekBar(currentFragment.getView(), dy, alphaSeekBar, seekBarWasVisible);
            android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(currentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemSelected(boolean isFirstSel, AbsPackageBean packageBean, View view) {
        pendingShift = (packageBean instanceof AtmospherePackageBean
            || packageBean instanceof MakeupPackageBean) && !isDefaultSuit();
        if (pendingShift) {
            notifyPresenterSuit();
        }
        showTypeItem(packageBean, view);
    }

    /**
     * Face points reach the body fragment only if that tab has been created. Otherwise they are
     * ignored.
     */
    public void applyFaceParams(float[] facePoints) {
        if (bodySlimFragment != null) {
            bodySlimFragment.playSlimIntro(facePoints);
        }
    }

    @Override
    public void showNetworkErrorDialog() {
        if (!isAdded()) {
            return;
        }
        // This follows the same build-once and no-double-show pattern as the other two dialogs.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }
        if (networkErrorDialog == null) {
            networkErrorDialog =
                    new CommonDialog.Builder(getActivity())
                            .setMessage(R.string.common_network_error_tip)
                            .setPositiveButton(R.string.common_ok, (DialogInterface.OnClickListener) null).create();
        }
        networkErrorDialog.show();
    }

    @Override
    public void onPackageChanged(AbsPackageBean item) {
        if (currentFragment instanceof AbsTypeFragment) {
            ((AbsTypeFragment)currentFragment).onPackageAlphaChanged(item);
        }
    }

    @Override
    public void setBodyTabVisible(boolean visible) {
        if (!visible) {
            if (bodyTab != null) {
                bodyTab.setVisibility(View.GONE);
            }
            if (bodySpaceView != null) {
                bodySpaceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getTabType() {
        return tabType;
    }

    public TakeModeContract.TakeModePresenter newPresenter() {
        return new SkeletonPresenter();
    }

    /**
     * Does nothing when the presenter has no controller yet.
     */
    public void notifyPresenterSuit() {
        if (((TakeModeContract.TakeModePresenter) getPresenter()).getController() == null) {
            return;
        }
        ((TakeModeContract.TakeModePresenter) getPresenter()).getController().showSuit(OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType()));
    }

    /**
     * The suit category used for suit lookups and for the store in onPause. It is protected so a
     * subclass can use another category.
     */
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * Returns true while any of the three dialogs is on screen.
     */
    public boolean isPanelReady() {
        if (skeletonDownloadDialog != null && skeletonDownloadDialog.isShowing()) {
            return true;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            return true;
        }
        return networkErrorDialog != null && networkErrorDialog.isShowing();
    }

    public void setBodySlimEnabled(boolean enabled) {
        if (bodySlimFragment != null) {
            bodySlimFragment.setSeekBarEnabled(enabled);
        }
        applyBeautyState(!enabled);
    }

    @Override
    public void onBackFinished() {
        onSuitBackClicked();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid != R.id.iv_selfie_suit_back) {
            selectTab(v.getId(), true);
        }
        else {
            onSuitBackClicked();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy, so events keep arriving
        // while the view is destroyed and recreated.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selfie_camera_beauty_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TakeModeContract.TakeModePresenter) getPresenter()).cancelDownload();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagHolder event) {
        if (!event.getFlag()) {
            selectTabByType(tabType);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (facePartFragment != null && facePartFragment.isVisible()) {
                facePartFragment.onHiddenChanged(false);
            }

            if (makeupFragment != null && makeupFragment.isVisible()) {
                makeupFragment.onHiddenChanged(false);
            }

            if (atmosphereFragment != null && atmosphereFragment.isVisible()) {
                atmosphereFragment.onHiddenChanged(false);
            }
        }
        if (callback != null)
            callback.onBeautyPanelVisibilityChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the makeup and atmosphere selections for the suit type each time the fragment
        // pauses.
        OxygenSuitModelProxy.getInstance().storeMakeupAndAtmosphere(getSuitType());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters here. The tab views must be bound before applyBeautyState and
        // selectTabByType use them, and aspectRatio must be set by changeRatioUI before selectTab
        // picks text colors.
        super.onViewCreated(view, savedInstanceState);
        backButton = (IconFontView) view.findViewById(R.id.iv_selfie_suit_back);
        backButton.setOnClickListener(this);

        alphaSeekBar = (TwoDirSeekBar) view.findViewById(R.id.tdsb_selfie_alpha);
        tabUnderlineView = view.findViewById(R.id.v_selfie_tab_underline);

        facePartTab = (TextView) view.findViewById(R.id.tv_selfie_face_part);
        facePartTab.setOnClickListener(this);

        atmosphereTab = (TextView) view.findViewById(R.id.tv_selfie_atmosphere);
        atmosphereTab.setOnClickListener(this);

        makeupTab = (TextView) view.findViewById(R.id.tv_selfie_makeup);
        makeupTab.setOnClickListener(this);

        bodyTab = (TextView) view.findViewById(R.id.tv_selfie_body);
        bodyTab.setOnClickListener(this);

        bodySpaceView = view.findViewById(R.id.v_selfie_body_space);

        // The body tab starts at alpha 0.2 when the presenter reports body slim disabled.
        applyBeautyState(!((TakeModeContract.TakeModePresenter) getPresenter()).isBodySlimDisabled());

        // The ratio is fixed to 1:1 when SelfieLaunchHelper.isFromXunFei() is true. Otherwise it
        // comes from the saved setting.
        if (SelfieLaunchHelper.isFromXunFei()) {
            aspectRatio = CameraDelegater.AspectRatioEnum.RATIO_1_1;
        } else {
            aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
        }
        changeRatioUI(aspectRatio);

        Bundle arguments = getArguments();
        // Missing arguments give 0, which selectTabByType turns into the face part tab.
        int initTabType = arguments != null? arguments.getInt(KEY_INIT_TAB_TYPE): 0;
        selectTabByType(initTabType);
        ((TakeModeContract.TakeModePresenter) getPresenter()).onViewReady();
    }

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        super.changeRatioUI(aspectRatioEnum);
        this.aspectRatio = aspectRatioEnum;
        if (aspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (backButton != null) {
                backButton.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
            if (facePartTab != null) {
                facePartTab.setTextColor(facePartFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.white_1));
            }
            if (atmosphereTab != null) {
                atmosphereTab.setTextColor(atmosphereFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.white_1));
            }
            if (makeupTab != null) {
                makeupTab.setTextColor(makeupFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.white_1));
            }
            if (bodyTab != null) {
                bodyTab.setTextColor(bodySlimFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.white_1));
            }
        } else {
            if (backButton != null) {
                backButton.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
            if (facePartTab != null) {
                facePartTab.setTextColor(facePartFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.black_1));
            }
            if (atmosphereTab != null) {
                atmosphereTab.setTextColor(atmosphereFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.black_1));
            }
            if (makeupTab != null) {
                makeupTab.setTextColor(makeupFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.black_1));
            }
            if (bodyTab != null) {
                bodyTab.setTextColor(bodySlimFragment == currentFragment ? ResourceUtils.getColor(R.color.color_2) : ResourceUtils.getColor(R.color.black_1));
            }
        }
        if (alphaSeekBar != null) {
            alphaSeekBar.applyTheme(aspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
        }
        // The new ratio is passed on to every child fragment that exists, the type item panel
        // included.
        if (atmosphereFragment != null) {
            atmosphereFragment.changeRatioUI(aspectRatioEnum);
        }
        if (facePartFragment != null) {
            facePartFragment.changeRatioUI(aspectRatioEnum);
        }
        if (makeupFragment != null) {
            makeupFragment.changeRatioUI(aspectRatioEnum);
        }
        if (bodySlimFragment != null) {
            bodySlimFragment.changeRatioUI(aspectRatioEnum);
        }
        if (typeItemFragment != null) {
            typeItemFragment.changeRatioUI(aspectRatioEnum);
        }
    }
}
