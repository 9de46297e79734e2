/*
 * Loads the selfie filter list from a bundled JSON asset and applies a chosen filter to the
 * current selection. loadFilters parses the list on a pool thread, caches it in FilterModel and
 * preselects the filter whose id applyFilter last stored. applyFilter saves that id first. It then
 * either hands the filter to the take-mode helper when the selected suit has id "0", or writes the
 * filter into the matching suit of the selfie data source and asks the controller to show that
 * suit.
 */
package com.renvozo.oxygen.selfie.presenter.filter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.contract.filter.FilterContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.FilterModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.util.FilterSpManager;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;

import java.util.List;

public class TopFilterPresenter extends FilterContract.FilterPresenter {

    @Override
    public void applyFilter(String filterId, FilterEntity filterEntity) {
        // Saved before any early return, so even with no selected suit the id still decides the
        // preselected index in the next loadFilters.
        FilterSpManager.setAppliedFilterId(filterId);
        OxygenSuitBean selectBean = OxygenSuitModelProxy.getInstance().getSelectBean(
                getSuitType());
        if (null == selectBean) {
            //空套装
            return;
        }
        // Id "0" is the same value loadFilters treats as the original suit. Here the filter goes
        // straight to the current mode helper, only when it is a TakeModeHelper, and no suit data
        // is changed.
        if (selectBean.getId().equals("0")) {
            BaseModeHelper helper = getController().getModeRegistry().getCurrentHelper();
            if (helper instanceof TakeModeHelper) {
                ((TakeModeHelper) helper).setFilter(filterEntity);
            }
        } else {
            //切换套装的滤镜，临时应用
            //获取套装数据，更换套装的滤镜，刷新列表
            if (null != getController()) {
                // For any other suit, the filter goes into the list entry with the selected suit's
                // id. If no entry has that id, only the refresh happens.
                List<OxygenSuitBean> list = OxygenSuitModelProxy.getInstance().getDataSource(getSuitType());
                for (int i = 0; i < list.size(); i++) {
                    OxygenSuitBean oxygenSuitBean = list.get(i);
                    if (oxygenSuitBean.getId().equals(selectBean.getId())) {
                        oxygenSuitBean.getNativeOxygenSuitBean().setFilter(filterEntity.toOxygenSuitItemBean());
                        // Switching to the list entry means showSuit receives the object that now
                        // carries the new filter.
                        selectBean = oxygenSuitBean;
                        break;
                    }
                }
                getController().showSuit(selectBean);
            } else {
                return;
            }
        }
    }

    /**
     * Fixed to the selfie type; both suit lookups in applyFilter go through it.
     */
    public OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void loadFilters() {
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // json数据,jsonArray
                String json = AssetUtils.readAssetAsString("selfie/filter/filters_config.json");
                TypeToken<List<FilterEntity>> token = new TypeToken<List<FilterEntity>>() {};
                final List<FilterEntity> filterEntities = GsonProvider.getInstance().getGson().fromJson(
                        json, token.getType());
                FilterModel.getInstance().setFilterEntities(filterEntities);
                // The default 0 covers an empty stored id and an id that matches nothing. For
                // example, a stored id equal, ignoring case, to the fourth entry's id gives 3.
                int index = 0;
                String filterId = FilterSpManager.getAppliedFilterId();
                if (!TextUtils.isEmpty(filterId)) {
                    int i;
                    for (i = 0; i < filterEntities.size(); i++) {
                        FilterEntity filterEntity = filterEntities.get(i);
                        if (filterEntity.getId().equalsIgnoreCase(filterId)) {
                            index = i;
                            break;
                        }
                    }
                }
                final int finalIndex = index;
                // The third argument to showFilters is true whenever the stored suit id is
                // anything other than "0", including null.
                final boolean isOriginal = TextUtils.equals(OxygenSuitSpHelper.getOxygenSuitId(), "0");

                // The view is checked here, on the worker thread, because it may have detached
                // while the asset was being read.
                if (isViewAttached()) {
                    getView().showFilters(filterEntities, finalIndex, !isOriginal);
                }


            }
        });
    }
}
