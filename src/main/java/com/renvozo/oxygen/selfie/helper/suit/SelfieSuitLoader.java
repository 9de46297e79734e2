/*
 * Loads the selfie suit on the render thread and applies it in a fixed order. It reports itself as
 * disabled through isEnabled. loadSuitAsync loads face shape and face parts and, if no suit is
 * stored yet, takes the selected one from the suit model. It then applies atmosphere, makeup, the
 * filter (with a fallback to the last applied one), body slim and skeleton alpha, and ends with a
 * render refresh. The started and shown flags are set by each apply, and each refresh runs only
 * once per apply.
 */
package com.renvozo.oxygen.selfie.helper.suit;

import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.FilterModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.util.FilterSpManager;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;

import java.util.List;

public class SelfieSuitLoader extends BaseSuitHelper {
    @Override
    public OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public SelfieSuitLoader(Host host) {
        super(host);
    }

    @Override
    public void applyAtmosphere() {
        // Marks atmosphere as applied so that the next refreshAtmosphere goes through.
        super.applyAtmosphere();
        started = true;
    }

    @Override
    public void refreshAtmosphere() {
        // Skips the refresh unless atmosphere was applied since the last refresh. The flag is
        // cleared before calling super, so a second refresh with no new apply does nothing.
        if (!started) {
            return;
        }
        started = false;
        super.refreshAtmosphere();
    }

    @Override
    public void applyMakeup() {
        super.applyMakeup();
        shown = true;
    }

    @Override
    public void refreshMakeup() {
        // Same one-shot rule as refreshAtmosphere, keyed on the makeup flag.
        if (!shown) {
            return;
        }
        shown = false;
        super.refreshMakeup();
    }

    /**
     * True between an applyAtmosphere and the next refreshAtmosphere.
     */
    private boolean started;
    /**
     * True between an applyMakeup and the next refreshMakeup.
     */
    private boolean shown;

    /**
     * 异步加载
     */
    public void loadSuitAsync() {
        // The whole sequence runs inside one render-thread task, so each step sees the fields set
        // by the steps before it.
        runOnRender(new Runnable() {
            @Override
            public void run() {
                loadFaceShapeConfig();
                applyFacePart();

                // The suit model is read only when no suit was set beforehand. An already stored
                // suit keeps its makeup items, and only its atmosphere is updated from the model.
                if (suit == null) {
                    suit = OxygenSuitModelProxy
                            .getInstance().getSelectBean(getSuitType());
                    if (suit == null || suit.getNativeOxygenSuitBean() == null) {
                        // suit 为空, 直接跳过妆容等加载
                    } else {
                        // An original suit leaves filterItem alone, so the filter comes from
                        // whatever was set earlier or from the saved-filter fallback below.
                        if (!suit.isOriginal()) {
                            filterItem = suit.getNativeOxygenSuitBean().getFilter();
                        }

                        // 更新并应用妆容
                        List<OxygenSuitItemBean> makeupList = suit.getNativeOxygenSuitBean().getMakeup();
                        updateMakeupItems(true, makeupList != null && !makeupList
                                .isEmpty() ? makeupList
                                .toArray(new OxygenSuitItemBean[0])
                                : null);
                        // 更新并应用氛围
                        List<OxygenSuitItemBean> atmosphere = suit.getNativeOxygenSuitBean().getAtmosphere();
                        updateAtmosphereItems(true, atmosphere != null && !atmosphere
                                .isEmpty() ? atmosphere
                                .toArray(new OxygenSuitItemBean[0])
                                : null);
                    }
                } else {
                    updateAtmosphereFromModel();
                }

                // Both calls also set the flags that let the next refreshAtmosphere and
                // refreshMakeup run.
                applyAtmosphere();
                applyMakeup();

                // The fallback runs only when neither the suit nor a caller supplied a filter. If
                // the saved id matches no filter, filterItem stays null and applyFilter receives
                // null.
                if (filterItem == null) {
                    // 读取上次选择的滤镜
                    String lastFilterId = FilterSpManager.getAppliedFilterId();
                    FilterEntity filterEntity = FilterModel.getInstance().findFilterById(lastFilterId);
                    if (filterEntity != null) {
                        filterItem = filterEntity.toOxygenSuitItemBean();
                    }
                }
                applyFilter(filterItem);

                // Body slim runs after the filter. Skeleton alpha then uses the skeleton's own
                // value, or the stored value when no skeleton is set.
                applyBodySlim();
                // 设置骨骼透明度
                setSkeletonAlpha(skeleton == null ? SelfieSkeletonStorage.getSkeletonValue() :
                        skeleton.getAlpha());
                // The render refresh comes last so that all the steps above show together.
                refreshRender();
            }
        });
    }
}
