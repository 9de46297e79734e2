/*
 * Blur list presenter. It shows the blur model's list and decides, when a blur is tapped, whether
 * the blur can be used or must be downloaded first. Downloads go through the download center,
 * tagged with getActivityType, which subclasses override. A blur held back by the non-WiFi prompt
 * waits in pendingBlur until selectBlur starts it. Model changes arrive through the BlurModel
 * listener that clearBlur adds and refreshBlurs removes.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.selfie.contract.effect.BlurListContract;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.BlurModel;
import com.renvozo.oxygen.selfie.util.PageFlags;

import java.util.List;

public class BlurPresenter extends BlurListContract.BlurListPresenter implements BlurModel.BlurListener {

    /**
     * 非WiFi提示后等待下载的虚化素材
     */
    private BlurBean pendingBlur;

    protected MaterialDownLoadCenter.ActivityEnum getActivityType() {
        return MaterialDownLoadCenter.ActivityEnum.SELFIE;
    }

    /**
     * Only items in state 0, not downloaded, start a download; any other state returns false with
     * no side effects. For example, a blur already in state 1 returns false.
     */
    private boolean startDownload(BlurBean blurBean) {

        if (blurBean.getCommonDownloadState() != 0) {
            return false;
        }

        MaterialDownLoadCenter.setItemForActivity(blurBean, getActivityType());
        MaterialDownLoadCenter.getInstance().downloadBlur(blurBean);
        return true;
    }

    /**
     * Listener callback from BlurModel. A null list or a detached view leaves the list as it is
     * shown.
     */
    @Override
    public void onBlurDataChanged() {
        List<BlurBean> data = BlurModel.getInstance().getBlurBeans();
        if (data == null) {
            return;
        }

        if (isViewAttached()) {
            getView().showBlurList(data);
        }
    }

    /**
     * Original and internal blurs return false, and state 2 returns true at once. Otherwise the
     * checks below run in order and the first match returns true; if none matches, the result is
     * whether a download started.
     */
    @Override
    public boolean isBlurSelected(BlurBean blurBean) {

        if (blurBean.isOriginal() || blurBean.isInternal()) {
            return false;
        }

        if (blurBean.getCommonDownloadState() == 2) {
            return true;
        }

        if (blurBean.getCommonDownloadState() == 1) {
            // 下载中状态但配置文件不存在时，重置为未下载
            if (!FileUtils.isFileExist(blurBean.getConfigPlistPath())) {
                // The reset is also written through DBHelper, so the stored state matches the
                // in-memory one.
                blurBean.setDownloadState(0);
                DBHelper.insertOrUpdateBlur(blurBean);
            }
        }

        // 无网络时提醒用户
        if (blurBean.getDownloadState() != 1 && !NetworkUtils.isNetworkAvailable(OxygenApplication.getApplication())) {
            getView().hideLoading();
            return true;
        }

        // 接口标记不可用
        if (!blurBean.getIsAvailable()) {
            getView().showLoading();
            return true;
        }

        // 非WiFi网络首次弹窗提示
        if (blurBean.getDownloadState() != 1 && !NetworkUtils.isWifi(OxygenApplication.getApplication()) && !PageFlags.noWifiTipShown) {
            // The flag is static, so the prompt appears only once for every presenter that reads
            // PageFlags. The blur then waits in pendingBlur until selectBlur.
            PageFlags.noWifiTipShown = true;
            pendingBlur = blurBean;
            getView().showEmpty();
            return true;
        }

        return startDownload(blurBean);
    }

    /**
     * 加载虚化数据
     */
    @Override
    public void loadBlurList() {
        List<BlurBean> data = BlurModel.getInstance().getBlurBeans();
        if (data == null) {
            return;
        }

        if (isViewAttached()) {
            getView().showBlurList(data);
        }
    }

    /**
     * 继续下载等待中的虚化素材
     */
    @Override
    public void selectBlur() {
        // Passes the held blur to startDownload, which ignores it unless its state is still 0.
        // pendingBlur is not cleared, so repeated calls retry the same item.
        if (pendingBlur != null) {
            startDownload(pendingBlur);
        }
    }

    @Override
    public void clearBlur() {
        // Subscribes to blur model changes; refreshBlurs removes the listener again.
        BlurModel.getInstance().addListener(this);
    }

    @Override
    public void refreshBlurs() {
        BlurModel.getInstance().removeListener(this);
    }
}
