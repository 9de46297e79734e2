/*
 * Lays out a horizontal suit strip and a strength slider, fills the strip from
 * OxygenSuitModelProxy and routes choices through the presenter. A strip selection goes to
 * prepareSuit: on true, applySuit stores the suit in the proxy, redraws strip and slider and tells
 * the presenter; on false the strip snaps back to the proxy's selection. onSuitUpdated applies the
 * suit MaterialDownLoadCenter holds for this activity once it is downloaded. The aspect ratio is
 * kept in a field, so an adapter built later gets it too.
 */
package com.renvozo.oxygen.selfie.fragment.bottom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.framework.selfie.model.AbsOxygenModel;
import com.renvozo.oxygen.selfie.adapter.SuitAdapter2;
import com.renvozo.oxygen.selfie.contract.SuitContract;
import com.renvozo.oxygen.selfie.fragment.SelfieCameraBottomFragment;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraSuitPresenter;

import java.util.List;

/**
 * Bottom suit panel: the suit strip and the suit strength slider. A tapped suit is applied once the
 * presenter has it ready; a suit that first needs its download is applied when the download lands.
 */
public class SelfieCameraSuitFragment extends AbsBaseSelfieCameraFragment
        implements SuitContract.SuitView, SuitAdapter2.SuitSelectListener, BaseBubbleSeekBar.OnProgressChangedListener {

    public static final String TAG = SelfieCameraSuitFragment.class.getSimpleName();

    protected RecyclerView recyclerView;
    protected TwoDirSeekBar seekBar;
    protected SuitAdapter2 adapter;
    /**
     * Null-checked at each use, so without it back taps and visibility changes are dropped.
     */
    private SelfieCameraBottomFragment.ContentCallback contentCallback;
    /**
     * Starts from the stored current ratio and follows changeRatioUI; each new adapter copies it.
     */
    private CameraDelegater.AspectRatioEnum aspectRatio =
            CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
    /**
     * Gates only onItemSelected; selectSuit and onSuitUpdated still change the strip while it is
     * false.
     */
    private boolean panelEnabled = true;
    /**
     * Non-null only while waiting for the model to load; onDestroy uses it to know a listener must
     * be removed.
     */
    private AbsOxygenModel.LoadListener suitsLoadListener;

    public static SelfieCameraSuitFragment newInstance() {
        return new SelfieCameraSuitFragment();
    }

    public void setContentCallback(SelfieCameraBottomFragment.ContentCallback contentCallback) {
        this.contentCallback = contentCallback;
    }

    /**
     * A replacement layout must still hold the strip, slider and back button ids, which are used
     * without null checks.
     */
    protected View inflateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_camera_suit_fragment, container, false);
    }

    /**
     * The back button of the camera's panel; it closes the panel.
     */
    protected void initContentView(View view) {
        view.findViewById(R.id.iv_selfie_suit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentCallback != null) {
                    contentCallback.onBackRequested();
                }
            }
        });
    }

    /**
     * The suit whose slider is hidden (its strength is fixed).
     */
    protected boolean isRealOriginalSuit(OxygenSuitBean suit) {
        // Also answers the adapter through isOriginal, so strip and slider agree on which suit is
        // original.
        return suit.isOriginal();
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        // Picks the model list, selection and listener slot that every proxy call here uses.
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        // Key for the pending item checked in onSuitUpdated.
        return MaterialDownLoadCenter.ActivityEnum.SELFIE;
    }

    @Override
    public MvpPresenter createPresenter() {
        return new SelfieCameraSuitPresenter();
    }

    public SuitContract.SuitPresenter getPresenter2() {
        // A subclass returning another presenter from createPresenter must still implement
        // SuitPresenter.
        return (SuitContract.SuitPresenter) getPresenter();
    }

    /**
     * Lists the suits of the model, the model's selection marked. Before the model has loaded, the
     * list is built when it has.
     */
    protected void loadSuits() {
        // Null or empty means the model has not loaded: a listener is registered and adapter stays
        // null, so selectSuit and onSuitUpdated do nothing until the list is built.
        List<OxygenSuitBean> suits = OxygenSuitModelProxy.getInstance().getDataSource(getSuitType());
        if (suits == null || suits.isEmpty()) {
            suitsLoadListener = new AbsOxygenModel.LoadListener() {
                @Override
                public void onLoaded() {
                    // Cleared before retrying, so if the list is still empty the retry registers a
                    // fresh listener.
                    suitsLoadListener = null;
                    OxygenSuitModelProxy.getInstance().setOnDataModelListener(null, getSuitType());
                    // The callback can arrive after the fragment left its activity; then no list
                    // is built.
                    if (isAdded()) {
                        loadSuits();
                    }
                }
            };
            OxygenSuitModelProxy.getInstance().setOnDataModelListener(suitsLoadListener, getSuitType());
            return;
        }
        OxygenSuitBean selected = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        // Each load builds a new adapter, replacing any earlier one.
        adapter = new SuitAdapter2(suits);
        adapter.setRecyclerView(recyclerView);
        adapter.setSelectedItem(selected);
        adapter.setListener(this);
        adapter.setAspectRatio(aspectRatio);
        recyclerView.setAdapter(adapter);
        showSuitAlpha(selected);
    }

    private void showSuitAlpha(OxygenSuitBean suit) {
        if (seekBar == null || suit == null) {
            return;
        }
        // The original suit hides the slider; any other shows it with its suggested and current
        // alpha.
        seekBar.setVisibility(isRealOriginalSuit(suit) ? View.GONE : View.VISIBLE);
        seekBar.setSuggestValue(suit.getSuggestAlpha());
        seekBar.setProgress(suit.getAlpha());
    }

    /**
     * Marks a suit chosen elsewhere (a swipe on the preview, a reset) in the strip.
     */
    public void selectSuit(OxygenSuitBean suit) {
        if (adapter == null || suit == null) {
            return;
        }
        // Redraws all items, not just the old and new selections.
        adapter.setSelectedItem(suit);
        adapter.notifyDataSetChanged();
        adapter.scrollToSelected(0, true);
        showSuitAlpha(suit);
    }

    private void applySuit(OxygenSuitBean suit, SelfieCameraSuitPresenter.UserOperatingTypeEnum operatingType) {
        // Written first, so later getSelectBean calls, such as the snap-back in onItemSelected,
        // return this suit.
        OxygenSuitModelProxy.getInstance().setSelectBean(suit, getSuitType());
        selectSuit(suit);
        getPresenter2().onSuitChanged(suit, operatingType);
    }

    /**
     * While disabled, taps on the strip and swipes on the preview change no suit.
     */
    public void setPanelEnabled(boolean enabled) {
        panelEnabled = enabled;
        // With no controller, only the local flag changes.
        if (getPresenter2().getController() != null) {
            getPresenter2().getController().setSuitPanelEnabled(enabled);
        }
    }

    /**
     * Back to the original suit, through the camera screen, which then marks it here.
     */
    public void resetSuit() {
        // Nothing here changes the strip; with no controller the call does nothing.
        if (getPresenter2().getController() != null) {
            getPresenter2().getController().selectOriginalSuit();
        }
    }

    @Override
    public void onItemSelected(boolean userAction, boolean changed, OxygenSuitBean suit) {
        // Taps on the suit already selected (changed false) and taps while disabled are ignored.
        if (!panelEnabled || !changed) {
            return;
        }
        if (!getPresenter2().prepareSuit(suit)) {
            // Not ready (a download or a prompt): the strip keeps the applied suit.
            selectSuit(OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType()));
            return;
        }
        // A selection the adapter reports with userAction false reaches the presenter as NONE
        // instead of CLICK.
        applySuit(suit, userAction ? SelfieCameraSuitPresenter.UserOperatingTypeEnum.CLICK
                : SelfieCameraSuitPresenter.UserOperatingTypeEnum.NONE);
    }

    @Override
    public boolean isOriginal(OxygenSuitBean item) {
        return isRealOriginalSuit(item);
    }

    @Override
    public void onSuitUpdated(OxygenSuitBean suit) {
        // Before the list is built, updates are dropped, including the apply of a downloaded
        // pending suit.
        if (adapter == null) {
            return;
        }
        // A suit not in the strip (index -1) gets no redraw but can still be applied below.
        int position = adapter.indexOf(suit);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
        // The suit the user tapped before its download is applied as soon as it has landed.
        if (suit.isDownloaded() && MaterialDownLoadCenter.getItemForActivity(getActivityEnum()) == suit) {
            MaterialDownLoadCenter.setItemForActivity(null, getActivityEnum());
            applySuit(suit, SelfieCameraSuitPresenter.UserOperatingTypeEnum.CLICK);
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // Dropped when no adapter exists yet.
        if (adapter != null) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    @Override
    public void showNoNetworkPopup() {
        MaterialDownLoadCenter.getInstance().showNoNetDialog(getActivity());
    }

    @Override
    public void showUnavailable() {
        MaterialDownLoadCenter.getInstance().showUpgradeDialog(getActivity());
    }

    @Override
    public void showNoWifiPopup() {
        // The retry runs only from the dialog's callback.
        MaterialDownLoadCenter.getInstance().showNoWifiDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                getPresenter2().retryDownload();
            }
        });
    }

    @Override
    public void onProgressChanged(boolean fromUser, int progress, float progressFloat) {
        // Only changes flagged fromUser are forwarded, each as it happens.
        if (fromUser) {
            getPresenter2().updateAlpha(progress);
        }
    }

    @Override
    public void onProgressDisableTouch() {
    }

    @Override
    public void getProgressOnFinally(int progress, float progressFloat) {
    }

    @Override
    public void getProgressOnActionUp(int progress, float progressFloat) {
        // The strength is stored once the finger is lifted.
        getPresenter2().refreshSuits();
    }

    @Override
    public void getProgressOnActionDown(int progress) {
    }

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        // The ratio is stored even with no adapter, so loadSuits passes it on later.
        super.changeRatioUI(aspectRatioEnum);
        aspectRatio = aspectRatioEnum;
        if (adapter != null) {
            adapter.setAspectRatio(aspectRatioEnum);
        }
        if (seekBar != null) {
            // FULL_SCREEN selects one slider theme; every other ratio selects the other.
            seekBar.applyTheme(aspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Goes through inflateContentView, so subclasses swap the layout without overriding this.
        return inflateContentView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_selfie_suit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        seekBar = view.findViewById(R.id.tdsb_selfie_suit_alpha);
        seekBar.setOnProgressChangedListener(this);
        initContentView(view);
        // loadSuits runs first, so a built adapter is given the ratio twice; if the model has not
        // loaded, only the slider theme is applied now.
        loadSuits();
        changeRatioUI(aspectRatio);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (contentCallback != null) {
            // Passes the hidden flag as is: true means the panel has just been hidden.
            contentCallback.onSuitPanelVisibilityChanged(hidden);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the model's listener slot so the pending load no longer calls back into this
        // fragment.
        if (suitsLoadListener != null) {
            OxygenSuitModelProxy.getInstance().setOnDataModelListener(null, getSuitType());
            suitsLoadListener = null;
        }
        getPresenter2().onRelease();
    }
}
