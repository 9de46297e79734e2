/*
 * Presenter for choosing a suit in the selfie camera. It registers as a download listener when
 * built and unregisters in onRelease; download fail, wait and success events for OxygenSuitBean
 * tasks refresh that item in the view. prepareSuit decides whether a chosen suit can be applied
 * now. If not, it may expand the "movie_kit" placeholder, reset a stale download state, show a
 * popup or start a download. onSuitChanged then pushes the suit to the camera helper, atmosphere
 * and makeup models, saves its ID, posts a FlagHolder event and reports statistics.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.support.annotation.Nullable;

import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.download.DownloadError;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.download.DownloadVerifier;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.contract.SuitContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.BlurModel;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.selfie.util.PageFlags;
import com.renvozo.oxygen.state.FlagHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SelfieCameraSuitPresenter extends SuitContract.SuitPresenter implements DownloadVerifier, BatchDownloadListener {
    /**
     * Cached by getSelfieHelper after the first successful lookup and never refreshed afterwards.
     */
    private TakeModeHelper helper;
    /**
     * Suit held back by the no-Wi-Fi popup; retryDownload downloads it. It is never cleared.
     */
    private OxygenSuitBean pendingSuit;

    public SelfieCameraSuitPresenter() {
        // Paired with removeDownloadListener in onRelease.
        MaterialDownLoadCenter.getInstance().addDownloadListener(this);
    }

    @Override
    public void refreshSuits() {
        OxygenSuitModelProxy.getInstance().storeAlpha(getSuitType());
    }

    @Override
    public void onAllDownLoadComplete(int sucessAmounts, int failAmounts) {

    }

    @Override
    public void onAllDownLoadProgress(int totalProgress) {

    }

    @Override
    public void onDownLoadFail(DownloadTask downloadTask, DownloadError downloadError) {
        if (!isViewAttached()) {
            return;
        }
        // Tasks that are not suits are ignored; the same filter is used for the wait and success
        // callbacks.
        if (!(downloadTask instanceof OxygenSuitBean)) {
            return;
        }
        getView().onSuitUpdated((OxygenSuitBean) downloadTask);
    }

    @Override
    public void onDownLoadProgress(DownloadTask downloadTask, int progress) {

    }

    @Override
    public void onDownLoadStart(DownloadTask downloadTask) {

    }

    @Override
    public void onDownLoadSucess(DownloadTask downloadTask) {
        if (!isViewAttached()) {
            return;
        }
        if (!(downloadTask instanceof OxygenSuitBean)) {
            return;
        }
        getView().onSuitUpdated((OxygenSuitBean) downloadTask);
    }

    @Override
    public void onDownLoadWait(DownloadTask downloadTask) {
        if (!isViewAttached()) {
            return;
        }
        if (!(downloadTask instanceof OxygenSuitBean)) {
            return;
        }
        getView().onSuitUpdated((OxygenSuitBean) downloadTask);
    }

    @Override
    public boolean verify(DownloadTask downloadTask) {
        // Delegates the check to MaterialDownLoadCenter.applyDownloadedSuit.
        return MaterialDownLoadCenter.applyDownloadedSuit(downloadTask);
    }

    @Override
    public void updateAlpha(int value) {
        if (getSelfieHelper() == null) {
            return;
        }

        // Overall-type suits keep the value in alpha, the others in makeUpAlpha. The helper's
        // beauty level is set even when no suit is selected.
        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        if (bean != null) {
            if (OxygenSuitModelProxy.getInstance().getIsOverAllType(getSuitType())) {
                bean.setAlpha(value);
            } else {
                bean.setMakeUpAlpha(value);
            }
        }
        getSelfieHelper().setBeautyLevel(value);
    }

    @Override
    public void onSuitChanged(OxygenSuitBean oxygenSuitBean, UserOperatingTypeEnum userOperatingTypeEnum) {
        if (oxygenSuitBean == null) {
            return;
        }

        if (getSelfieHelper() == null) {
            return;
        }

        // The model calls below run in order; the suit ID is saved with saveSuitIdFromBean only
        // after the controller has shown the suit.
        MaterialDownLoadCenter.setItemForActivity(oxygenSuitBean, getActivityEnum());
        getSelfieHelper().setOxygenSuit(oxygenSuitBean);
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(oxygenSuitBean, getAtmosphereType());
        MakeupModel.getInstance().onUserChangeOxygenSuit(oxygenSuitBean);

        if (getController() != null) {
            getController().showSuit(oxygenSuitBean);
        }
        OxygenSuitSpHelper.saveSuitIdFromBean(oxygenSuitBean, true);
        EventBus.getDefault().post(new FlagHolder(oxygenSuitBean.isOriginal()));

        // NONE is not reported.
        switch (userOperatingTypeEnum) {
            case CLICK:
                BeautyStatistics.reportSuitSelectByClick(oxygenSuitBean);
                break;
            case SLIDE:
                BeautyStatistics.reportSuitSelectBySlide(oxygenSuitBean);
                break;
        }
    }

    @Override
    public boolean prepareSuit(OxygenSuitBean suit) {
        if (suit == null) {
            return false;
        }

        if (suit.isOriginal()) {
            return true;
        }

        if (suit.getDownloadState() == 2) {
            return false;
        }

        // The "movie_kit" placeholder is never applied. Example: placeholder at index 3 with four
        // movie suits; it is removed, the four are inserted at 3–6, and the view gets
        // onItemRangeInserted(3, 4).
        if ("movie_kit".equals(suit.getId())) {
            if (!isViewAttached()) {
                return false;
            }

            List<OxygenSuitBean> dataSource = OxygenSuitModelProxy.getInstance().getDataSource(getSuitType());
            if (dataSource == null) {
                return false;
            }

            // Starts at -1 and is incremented before the comparison, so on a match it holds that
            // item's index.
            int movieIndex = -1;
            for (OxygenSuitBean oxygenSuitBean : dataSource) {
                movieIndex++;
                if ("movie_kit".equals(oxygenSuitBean.getId())) {
                    break;
                }
            }

            if (movieIndex >= 0 && movieIndex <= dataSource.size() - 1) {
                OxygenSuitSpHelper.saveShowMovieSuitInKit(false);

                dataSource.remove(movieIndex);
                List<OxygenSuitBean> movieSuitList = suit.getMovieSuitList();
                dataSource.addAll(movieIndex, movieSuitList);
                getView().onItemRangeInserted(movieIndex, movieSuitList.size());
            }
            return false;
        }

        //兼容处理对焦未下载问题,如果美妆素材的对焦素材未就绪,需要主动刷一下状态
        if (suit.getCommonDownloadState() == 1) {
            if (!suit.getIsInternal()) {//不是内部素材
                if (!suit.isFileExist()) {//判断文件是否存在
                    suit.setDownloadState(0);
                    DBHelper.insertOrUpdateOxygenSuit(suit);
                } else {
                    if (!suit.isChildrenFileExist()) {//判断对焦是否存在
                        List<BlurBean> blurBeans = BlurModel.getInstance().getBlurBeans();
                        if (blurBeans != null && suit.getNativeOxygenSuitBean() != null && suit.getNativeOxygenSuitBean().getDefocus() != null)
                            for (BlurBean blurBean : blurBeans) {
                                // There is no break, so each matching blur bean repeats the same
                                // write.
                                if (blurBean.getID().equals(suit.getNativeOxygenSuitBean().getDefocus().getId()) && blurBean.isAvailable()) {
                                    suit.setDownloadState(0);
                                    DBHelper.insertOrUpdateOxygenSuit(suit);
                                }
                            }
                    }
                }
            }
        }
        // Checks in this order: no network shows the no-network popup, an unavailable suit shows
        // showUnavailable, then the Wi-Fi rule applies.
        if (!suit.isDownloaded()) {
            if (!NetworkUtils.isNetworkAvailable(OxygenApplication.getApplication())) {
                getView().showNoNetworkPopup();
                return false;
            }
        }
        if (!suit.getIsAvailable()) {
            getView().showUnavailable();
            return false;
        }
        if (!suit.isDownloaded()) {
            if (!NetworkUtils.isWifi(OxygenApplication.getApplication())) {
                // On a non-Wi-Fi connection the popup appears only while PageFlags.noWifiTipShown
                // is false. After that, downloads start without asking.
                if (!PageFlags.noWifiTipShown) {
                    PageFlags.noWifiTipShown = true;
                    pendingSuit = suit;
                    getView().showNoWifiPopup();
                    return false;
                }
            }
            //下载
            MaterialDownLoadCenter.setItemForActivity(suit, getActivityEnum());
            // Passes this presenter with the suit; the call returns false because the suit is not
            // ready yet.
            MaterialDownLoadCenter.getInstance().getDownloadManager().download(suit, this, true);
            return false;
        }
        return true;
    }

    @Override
    public void retryDownload() {
        // Only has an effect after the no-Wi-Fi popup has set pendingSuit. Calling it again
        // requests the same suit again.
        if (pendingSuit != null) {
            downloadSuit(pendingSuit);
        }
    }

    /**
     * Uses MaterialDownLoadCenter.downloadSuit, not the download-manager call in prepareSuit. It
     * does nothing if the suit is already downloaded.
     */
    private void downloadSuit(OxygenSuitBean bean) {
        if (!bean.isDownloaded()) {
            //下载
            MaterialDownLoadCenter.setItemForActivity(bean, getActivityEnum());
            MaterialDownLoadCenter.getInstance().downloadSuit(bean);
        }
    }

    @Override
    public void onRelease() {
        MaterialDownLoadCenter.getInstance().removeDownloadListener(this);
    }

    /**
     * 套装切换来源
     */
    public enum UserOperatingTypeEnum {
        NONE,   //自发
        SLIDE, //滑动引起
        CLICK  //点击引起
    }

    @Nullable
    protected TakeModeHelper getSelfieHelper() {
        if (helper != null) {
            return helper;
        }

        if (getController() == null) {
            return null;
        }

        if (getController().getModeRegistry() == null) {
            return null;
        }

        BaseModeHelper helperBase = getController().getModeRegistry().getCurrentHelper();
        if (helperBase instanceof TakeModeHelper) {
            helper = (TakeModeHelper) helperBase;
        } else {
            return null;
        }
        return helper;
    }

    /**
     * Protected hooks; this class uses the selfie type and activity values.
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.SELFIE;
    }
}
