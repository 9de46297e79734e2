/*
 * Shows the suit picker on the album edit confirm screen, reusing the selfie camera suit fragment
 * with the album suit type, its own layout, a lazily created album presenter and a fixed 4:3
 * ratio. loadSuits reads the album suit list from OxygenSuitModelProxy. Unless the list already
 * starts with a "pure" entry, it puts a synthetic real-original suit in front and renames and
 * recolours the old first suit. It then selects the first entry, sets the seek bar, builds a new
 * adapter, moves the proxy's selection to that entry and asks the presenter to download it.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.selfie.data.NativeOxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.adapter.RealOriginalSuitAdapter;
import com.renvozo.oxygen.selfie.contract.SuitContract;
import com.renvozo.oxygen.selfie.fragment.bottom.SelfieCameraSuitFragment;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.FilterModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.album.AlbumCameraSuitPresenter;
import com.renvozo.oxygen.selfie.util.FilterSpManager;

import java.util.List;

public class AlbumEditConfirmSuitFragment extends SelfieCameraSuitFragment {

    public static final String FRAGMENT_TAG = AlbumEditConfirmSuitFragment.class.getSimpleName();

    private AlbumCameraSuitPresenter presenter;

    public static AlbumEditConfirmSuitFragment newInstance() {
        return new AlbumEditConfirmSuitFragment();
    }

    @Override
    protected View inflateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_suit_fragment, container, false);
    }

    @Override
    protected void initContentView(View view) {
    }

    @Override
    protected boolean isRealOriginalSuit(OxygenSuitBean suit) {
        return suit.isRealOriginal();
    }

    /**
     * Returns the same cached instance as getPresenter2, so the MVP base and the download call in
     * loadSuits share one presenter.
     */
    @Override
    public MvpPresenter createPresenter() {
        return getPresenter2();
    }

    @Override
    public SuitContract.SuitPresenter getPresenter2() {
        // Created on first use, so the first of createPresenter or getPresenter2 to run makes the
        // presenter and later calls reuse it.
        if (presenter == null) {
            presenter = new AlbumCameraSuitPresenter();
        }
        return presenter;
    }

    @Override
    protected void loadSuits() {
        // 增加一个  “真原图选项”
        List<OxygenSuitBean> suitBeanList = OxygenSuitModelProxy.getInstance().getDataSource(getSuitType());
        // A null or empty list leaves the picker, seek bar and proxy selection as they were, and
        // nothing is downloaded.
        if (suitBeanList != null && suitBeanList.size() > 0) {

            // Checks the first id, so calling this again, as reloadSuits does, on a list that
            // already starts with "pure" adds no second entry.
            if (!"pure".equals(suitBeanList.get(0).getId())) {
                OxygenSuitBean firstSuit = suitBeanList.get(0);

                OxygenSuitBean realOriginalSuit = new OxygenSuitBean();
                realOriginalSuit.setId("pure");
                // The added entry takes the first suit's UI colour as a string, and that suit then
                // gets a new fixed colour below.
                realOriginalSuit.setColor(String.valueOf(firstSuit.getUIColor()));
                realOriginalSuit.setItemName(ResourceUtils.getString(R.string.album_edit_confirm_item_name_real_original));
                OxygenSuitItemBean defocus = new OxygenSuitItemBean();
                defocus.setId("0");
                // The pure entry gets fixed values: a defocus item with id "0" at alpha 40, and a
                // native bean at alpha 100 that is not taken from any existing suit.
                defocus.setAlpha(40);
                realOriginalSuit.onUserChangeDefocus(defocus);
                NativeOxygenSuitBean nativeOxygenSuitBean = new NativeOxygenSuitBean();
                nativeOxygenSuitBean.setAlpha(100);
                // Uses the filter id saved as applied; if no filter matches it, the native bean is
                // attached with no filter set.
                FilterEntity appliedFilter = FilterModel.getInstance().findFilterById(FilterSpManager.getAppliedFilterId());
                if (appliedFilter != null) {
                    NativeOxygenSuitBean nativeBean = nativeOxygenSuitBean;
                    if (nativeBean != null) {
                        nativeBean.setFilter(appliedFilter.toOxygenSuitItemBean());
                    }
                }
                realOriginalSuit.setNativeOxygenSuitBean(nativeOxygenSuitBean);
                // The old first suit, now second, is renamed to the classical label.
                firstSuit.setItemName(ResourceUtils.getString(R.string.album_edit_confirm_item_name_classical));
                firstSuit.setColor("#99D7E6");
                // Inserted at index 0, so the pure entry becomes firstSuitBean below and the
                // default selection.
                suitBeanList.add(0, realOriginalSuit);
            }

            // 首项为真原图时隐藏 seekBar
            OxygenSuitBean firstSuitBean = suitBeanList.get(0);
            if (firstSuitBean != null) {
                seekBar.setProgress(firstSuitBean.getAlpha());
                // The seek bar is hidden when the suit's own isRealOriginal flag is true, not by
                // checking its id.
                seekBar.setVisibility(isRealOriginalSuit(firstSuitBean) ? View.GONE : View.VISIBLE);
                seekBar.setSuggestValue(firstSuitBean.getSuggestAlpha());
            }
            // A new adapter is built on every call, so a reload replaces the whole list and resets
            // the selection to the first item.
            adapter = new RealOriginalSuitAdapter(suitBeanList);
            adapter.setRecyclerView(recyclerView);
            adapter.setSelectedItem(firstSuitBean);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);

            // 开启下载操作
            OxygenSuitBean selectSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
            OxygenSuitModelProxy.getInstance().setRecordBean(selectSuitBean, getSuitType());
            OxygenSuitModelProxy.getInstance().setSelectBean(firstSuitBean, getSuitType());
            // Stays null if neither createPresenter nor getPresenter2 has run yet, and then no
            // download starts.
            if (presenter != null) {
                presenter.downloadSuit(firstSuitBean);
            }
        }
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.ALBUM;
    }

    /**
     * Public entry that repeats the whole load: a fresh adapter, a reset selection and a new
     * download request for the first item.
     */
    public void reloadSuits() {
        loadSuits();
    }

    /**
     * Empty override, so seek bar changes cause no work in this fragment.
     */
    @Override
    public void onProgressChanged(boolean formUser, int progress, float progressFloat) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Calls the parent first so its view setup is done before the 4:3 ratio UI is applied.
        super.onViewCreated(view, savedInstanceState);
        changeRatioUI(CameraDelegater.AspectRatioEnum.RATIO_4_3);
    }
}
