/*
 * Drives body reshaping on the selfie page from a SkeletonBean. Its setters fill the shared
 * skeleton, makeup, atmosphere, filter and suit fields without applying anything. applyBodySlim
 * first sends the skeleton's key points to the renderer and then loads the body-slim config and
 * sets three filter parameters from the skeleton's progress values. Each renderer call needs both
 * a skeleton and a renderer, and returns quietly otherwise.
 */
package com.renvozo.oxygen.selfie.helper.suit;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.data.entity.SkeletonBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.common.component.camera.model.SkeletonModelHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 自拍页的骨骼变化
 */
public class SelfieSkeletonHelper extends BaseSuitHelper {

    public SelfieSkeletonHelper(Host host) {
        super(host);
    }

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
        return true;
    }

    /**
     * 应用人体关键点
     * 如果骨骼数据有则应用重应用，否则什么也不做
     */
    public void applySkeletonKeyPoints() {
        // Sends the key points, their scores and the point count as one body at index 0.
        if (skeleton != null && getRenderer() != null) {
            getRenderer().setBodyData(0, skeleton.mKeyPoints, skeleton.mKeyPointScores, skeleton.mKeyPointCount);
        }
    }

    @Override
    public void applyBodySlim() {
        // Key points are set before the slim makeup and parameters are applied. Both callees
        // repeat the null checks, so the guard here only skips both at once.
        if (skeleton != null && getRenderer() != null) {
            applySkeletonKeyPoints();
            applySkeletonSlim();
        }
    }

    /**
     * Stores the reference only; the renderer sees it at the next applySkeletonKeyPoints or
     * applyBodySlim.
     */
    public void setSkeleton(SkeletonBean skeleton) {
        this.skeleton = skeleton;
    }

    /**
     * Replaces the whole map reference as given; nothing is applied until another call reads it.
     */
    public void setMakeupItems(Map<String, OxygenSuitItemBean> makeupItems) {
        this.makeupItems = makeupItems;
    }

    public void setAtmosphereItems(Map<String, OxygenSuitItemBean> atmosphereItems) {
        this.atmosphereItems = atmosphereItems;
    }

    public void setFilter(OxygenSuitItemBean filterItem) {
        this.filterItem = filterItem;
    }

    public void setSuitBean(OxygenSuitBean suit) {
        this.suit = suit;
    }

    private void applySkeletonSlim() {
        if (skeleton != null && getRenderer() != null) {
            // Holds one entry keyed "BodySlim" that points at the config path from the
            // SkeletonModelHelper singleton, applied with the current preview type.
            final Map<String, String> skeletonMaps = new HashMap<>(2);
            skeletonMaps.put("BodySlim", SkeletonModelHelper.getInstance().getSkeletonConfigPath());
            getRenderer().applyMakeupWithPreview(skeletonMaps, true, getPreviewType());
            // Each of the three filter parameter ids gets one of the skeleton's native progress
            // values: slim body, lengthen body, then shrink head.
            getRenderer().setFilterParam(4103, skeleton
                    .getSlimBodyNativeProgress());
            getRenderer().setFilterParam(4105, skeleton
                    .getLengthenBodyNativeProgress());
            getRenderer().setFilterParam(4104, skeleton
                    .getShrinkHeadNativeProgress());
        }
    }
}
