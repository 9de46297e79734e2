/*
 * Runs the editing page for an album picture, with four bottom tabs (suit, blur, atmosphere, face
 * part), each backed by a fragment shown in one shared panel container. The effect work is done by
 * the presenter, used through EffectContract.EffectPresenter; it calls back into this activity
 * through showBitmap, showDefocusBitmap, showSuit and showResult. On creation the suit panel
 * opens, the activity registers as AlbumDataLoader's listener and loads data from the intent, and
 * onDataReady then pushes the current suit into the atmosphere model and the panels. Preview
 * bitmaps that arrive before the shared element enter transition ends are held back and drawn when
 * it finishes. The atmosphere and face part tabs each have a composition level and an item level,
 * and two state fields remember which level a tab click reopens.
 */
package com.renvozo.oxygen.selfie.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Transition;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.contract.effect.EffectContract;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.AlbumEditConfirmAtmosphereFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.AlbumEditConfirmAtmosphereItemFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.AlbumEditConfirmBlurFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.AlbumEditConfirmFacePartFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.AlbumEditConfirmFacePartItemFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.AlbumEditConfirmSuitFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.SelfieConfirmBlurFragment;
import com.renvozo.oxygen.selfie.helper.AlbumDataLoader;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.album.AlbumPictureConfirmPresenter;
import com.renvozo.oxygen.selfie.processor.SelfieProcessorManager;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;
import com.renvozo.oxygen.selfie.util.PageFlags;
import com.renvozo.oxygen.selfie.util.SelfieDeviceUtil;
import com.renvozo.oxygen.selfie.util.StatusBarUtil;

public class AlbumEditConfirmActivity extends AbsOxygenMvpBaseActivity implements
        View.OnClickListener,
        AbsPackageAdapter.ItemSelectListener,
        EffectContract.EffectView,
        SelfieTypeItemFragment.OnSelfieTypeItemListener,
        SelfieConfirmBlurFragment.BlurConfirmListener,
        AlbumDataLoader.DataReadyListener {

    /**
     * Starts at TAB_NONE, which has no fragment tag, so the first showPanel call always differs
     * from it and proceeds.
     */
    private int currentPanel = TAB_NONE;
    /**
     * Panel ids. Each composition/item pair is two levels of one bottom tab, so selectPanel
     * highlights the same tab for both values.
     */
    private final static int TAB_NONE = 100;
    private final static int TAB_SUIT = 101;
    private final static int TAB_BLUR = 102;
    private final static int TAB_ATMOSPHERE_COMPOSITION = 104;
    private final static int TAB_ATMOSPHERE_SINGLE_TYPE = 105;
    private final static int TAB_FACE_PART_COMPOSITION = 106;
    private final static int TAB_FACE_PART_ITEM = 107;
    /**
     * Level each two-level tab reopens at when its button is tapped. It is set to the item level
     * when an item is opened and back to composition by onBackFinished or showSuit.
     */
    private int atmospherePanelState = TAB_ATMOSPHERE_COMPOSITION;
    private int facePartPanelState = TAB_FACE_PART_COMPOSITION;

    private LinearLayout suitLayout;
    private LinearLayout blurLayout;
    private LinearLayout atmosphereLayout;
    private LinearLayout facePartLayout;
    private IconFontView suitIcon;
    private IconFontView blurIcon;
    private IconFontView atmosphereIcon;
    private IconFontView facePartIcon;
    private TextView suitText;
    private TextView blurText;
    private TextView atmosphereText;
    private TextView facePartText;

    private RealtimeFilterImageView pictureView;        // 编辑内容显示主区域
    private LoadingDialog progressDialog;

    /**
     * Becomes true when the shared element enter transition ends, straight away on unsupported
     * devices, or after a state restore. Until then showBitmap parks bitmaps in pendingBitmap
     * instead of drawing them.
     */
    private boolean transitionDone = false;
    private Bitmap pendingBitmap;                // 转场动画完成之前暂存预览图，在动画结束后渲染到画布上

    /**
     * Sets up the status bar and keeps the screen on, then decides when preview bitmaps may be
     * drawn.
     */
    @Override
    @SuppressLint("NewApi")
    protected void initWindow() {
        super.initWindow();
        StatusBarUtil.setStatusBarColor(this, R.color.white_1);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        keepScreenOn();
        // On supported devices drawing waits for the shared element enter transition. Otherwise
        // nothing is awaited, so transitionDone is set at once.
        if (SelfieDeviceUtil.isDeviceSupported()) {
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // The flag is set before the parked bitmap is flushed, so any later showBitmap
                    // call draws directly.
                    transitionDone = true;
                    if (pendingBitmap != null && pictureView != null) {
                        // 转场动画结束后设置暂存的预览图
                        pictureView.setImageBitmap(pendingBitmap);
                        // The reference is dropped once drawn, so the bitmap is not applied a
                        // second time.
                        pendingBitmap = null;
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        } else {
            transitionDone = true;
        }
    }

    /**
     * Delegates to newPresenter, which is public and non-final, so a subclass can supply another
     * EffectPresenter.
     */
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.selfie_album_edit_confirm_activity);
    }

    /**
     * Binds the four tab layouts with their icons and labels, plus the save and cancel controls;
     * every click goes to onClick.
     */
    @Override
    protected void initData2() {
        atmosphereIcon = (IconFontView) findViewById(R.id.ifv_album_edit_confirm_atmosphere);
        atmosphereText = (TextView) findViewById(R.id.tv_album_edit_confirm_atmosphere);
        atmosphereLayout = (LinearLayout) findViewById(R.id.ll_album_edit_confirm_atmosphere);
        atmosphereLayout.setOnClickListener(this);
        suitIcon = (IconFontView) findViewById(R.id.ifv_album_edit_confirm_suit);
        suitText = (TextView) findViewById(R.id.tv_album_edit_confirm_suit);
        suitLayout = (LinearLayout) findViewById(R.id.ll_album_edit_confirm_suit);
        suitLayout.setOnClickListener(this);
        blurIcon = (IconFontView) findViewById(R.id.ifv_album_edit_confirm_blur);
        blurText = (TextView) findViewById(R.id.tv_album_edit_confirm_blur);
        blurLayout = (LinearLayout) findViewById(R.id.ll_album_edit_confirm_blur);
        blurLayout.setOnClickListener(this);
        facePartIcon = (IconFontView) findViewById(R.id.ifv_album_edit_confirm_face_part);
        facePartText = (TextView) findViewById(R.id.tv_album_edit_confirm_face_part);
        facePartLayout = (LinearLayout) findViewById(R.id.ll_album_edit_confirm_face_part);
        facePartLayout.setOnClickListener(this);

        findViewById(R.id.ll_album_edit_confirm_save).setOnClickListener(this);
        findViewById(R.id.tv_album_edit_confirm_cancel).setOnClickListener(this);

        pictureView = (RealtimeFilterImageView) findViewById(R.id.iv_album_edit_confirm_picture);
        // On Lollipop and later the view gets the shared element transition name, and it shows the
        // processor's background drawable until a rendered bitmap reaches showBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pictureView.setTransitionName("album_transition");
            ImageCacheManager processor = SelfieProcessorManager.getInstance().getProcessor();
            // If there is no processor or data holder, the view stays empty until the first bitmap
            // arrives.
            if (processor != null) {
                ImageDataHolder dataHolder = processor.getDataHolder();
                if (dataHolder != null) {
                    pictureView.setImageDrawable(dataHolder.getBackgroundDrawable());
                }
            }
        }
    }

    /**
     * Calls the presenter's redo before finishing; onCreate calls undo on a fresh start, so the
     * two bracket the page's lifetime.
     */
    @Override
    public void finish() {
        ((EffectContract.EffectPresenter) getPresenter()).redo();
        super.finish();
    }

    public EffectContract.EffectPresenter newPresenter() {
        return new AlbumPictureConfirmPresenter();
    }

    /**
     * Records the panel as current and recolours the tab labels and icons. Values outside the
     * switch, such as TAB_NONE, only update currentPanel.
     */
    private void selectPanel(int tab) {
        currentPanel = tab;
        switch (tab) {
            case TAB_SUIT:
                highlightTabs(suitIcon, blurIcon, atmosphereIcon, facePartIcon);
                highlightTabs(suitText, blurText, atmosphereText, facePartText);
                break;
            case TAB_BLUR:
                highlightTabs(blurIcon, atmosphereIcon, suitIcon, facePartIcon);
                highlightTabs(blurText, atmosphereText, suitText, facePartText);
                break;
            case TAB_ATMOSPHERE_COMPOSITION:
            case TAB_ATMOSPHERE_SINGLE_TYPE:
                highlightTabs(atmosphereIcon, blurIcon, suitIcon, facePartIcon);
                highlightTabs(atmosphereText, blurText, suitText, facePartText);
                break;
            case TAB_FACE_PART_COMPOSITION:
            case TAB_FACE_PART_ITEM:
                highlightTabs(facePartIcon, blurIcon, suitIcon, atmosphereIcon);
                highlightTabs(facePartText, blurText, suitText, atmosphereText);
                break;
        }
    }

    /**
     * The first view gets color_2 and every other view gets black_1. IconFontView arguments are
     * accepted here as TextView.
     */
    private void highlightTabs(TextView highlighted, TextView... others) {
        highlighted.setTextColor(getResources().getColor(R.color.color_2));
        for (TextView button : others) {
            button.setTextColor(getResources().getColor(R.color.black_1));
        }
    }

    /**
     * Maps a panel id to its fragment tag and returns null for any other id, such as TAB_NONE. The
     * two levels of a tab have distinct tags, so both fragments can exist at once.
     */
    private String getFragmentTag(int tab) {
        String tag = null;
        switch (tab) {
            case TAB_SUIT:
                tag = AlbumEditConfirmSuitFragment.FRAGMENT_TAG;
                break;
            case TAB_BLUR:
                tag = AlbumEditConfirmBlurFragment.FRAGMENT_TAG;
                break;
            case TAB_ATMOSPHERE_COMPOSITION:
                tag = AlbumEditConfirmAtmosphereFragment.FRAGMENT_TAG;
                break;
            case TAB_ATMOSPHERE_SINGLE_TYPE:
                tag = AlbumEditConfirmAtmosphereItemFragment.TAG;
                break;
            case TAB_FACE_PART_COMPOSITION:
                tag = AlbumEditConfirmFacePartFragment.FRAGMENT_TAG;
                break;
            case TAB_FACE_PART_ITEM:
                tag = AlbumEditConfirmFacePartItemFragment.TAG;
                break;
        }
        return tag;
    }

    /**
     * Opens the suit panel. The analytics report is sent only when the user tapped the tab, not on
     * the initial open from onCreate.
     */
    private void switchToSuitPanel(boolean needReport) {
        showPanel(TAB_SUIT);
        if (needReport) {
            AnalyticsReporter.reportFunctionTabClick("");
        }
    }

    /**
     * Returns null when the tab is already current, otherwise the fragment shown. Fragments are
     * hidden, not removed, so each keeps its state and is reused. Example: going from atmosphere
     * composition to single type hides the composition fragment, adds the item fragment on first
     * use, and leaves the atmosphere tab highlighted.
     */
    private Fragment showPanel(int tab) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (tab == currentPanel) {
            return null;
        }
        String currentTag = getFragmentTag(currentPanel);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Fragment currentFragment = supportFragmentManager.findFragmentByTag(currentTag);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        String desTag = getFragmentTag(tab);
        Fragment fragment = supportFragmentManager.findFragmentByTag(desTag);
        if (fragment == null) {
            fragment = createFragment(tab);
            transaction.add(R.id.fl_album_edit_confirm_panel, fragment, getFragmentTag(tab));
        }
        transaction.show(fragment);
        // currentPanel is updated here, so later calls compare against the new tab even before the
        // transaction runs.
        selectPanel(tab);
        // commitAllowingStateLoss lets the switch go through even after the instance state has
        // been saved, where commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Clears the loader listener so no later onDataReady reaches a finishing activity. An edited
     * exit, or any exit on an unsupported device, finishes with no animation; a cancel on a
     * supported device runs the reverse shared element transition.
     */
    private void exitEditor(boolean edited) {
        PageFlags.flagThree = true;
        AlbumDataLoader.setDataListener(null);
        setResult(edited ? RESULT_OK : RESULT_CANCELED);
        if (edited || !SelfieDeviceUtil.isDeviceSupported()) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onAnimationStateChanged(boolean isRunning) {
    }

    /**
     * Builds the fragment for a panel and wires this activity in as its listener; any other id
     * yields null.
     */
    private Fragment createFragment(int tab) {
        Fragment fragment = null;
        switch (tab) {
            case TAB_SUIT: {
                fragment = AlbumEditConfirmSuitFragment.newInstance();
                break;
            }
            case TAB_BLUR: {
                OxygenSuitItemBean defocusBean = null;
                if (((EffectContract.EffectPresenter) getPresenter()).getCurrentSuit() != null) {
                    defocusBean = ((EffectContract.EffectPresenter) getPresenter()).getCurrentSuit().getAlbumDefocusBean();
                }
                // Defaults apply when there is no current suit or it has no album defocus bean.
                // Example: with no suit, the fragment is built as newInstance2("0", 40).
                String suitId = "0";
                int suitAlpha = 40;
                if (defocusBean != null) {
                    suitId = defocusBean.getId();
                    suitAlpha = defocusBean.getAlpha();
                }

                AlbumEditConfirmBlurFragment blurFragment = AlbumEditConfirmBlurFragment.newInstance2(suitId, suitAlpha);
                blurFragment.setListener(this);
                fragment = blurFragment;
                break;
            }
            case TAB_ATMOSPHERE_COMPOSITION: {
                AlbumEditConfirmAtmosphereFragment atmosphereFragment = new AlbumEditConfirmAtmosphereFragment();
                atmosphereFragment.setTypeListener(this);
                // The composition fragment is seeded with the current suit if one is already
                // known. Later suit changes reach it through showSuit.
                if (((EffectContract.EffectPresenter) getPresenter()).getCurrentSuit() != null) {
                    atmosphereFragment.refreshSuits(((EffectContract.EffectPresenter) getPresenter()).getCurrentSuit());
                }
                fragment = atmosphereFragment;
                break;
            }
            case TAB_ATMOSPHERE_SINGLE_TYPE: {
                AlbumEditConfirmAtmosphereItemFragment atmosphereItemFragment = new AlbumEditConfirmAtmosphereItemFragment();
                atmosphereItemFragment.setOnSelfieTypeItemListener(this);
                fragment = atmosphereItemFragment;
                break;
            }
            case TAB_FACE_PART_COMPOSITION: {
                AlbumEditConfirmFacePartFragment facePartFragment = new AlbumEditConfirmFacePartFragment();
                facePartFragment.setTypeListener(this);
                fragment = facePartFragment;
                break;
            }
            case TAB_FACE_PART_ITEM: {
                AlbumEditConfirmFacePartItemFragment facePartItemFragment = new AlbumEditConfirmFacePartItemFragment();
                facePartItemFragment.setOnSelfieTypeItemListener(this);
                fragment = facePartItemFragment;
                break;
            }
        }
        return fragment;
    }

    /**
     * 确认退出编辑页面
     */
    private void confirmBack() {
        // Asks for confirmation only when the presenter reports a suit ready; otherwise it exits
        // at once. Both exit paths report the cancel, and the negative button does nothing beyond
        // closing the dialog.
        if (((EffectContract.EffectPresenter) getPresenter()).isSuitReady()) {
            new CommonDialog.Builder(this)
                    .setMessage(R.string.album_edit_back_dialog_message)
                    .setPositiveButton(R.string.album_edit_back_dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitEditor(false);
                            AnalyticsReporter.reportEditPageCancel();
                        }
                    }).setNegativeButton(R.string.album_edit_back_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(true).setCanceledOnTouchOutside(true).create().show();
        } else {
            exitEditor(false);
            AnalyticsReporter.reportEditPageCancel();
        }
    }

    /**
     * Steps from an item level back to its composition level and records that level, so the next
     * tab tap reopens composition. The call is ignored on any other panel.
     */
    @Override
    public void onBackFinished() {
        int target = -1;
        if (currentPanel == TAB_ATMOSPHERE_SINGLE_TYPE) {
            target = TAB_ATMOSPHERE_COMPOSITION;
            atmospherePanelState = target;
        } else if (currentPanel == TAB_FACE_PART_ITEM) {
            target = TAB_FACE_PART_COMPOSITION;
            facePartPanelState = target;
        } else {
            return;
        }
        showPanel(target);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public CameraDelegater.AspectRatioEnum getAspectRatio() {
        return null;
    }

    /**
     * Creates one non-cancelable dialog lazily and reuses it, and skips show when it is already
     * visible.
     */
    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs once the loader has finished. It hands the current suit to the atmosphere model with
     * the album type, then calls showSuit(false, ...) so the suit list reloads and the atmosphere
     * panels refresh.
     */
    @Override
    public void onDataReady() {
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(((EffectContract.EffectPresenter) getPresenter()).getCurrentSuit(), getAtmosphereType());
        showSuit(false, ((EffectContract.EffectPresenter) getPresenter()).getCurrentSuit());
    }

    /**
     * Protected so a subclass can report another atmosphere type to the model proxy.
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    /**
     * Routes the system back key through the confirmation flow instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        confirmBack();
    }

    /**
     * Taps flagged by BaseActivity.isRapidClick(500L) are dropped, so repeated taps cannot queue
     * several panel switches or saves.
     */
    @Override
    public void onClick(View v) {
        if (BaseActivity.isRapidClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_album_edit_confirm_cancel: {
                onBackPressed();
                return;
            }
            case R.id.ll_album_edit_confirm_suit: {
                switchToSuitPanel(true);
                return;
            }
            case R.id.ll_album_edit_confirm_blur: {
                AnalyticsReporter.reportFunctionTabClick("");
                showPanel(TAB_BLUR);
                return;
            }
            case R.id.ll_album_edit_confirm_atmosphere: {
                AnalyticsReporter.reportFunctionTabClick("");
                // Reopens the level recorded in atmospherePanelState. Example: after opening an
                // item, switching to another tab and tapping atmosphere again returns to the item
                // panel.
                int target = TAB_ATMOSPHERE_SINGLE_TYPE;
                if (atmospherePanelState == TAB_ATMOSPHERE_COMPOSITION) {
                    target = TAB_ATMOSPHERE_COMPOSITION;
                }
                showPanel(target);
                return;
            }
            // Saving is asynchronous in the presenter; the outcome comes back through showResult.
            case R.id.ll_album_edit_confirm_save:
                ((EffectContract.EffectPresenter) getPresenter()).saveImage();
                return;
            case R.id.ll_album_edit_confirm_face_part: {
                AnalyticsReporter.reportFunctionTabClick("");
                int target = TAB_FACE_PART_ITEM;
                if (facePartPanelState == TAB_FACE_PART_COMPOSITION) {
                    target = TAB_FACE_PART_COMPOSITION;
                }
                showPanel(target);
                return;
            }
        }
    }

    /**
     * Portrait is locked on every release except API 26 (Android 8.0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The suit panel is shown before data loads; showSuit later reloads its list.
        switchToSuitPanel(false);
        // The listener is registered before loading starts, so a callback fired during
        // loadAlbumData still reaches this activity.
        AlbumDataLoader.setDataListener(this);
        AlbumDataLoader.loadAlbumData(getIntent());
        // After recreation there is no enter transition to wait for, so drawing is allowed at once
        // and the presenter restores from the bundle. A fresh start calls undo instead.
        if (savedInstanceState != null) {
            transitionDone = true;
            ((EffectContract.EffectPresenter) getPresenter()).restoreState(savedInstanceState);
        } else {
            ((EffectContract.EffectPresenter) getPresenter()).undo();
        }
    }

    /**
     * Resets the presenter's effects before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        ((EffectContract.EffectPresenter) getPresenter()).resetEffect();
        super.onDestroy();
    }

    /**
     * Taps on a composition level open the matching item level. For atmosphere, the presenter
     * shows the original picture first unless the selected album suit id is "pure". The instanceof
     * check guards against showPanel returning null. For face parts, only beans of type 2 open the
     * item panel, which animates from the tapped view's position.
     */
    @Override
    public void onItemSelected(boolean confirm, AbsPackageBean bean, View view) {
        if (currentPanel == TAB_ATMOSPHERE_COMPOSITION) {
            if (!OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType()).getId().equals("pure")) {
                ((EffectContract.EffectPresenter) getPresenter()).showOriginal();
            }
            atmospherePanelState = TAB_ATMOSPHERE_SINGLE_TYPE;
            Fragment targetFragment = showPanel(TAB_ATMOSPHERE_SINGLE_TYPE);
            if (targetFragment instanceof AlbumEditConfirmAtmosphereItemFragment) {
                AlbumEditConfirmAtmosphereItemFragment fragment = (AlbumEditConfirmAtmosphereItemFragment) targetFragment;
                fragment.prepareShowAnimation(view.getX(), view.getY());
                fragment.updateData(bean);
            }
        } else if (currentPanel == TAB_FACE_PART_COMPOSITION) {
            FacePartPackageBean facePartPackageBean = (FacePartPackageBean) bean;
            if (facePartPackageBean.getType() == 2) {
                facePartPanelState = TAB_FACE_PART_ITEM;
                AlbumEditConfirmFacePartItemFragment fragment = (AlbumEditConfirmFacePartItemFragment) showPanel(TAB_FACE_PART_ITEM);
                fragment.updateData(facePartPackageBean);
                fragment.prepareShowAnimation(view.getX(), view.getY());
            }
        }
    }

    /**
     * Forwards a package selection to the atmosphere composition fragment, if it exists.
     */
    @Override
    public void onPackageSelected(AbsPackageBean packageBean) {
        AlbumEditConfirmAtmosphereFragment fragment = (AlbumEditConfirmAtmosphereFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_ATMOSPHERE_COMPOSITION));
        if (fragment != null) {
            fragment.onPackageChanged(packageBean);
        }
    }

    /**
     * Alpha edits made on an item level are pushed to the parent composition fragment, so both
     * levels show the same values. The face part branch works the same way.
     */
    @Override
    public void onPackageChanged(AbsPackageBean bean) {
        if (currentPanel == TAB_ATMOSPHERE_SINGLE_TYPE) { // 单个大气效果子选项面板，页面内修改该个AbsPackageBean,并且需要同时修改大气效果父级面板父级Bean
            AlbumEditConfirmAtmosphereFragment fragment = (AlbumEditConfirmAtmosphereFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_ATMOSPHERE_COMPOSITION));
            if (fragment != null) {
                fragment.onPackageAlphaChanged(bean);
            }
        } else if (currentPanel == TAB_FACE_PART_ITEM) {
            AlbumEditConfirmFacePartFragment fragment = (AlbumEditConfirmFacePartFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_FACE_PART_COMPOSITION));
            if (fragment != null) {
                fragment.onPackageAlphaChanged(bean);
            }
        }
    }

    /**
     * Unavailable bitmaps are ignored. Before the transition ends only the latest bitmap is kept,
     * and earlier parked ones are overwritten.
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        if (pictureView == null || !BitmapUtils.isAvailableBitmap(bitmap)) {
            return;
        }
        if (transitionDone) {
            pictureView.setImageBitmap(bitmap);
        } else {
            pendingBitmap = bitmap;
        }
    }

    /**
     * The defocus result is drawn as the view's watermark layer, and allow turns that layer on or
     * off.
     */
    @Override
    public void showDefocusBitmap(boolean allow, Bitmap bitmap) {
        if (pictureView == null || !BitmapUtils.isAvailableBitmap(bitmap)) {
            return;
        }
        pictureView.setWaterMarkBitmap(bitmap, false);
        pictureView.setEnableWaterMark(allow);
    }

    /**
     * A null suit is ignored. Suit list reloading is skipped when resetUI is true, but both
     * atmosphere fragments are always refreshed if they exist.
     */
    @Override
    public void showSuit(boolean resetUI, OxygenSuitBean suit) {
        if (suit == null) {
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (!resetUI) {
            AlbumEditConfirmSuitFragment fragment = (AlbumEditConfirmSuitFragment) supportFragmentManager.findFragmentByTag(getFragmentTag(TAB_SUIT));
            if (fragment != null) {
                fragment.reloadSuits();
            }
        }
        AlbumEditConfirmAtmosphereFragment fragment = (AlbumEditConfirmAtmosphereFragment) supportFragmentManager.findFragmentByTag(getFragmentTag(TAB_ATMOSPHERE_COMPOSITION));
        if (fragment != null) {
            fragment.refreshSuits(suit);
        }
        AlbumEditConfirmAtmosphereItemFragment itemFragment = (AlbumEditConfirmAtmosphereItemFragment) supportFragmentManager.findFragmentByTag(getFragmentTag(TAB_ATMOSPHERE_SINGLE_TYPE));
        if (itemFragment != null) {
            itemFragment.onChangeOxygenSuit(suit);
        }
        // A suit other than "pure" sends the atmosphere tab back to composition: at once if the
        // item level is showing, otherwise by recording the state for the next tab tap.
        if (!suit.getId().equals("pure")) {
            if (currentPanel == TAB_ATMOSPHERE_SINGLE_TYPE) {
                showPanel(TAB_ATMOSPHERE_COMPOSITION);
            } else {
                atmospherePanelState = TAB_ATMOSPHERE_COMPOSITION;
            }
        }
    }

    /**
     * Only turning blur on changes anything; alphaType becomes the presenter's current index.
     */
    @Override
    public void onBlurAlphaChanged(boolean isOn, int alphaType) {
        if (!isOn) {
            return;
        }
        ((EffectContract.EffectPresenter) getPresenter()).setCurrentIndex(alphaType);
    }

    /**
     * Only a confirmed selection is applied; unconfirmed callbacks return early.
     */
    @Override
    public void onBlurSelected(int finalAlpha, BlurBean blurBean, boolean confirm) {
        if (!confirm) {
            return;
        }
        ((EffectContract.EffectPresenter) getPresenter()).applyBlur(blurBean, true);
    }

    /**
     * Presenter state is added after the framework's own state and is read back through
     * restoreState in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((EffectContract.EffectPresenter) getPresenter()).saveState(outState);
    }

    /**
     * Dark status bar mode is reapplied each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            StatusBarUtil.setStatusBarDarkMode(this, true);
        }
    }

    /**
     * Album suit type, used when onItemSelected looks up the selected suit.
     */
    private OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    /**
     * The loading dialog is always hidden first. A successful save exits with RESULT_OK. A failure
     * shows a toast only when processing is true, and otherwise stays silent.
     */
    @Override
    public void showResult(ImageSaveInfo info, boolean processing) {
        hideLoading();
        if (info != null && info.isSaveSuccessful()) {
            exitEditor(true);
        } else {
            if (processing) {
                ToastUtils.showCenterToast(this, R.string.album_edit_confirm_save_fail);
            }
        }
    }
}
