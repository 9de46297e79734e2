/*
 * Drives an AR renderer from a selected suit and from individually picked atmosphere, makeup,
 * filter, defocus, body-slim and face-shape settings. Selections live in the suit, filterItem and
 * the two type-keyed item maps. The set and add methods update that state, then queue apply work
 * through the host's runOnRender, after which refreshRender asks the renderer's AR filter to
 * re-apply. Most apply methods branch on whether the suit is an original one: original suits load
 * each item's own plist and scale its alpha by the suit alpha, while other suits load the suit's
 * combined AR plists. Renderer calls are skipped while the host or its renderer is missing.
 */
package com.renvozo.oxygen.selfie.helper.suit;

import android.text.TextUtils;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.model.AtmosphereModelHelper;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.MTFilterControl;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig.FacePartNames;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig.FilterTypeNames;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.data.NativeOxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.data.entity.SkeletonBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.util.SelfieAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current selection state and turns it into renderer calls; isEnabled() decides
 * throughout whether intensity values are pushed along with the loaded configs.
 */
public abstract class BaseSuitHelper implements SuitTypeProvider {
    /**
     * May be null; then getRenderer returns null, runOnRender drops the work, isPreviewDisabled
     * reports true and getPreviewType falls back to 4:3.
     */
    private Host host;

    /**
     * Created lazily by the first non-zero setSkeletonAlpha; while it is null or at alpha 0,
     * applyBodySlim clears the BodySlim slot.
     */
    protected SkeletonBean skeleton;
    /**
     * Keyed by atmosphere type; items whose isOriginal is true are removed instead of stored, so a
     * present item means an active effect. It may hold a null value under BackPosition, which get
     * reads the same as no item.
     */
    protected Map<String, OxygenSuitItemBean> atmosphereItems;
    /**
     * Keyed by face part type, with the same removal rule for original items as the atmosphere
     * map.
     */
    protected Map<String, OxygenSuitItemBean> makeupItems;
    /**
     * Null until setSuit; most apply methods return early while it is null, and its alpha and
     * makeup alpha scale every per-item intensity.
     */
    protected OxygenSuitBean suit;
    /**
     * Assigned only in the original-suit branch of applyFilter, where it may become null to clear
     * the filter; reapplyFilter and the alpha refreshes read it back.
     */
    protected OxygenSuitItemBean filterItem;

    /**
     * Stored by setDefocusParams and pushed on every applyAtmosphere through setDefocus.
     */
    private String defocusId = "0";
    private int defocusAlpha = 0;

    /**
     * While null or empty, applyBodySlim loads nothing.
     */
    private String bodySlimPlist = null;

    public BaseSuitHelper(Host host) {
        this.host = host;
    }

    /**
     * Maps the suit's 0-100 makeup alpha to 0-1, so 75 gives 0.75; with no suit the makeup runs at
     * full strength 1.0.
     */
    protected float getMakeupAlphaValue() {
        return suit == null ? 1.0f : suit.getMakeUpAlpha() / 100.0f;
    }

    public OxygenSuitBean getSuit() {
        return suit;
    }

    public void loadFaceShapeConfig() {
        if (getRenderer() == null) {
            return;
        }

        getRenderer().applyFaceConfig("selfie/face_shape/configuration.plist");
    }

    /**
     * Going to 0 clears body slimming, and going from 0 to a positive value loads it before
     * pushing the body progress values; a change between two non-zero values only pushes progress.
     * Calling with 0 when the skeleton is already at 0 queues nothing.
     */
    public void setSkeletonAlpha(int alpha) {
        if (alpha == 0) {
            // A null skeleton counts as visible here, so the very first call with 0 still queues a
            // clear.
            if (skeleton == null || skeleton.getAlpha() != 0) {
                runOnRender(new Runnable() {
                    @Override
                    public void run() {
                        clearBodySlim();
                        refreshRender();
                    }
                });
            }

            if (skeleton != null) {
                skeleton.setAlpha(0);
            }
        } else {
            // The host hears only about positive values; a negative value skips the callback and
            // is stored as 0 below.
            if (alpha > 0 && host != null) {
                host.onAlphaChanged(alpha);
            }

            if (skeleton == null) {
                skeleton = new SkeletonBean();
            }

            // Read before the new value is stored, so the zero-to-non-zero transition can be
            // detected.
            int oldAlpha = skeleton.getAlpha();

            if (alpha < 0) {
                alpha = 0;
            }

            SelfieAnalytics.getStats().skeletonAlpha = alpha;
            skeleton.setAlpha(alpha);

            // Leaving 0 needs the BodySlim plist loaded first, so both steps run on the render
            // queue; otherwise only the progress values change, and they are pushed directly on
            // the calling thread.
            if (oldAlpha == 0) {
                runOnRender(new Runnable() {
                    @Override
                    public void run() {
                        applyBodySlim();
                        applySkeletonProgress();
                        refreshRender();
                    }
                });
            } else {
                applySkeletonProgress();
            }
        }
    }

    /**
     * The key goes straight to the renderer's face-lift parameters; applyFacePart pushes every
     * face-shape value through here.
     */
    public void setEffectValue(int key, float value) {
        if (getRenderer() == null) {
            return;
        }

        getRenderer().setFaceLiftParam(key, value);
    }

    // 骨架发生变化
    public void onSkeletonDetected(int width, int height, float[] path, float[] keyPoint,
                                   int[] aclDescribe, float[] score) {
        // Recorded before the null check, so analytics track detection even before any skeleton
        // alpha was set; a null path counts as not detected.
        SelfieAnalytics.getStats().skeletonDetected = (path != null);

        // Detections are dropped until setSkeletonAlpha has created the skeleton.
        if (skeleton == null) {
            return;
        }

        skeleton.onSkeletonDetected(width, height, path, keyPoint, aclDescribe, score);
    }

    // 直接调用设置大气效果的素材
    public void setAtmosphereSuit(AtmosphereSuitItemBean suit) {
        if (suit == null) {
            return;
        }

        // Merged without clearing, so other atmosphere types stay as they are and only this item's
        // type is replaced, or removed if the item is original. The map changes on the calling
        // thread, the renderer on the render queue.
        updateAtmosphereItems(false, new OxygenSuitItemBean[] { suit.toOxygenSuitItemBean() });

        runOnRender(new Runnable() {
            @Override
            public void run() {
                applyAtmosphere();
                refreshRender();
            }
        });
    }

    // 直接调用设置滤镜的素材
    public void setFilter(FilterEntity suit) {
        // The filter is not kept in a map; applyFilter stores it in filterItem only while the suit
        // is an original one.
        if (suit == null) {
            return;
        }

        runOnRender(new Runnable() {
            @Override
            public void run() {
                applyFilter(suit.toOxygenSuitItemBean());
                refreshRender();
            }
        });
    }

    // 直接调用设置美妆效果的素材
    public void setMakeupSuit(MakeupSuitItemBean suit) {
        if (suit == null) {
            return;
        }

        // Merged without clearing, so the other face parts keep their current items.
        updateMakeupItems(false, new OxygenSuitItemBean[] { suit.toOxygenSuitItemBean() });

        runOnRender(new Runnable() {
            @Override
            public void run() {
                applyMakeup();
                refreshRender();
            }
        });
    }

    /**
     * The suit is stored even when it has no native bean, so later alpha and refresh calls see it,
     * but nothing is applied until a suit with a native bean arrives.
     */
    public void setSuit(OxygenSuitBean suit) {
        if (suit == null) {
            return;
        }

        this.suit = suit;

        if (this.suit.getNativeOxygenSuitBean() == null) {
            return;
        }

        runOnRender(new Runnable() {
            @Override
            public void run() {
                // applySuit works from the stored field, so if setSuit runs again before this
                // runnable, the newest suit is the one applied.
                applySuit(BaseSuitHelper.this.suit);
            }
        });
    }

    /**
     * For original suits the given item becomes filterItem and
     * selfie/filter/<id>/configuration.plist goes into the Filter slot, while null unloads the
     * slot. For other suits the item is not used; the suit's own AR filter plist, render order and
     * online filter are applied at suit alpha / 100.
     */
    public void applyFilter(OxygenSuitItemBean item) {
        if (getRenderer() == null) {
            return;
        }

        if (suit == null) {
            return;
        }

        if (suit.isOriginal() || suit.isRealOriginal()) {
            filterItem = item;

            String filterPlist = filterItem != null ? String
                    .format("selfie/filter/%s/configuration.plist", item.getId()) : null;
            Map<String, String> filterPlistMap = new HashMap<>(2);
            filterPlistMap.put("Filter", filterPlist);
            getRenderer().applyMakeupWithPreview(filterPlistMap, true, getPreviewType());

            if (isEnabled()) {
                // Example: filter alpha 80 under a suit alpha of 50 gives 0.8 × 0.5 = 0.4; with no
                // filterItem the intensity is 0.
                getRenderer().setFilterIntensity(
                        filterItem == null ? 0 : scaleAtmosphereAlpha(filterItem.getAlpha()));
            }

            // The separate applyFilter channel is emptied here; the non-original branch fills it
            // with the suit's online filter plist instead.
            getRenderer().applyFilter(null, 0, 0);
        } else {
            Map<String, String> filterPlistMap = new HashMap<>(2);
            filterPlistMap.put("Filter",
                    suit.getARFilterPlist());
            getRenderer().applyMakeupWithPreview(filterPlistMap, true, getPreviewType());

            //设置alpha
            if (isEnabled()) {
                getRenderer().setFilterIntensity(suit.getAlpha() / 100.0f);
            }

            if (suit.getNativeOxygenSuitBean() != null) {
                getRenderer().setRenderSort(
                        suit.getNativeOxygenSuitBean().getAr_filter_render_order());
            }

            getRenderer().applyFilter(suit.getMovieOnlineFilterPlist(), suit.getAlpha() / 100.0f,
                    0);
        }
    }

    /**
     * Work is dropped silently when there is no host, so queued apply calls never run in that
     * case.
     */
    public void runOnRender(Runnable runnable) {
        if (host == null) {
            return;
        }
        host.runOnRender(runnable);
    }

    /**
     * Applied at once on the calling thread; applyBodySlim still clears instead while the skeleton
     * is hidden or preview is disabled.
     */
    public void setBodySlimPlist(String bodySlimPlist) {
        this.bodySlimPlist = bodySlimPlist;
        applyBodySlim();
    }

    /**
     * Runs directly, not through the render queue. The new alpha stays on the item even when the
     * type has no normalized filter name, so a later applyAtmosphere uses it. Example: alpha 60
     * under suit alpha 100 pushes 0.6.
     */
    public void setAtmosphereItemAlpha(String type, int alpha) {
        if (getRenderer() == null) {
            return;
        }

        if (atmosphereItems == null) {
            return;
        }

        OxygenSuitItemBean item = atmosphereItems.get(type);
        if (item == null) {
            return;
        }

        item.setAlpha(alpha);

        String filterTypeName = FilterTypeNames.normalizeName(type);
        if (filterTypeName == null) {
            return;
        }

        getRenderer().setFilterValue(filterTypeName, scaleAtmosphereAlpha(item.getAlpha()));
    }

    /**
     * With cleanFirst true, only the items passed in remain, plus the model's BackPosition item.
     */
    public void addAtmosphereItems(boolean cleanFirst, OxygenSuitItemBean... items) {
        updateAtmosphereItems(cleanFirst, items);

        runOnRender(new Runnable() {
            @Override
            public void run() {
                applyAtmosphere();
                refreshRender();
            }
        });
    }

    /**
     * 设置BodySlim配置——并取决于Skeleton是否可被捕获到
     */
    public void applyBodySlim() {
        // This check runs before the renderer check, since clearBodySlim does its own renderer
        // check.
        if (isPreviewDisabled() || skeleton == null || skeleton.getAlpha() == 0) {
            clearBodySlim();
            return;
        }

        if (getRenderer() == null) {
            return;
        }

        // An empty plist returns without clearing, so whatever the BodySlim slot last held stays
        // loaded.
        if (TextUtils.isEmpty(bodySlimPlist)) {
            return;
        }

        Map<String, String> bodySlimPlistMap = new HashMap<>(2);
        bodySlimPlistMap.put("BodySlim", bodySlimPlist);
        getRenderer().applyMakeupWithPreview(bodySlimPlistMap, true, getPreviewType());
    }

    /**
     * The whole update runs on the render queue. For overall-type suits the value becomes the suit
     * alpha, which also scales every atmosphere and filter intensity; otherwise it becomes the
     * makeup alpha, which scales the per-part makeup values. Both sets of intensities are pushed
     * again in either case.
     */
    public void setMakeupAlpha(int value) {
        runOnRender(new Runnable() {
            @Override
            public void run() {
                if (getRenderer() == null) {
                    return;
                }

                if (suit == null) {
                    return;
                }

                if (OxygenSuitModelProxy.getInstance().getIsOverAllType(getSuitType())) {
                    //要区分当前是哪种类型
                    suit.setAlpha(value);
                } else {
                    suit.setMakeUpAlpha(value);
                }

                // Pushed again because scaleAtmosphereAlpha multiplies by the suit alpha, which
                // may just have changed.
                if (atmosphereItems != null && !atmosphereItems.isEmpty()) {
                    for (String type : FilterTypeNames.names) {
                        OxygenSuitItemBean item = atmosphereItems.get(type);
                        if (item == null) {
                            continue;
                        }

                        String filterTypeName = FilterTypeNames.normalizeName(type);
                        if (filterTypeName == null) {
                            continue;
                        }

                        getRenderer().setFilterValue(filterTypeName,
                                scaleAtmosphereAlpha(item.getAlpha()));
                    }
                }

                // Original suits carry per-part makeup and one filter item; without a filter item,
                // the filter intensity falls back to the suit alpha itself.
                if (suit.isOriginal() || suit.isRealOriginal()) {
                    if (makeupItems != null && !makeupItems.isEmpty()) {
                        for (String type : FacePartNames.names) {
                            OxygenSuitItemBean item = makeupItems.get(type);
                            if (item == null) {
                                continue;
                            }

                            getRenderer().setFilterValue(FacePartNames.getPartCode(type),
                                    scaleMakeupAlpha(item.getAlpha()));
                        }
                    }

                    getRenderer().setFilterIntensity(
                            filterItem == null ? suit.getAlpha() / 100.0f
                                    : scaleAtmosphereAlpha(filterItem.getAlpha()));
                } else {
                    // Non-original suits only have combined Makeup and NormalAR values, so the
                    // suit-level alphas are set directly.
                    getRenderer().setFilterValue("Makeup",
                            getMakeupAlphaValue());
                    getRenderer().setFilterIntensity(suit.getAlpha() / 100.0f);
                    getRenderer().setFilterAlpha(suit.getAlpha() / 100.0f);

                    getRenderer().setFilterValue("NormalAR",
                            suit.getAlpha() / 100.0f);
                }

                refreshRender();
            }
        });
    }

    /**
     * Order is makeup, then atmosphere, then filter, followed by a single render refresh. Works
     * from the stored suit field, so that field must be set first, as setSuit does.
     */
    public void applySuit(OxygenSuitBean suit) {
        if (this.suit == null) {
            return;
        }

        NativeOxygenSuitBean nativeSuit = this.suit.getNativeOxygenSuitBean();
        if (nativeSuit == null) {
            return;
        }

        // 美妆效果
        List<OxygenSuitItemBean> makeup = nativeSuit.getMakeup();
        // A missing or empty list clears every makeup item; cleanFirst true means the suit
        // replaces any items picked earlier.
        if (makeup != null && !makeup.isEmpty()) {
            updateMakeupItems(true, makeup.toArray(new OxygenSuitItemBean[] {}));
        } else {
            updateMakeupItems(true, (OxygenSuitItemBean[]) null);
        }
        applyMakeup();

        // 大气效果
        List<OxygenSuitItemBean> atmosphere = nativeSuit.getAtmosphere();
        // Even when clearing, the model's BackPosition item is put back through
        // updateAtmosphereFromModel.
        if (atmosphere != null && !atmosphere.isEmpty()) {
            updateAtmosphereItems(true, atmosphere.toArray(new OxygenSuitItemBean[] {}));
        } else {
            updateAtmosphereItems(true, (OxygenSuitItemBean[]) null);
        }
        applyAtmosphere();

        // 滤镜
        applyFilter(nativeSuit.getFilter());

        refreshRender();
    }

    /**
     * The renderer code comes from the item's own type, not from the map key. Example: alpha 50
     * under a suit makeup alpha of 80 gives 0.5 × 0.8 = 0.4.
     */
    public void setMakeupItemAlpha(String type, int alpha) {
        if (getRenderer() == null) {
            return;
        }

        if (makeupItems == null) {
            return;
        }

        OxygenSuitItemBean item = makeupItems.get(type);
        if (item == null) {
            return;
        }

        item.setAlpha(alpha);
        getRenderer().setFilterValue(FacePartNames.getPartCode(item.getType()),
                scaleMakeupAlpha(item.getAlpha()));
    }

    /**
     * Null or empty input clears every type, whatever cleanFirst says. The model's BackPosition
     * item is merged in before the given items, so a given item of that type wins. Among the given
     * items the last one per type wins, and an item marked original removes its type.
     */
    public void updateAtmosphereItems(boolean cleanFirst, OxygenSuitItemBean... items) {
        if (atmosphereItems == null) {
            atmosphereItems = new HashMap<>(9);
        }

        if (items == null || items.length == 0) {
            atmosphereItems.clear();
            updateAtmosphereFromModel();
            return;
        }

        if (cleanFirst) {
            atmosphereItems.clear();
        }

        updateAtmosphereFromModel();
        for (OxygenSuitItemBean item : items) {
            if (item.isOriginal()) {
                // Original effect
                atmosphereItems.remove(item.getType());
            } else {
                atmosphereItems.put(item.getType(), item);
            }
        }
    }

    /**
     * Multiplies the item's 0-100 alpha by the suit's 0-100 alpha, so 80 and 50 give 0.4; with no
     * suit the item alpha is used alone.
     */
    public float scaleAtmosphereAlpha(int alpha) {
        return (alpha / 100.0f) * ((suit == null ? 100 : suit.getAlpha()) / 100.0f);
    }

    /**
     * Pushes the skeleton's three body-shape progress values; both non-zero branches of
     * setSkeletonAlpha reach this.
     */
    public void applySkeletonProgress() {
        if (skeleton == null) {
            return;
        }

        if (getRenderer() == null) {
            return;
        }

        getRenderer().setFilterParam(4103,
                skeleton.getSlimBodyNativeProgress());
        getRenderer()
                .setFilterParam(4105,
                        skeleton.getLengthenBodyNativeProgress());
        getRenderer().setFilterParam(4104,
                skeleton.getShrinkHeadNativeProgress());
    }

    /**
     * An empty id unloads the Defocus slot. Otherwise a plist under selfie/atmosphere/Defocus is
     * loaded and, when enabled, its intensity is the stored 0-100 alpha over 100, so 40 gives 0.4.
     */
    public void setDefocus(String defocusId, int defocusAlpha) {
        if (getRenderer() == null) {
            return;
        }

        Map<String, String> defocusMap = new HashMap<>(2);

        // 路径与强度取自已保存的参数
        if (TextUtils.isEmpty(defocusId)) {
            defocusMap.put("Defocus", null);
        } else {
            defocusMap.put("Defocus",
                    String.format("selfie/atmosphere/Defocus/%s/configuration.plist", this.defocusId));
        }

        getRenderer().applyMakeupWithPreview(defocusMap, true, getPreviewType());

        if (isEnabled()) {
            getRenderer().setFilterValue("Defocus", this.defocusAlpha / 100.0f);
        }
    }

    /**
     * Same split as addAtmosphereItems: the map changes now, and the renderer work is queued.
     */
    public void addMakeupItems(boolean cleanFirst, OxygenSuitItemBean... items) {
        updateMakeupItems(cleanFirst, items);

        runOnRender(new Runnable() {
            @Override
            public void run() {
                applyMakeup();
                refreshRender();
            }
        });
    }

    /**
     * Same scaling as scaleAtmosphereAlpha but uses the suit's makeup alpha, so item 100 under
     * makeup alpha 75 gives 0.75.
     */
    public float scaleMakeupAlpha(int alpha) {
        return (alpha / 100.0f) * ((suit == null ? 100 : suit.getMakeUpAlpha()) / 100.0f);
    }

    /**
     * A null plist in the BodySlim slot unloads it.
     */
    public void clearBodySlim() {
        if (getRenderer() == null) {
            return;
        }

        Map<String, String> bodySlimPlistMap = new HashMap<>(2);
        bodySlimPlistMap.put("BodySlim", null);
        getRenderer().applyMakeupWithPreview(bodySlimPlistMap, true, getPreviewType());
    }

    /**
     * Only stores the values; they take effect on the next applyAtmosphere.
     */
    public void setDefocusParams(String defocusId, int defocusAlpha) {
        this.defocusAlpha = defocusAlpha;
        this.defocusId = defocusId;
    }

    /**
     * Same merge rules as updateAtmosphereItems, without the BackPosition item from the model.
     */
    public void updateMakeupItems(boolean cleanFirst, OxygenSuitItemBean... items) {
        if (makeupItems == null) {
            makeupItems = new HashMap<>(16);
        }

        if (items == null || items.length == 0) {
            makeupItems.clear();
            return;
        }

        if (cleanFirst) {
            makeupItems.clear();
        }

        for (OxygenSuitItemBean item : items) {
            if (item.isOriginal()) {
                // Original effect
                makeupItems.remove(item.getType());
            } else {
                makeupItems.put(item.getType(), item);
            }
        }
    }

    public SkeletonBean getSkeleton() {
        return skeleton;
    }

    public String getBodySlimPlist() {
        return bodySlimPlist;
    }

    /**
     * Replays the last original-suit filter item; under a non-original suit the suit's own filter
     * is applied instead.
     */
    public void reapplyFilter() {
        applyFilter(filterItem);
    }

    /**
     * Recomputes only the filter intensity, for example after the suit alpha changed, without
     * reloading any plist or refreshing the render.
     */
    public void refreshAlpha() {
        if (getRenderer() == null) {
            return;
        }

        if (suit == null) {
            return;
        }

        if (suit.isOriginal() || suit.isRealOriginal()) {
            getRenderer().setFilterIntensity(
                    filterItem == null ? suit.getAlpha() / 100.0f : scaleAtmosphereAlpha(
                            filterItem.getAlpha()));
        } else {
            getRenderer().setFilterIntensity(suit.getAlpha() / 100.0f);
            getRenderer().setFilterAlpha(suit.getAlpha() / 100.0f);
        }
    }

    public OxygenSuitItemBean getFilterItem() {
        return filterItem;
    }

    /**
     * 应用大气效果：原图套装时逐项设置，否则使用AR套装的配置
     */
    public void applyAtmosphere() {
        // Each normalized type slot is written on every call, with null where nothing is selected,
        // so removing an item also unloads its effect.
        if (suit == null) {
            return;
        }

        if (atmosphereItems == null) {
            atmosphereItems = new HashMap<>(9);
        }

        ARProcessor arProcessor = getRenderer();
        if (arProcessor == null) {
            return;
        }

        // Original suits unload the suit-level NormalAR slot, then load each selected type's own
        // plist.
        if (suit.isOriginal() || suit.isRealOriginal()) {
            Map<String, String> secondPlistMap = new HashMap<>(2);
            secondPlistMap.put("NormalAR", null);
            arProcessor.applyMakeupWithPreview(secondPlistMap, true, getPreviewType());

            ArrayList<OxygenSuitItemBean> needDynamicApplyItemBeans = new ArrayList<>();

            for (String type : FilterTypeNames.names) {
                OxygenSuitItemBean item = atmosphereItems.get(type);

                String filterTypeName = FilterTypeNames.normalizeName(type);
                if (filterTypeName == null) {
                    continue;
                }
                if (item == null) {
                    HashMap<String, String> emptyMap = new HashMap<>(2);
                    emptyMap.put(filterTypeName, null);
                    arProcessor.applyMakeupWithPreview(emptyMap, true, getPreviewType());
                } else {
                    // Items whose id AtmosphereModelHelper knows are loaded asynchronously from a
                    // model path; their intensity is still set now, before that plist arrives.
                    if (AtmosphereModelHelper.contains(item.getId())) {
                        needDynamicApplyItemBeans.add(item);
                    } else {
                        Map<String, String> normalAtmoMap = new HashMap<>(16);
                        normalAtmoMap.put(filterTypeName, AtmosphereSuitItemBean.getConfigPlistPath(item.getId(), item.getType()));
                        arProcessor.applyMakeupWithPreview(normalAtmoMap, true, getPreviewType());
                    }

                    if (isEnabled()) {
                        arProcessor.setFilterValue(filterTypeName,
                                scaleAtmosphereAlpha(item.getAlpha()));
                    }
                }
            }

            if (needDynamicApplyItemBeans.size() != 0) {
                AtmosphereModelHelper.getInstance().requestModel(needDynamicApplyItemBeans, new AtmosphereModelHelper.ModelCallback() {
                    @Override
                    public void onModelReady(String bodyId, final String type, final String path) {
                        // The selection may change while the model loads, so the path is applied
                        // only if the same id is still selected for that type.
                        if (atmosphereItems.get(type) != null && bodyId.equals(atmosphereItems.get(type).getId())) {
                            runOnRender(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRenderer() == null) {
                                        return;
                                    }
                                    final String filterTypeName = FilterTypeNames.normalizeName(type);
                                    if (filterTypeName == null) {
                                        return;
                                    }

                                    Map<String, String> bodyMap = new HashMap<>(16);
                                    bodyMap.put(filterTypeName, path);
                                    getRenderer().applyMakeupWithPreview(bodyMap, true, getPreviewType());
                                    refreshRender();
                                }
                            });

                            if (host != null) {
                                host.onFaceDetected();
                            }
                        }
                    }
                });
            }
        } else {
            // Non-original suits unload every per-type slot and put the suit's combined plist into
            // NormalAR; per-type secondary values and the suggested alpha come from the native
            // bean.
            for (String type : FilterTypeNames.names) {
                String filterTypeName = FilterTypeNames.normalizeName(type);
                if (filterTypeName == null) {
                    continue;
                }

                HashMap<String, String> emptyMap = new HashMap<>(2);
                emptyMap.put(filterTypeName, null);
                arProcessor.applyMakeupWithPreview(emptyMap, true, getPreviewType());
            }

            Map<String, String> map = new HashMap<>(2);
            map.put("NormalAR", suit.getARAtmospherePlist());
            arProcessor.applyMakeupWithPreview(map, true, getPreviewType());

            if (this.suit.getNativeOxygenSuitBean() != null) {
                List<OxygenSuitItemBean> itemBeanList = this.suit.getNativeOxygenSuitBean()
                        .getAtmosphere_alpha();
                if (itemBeanList != null) {
                    for (OxygenSuitItemBean item : itemBeanList) {
                        if (item == null) {
                            continue;
                        }

                        String filterTypeName = FilterTypeNames.normalizeName(item.getType());
                        if (filterTypeName == null) {
                            continue;
                        }
                        arProcessor.setSecondaryFilterValue(filterTypeName, item.getAlpha() / 100.0f);
                    }
                }

                arProcessor.setSecondaryFilterValue("NormalAR", this.suit
                        .getNativeOxygenSuitBean().getSuggestAlpha() / 100.0f);
            }

            if (isEnabled()) {
                arProcessor.setFilterValue("NormalAR", suit.getAlpha() / 100.0f);
            }
        }

        // Runs in both branches, so the stored defocus selection is applied again after every
        // atmosphere change.
        setDefocus(defocusId, defocusAlpha);
    }

    /**
     * Pushes intensities only, with no plist loading, for alpha changes that keep the loaded
     * configs.
     */
    public void refreshAtmosphere() {
        if (atmosphereItems == null) {
            atmosphereItems = new HashMap<>(9);
        }

        ARProcessor arProcessor = getRenderer();
        if (arProcessor == null) {
            return;
        }

        for (String type : FilterTypeNames.names) {
            OxygenSuitItemBean item = atmosphereItems.get(type);
            if (item == null) {
                continue;
            }

            String filterTypeName = FilterTypeNames.normalizeName(type);
            if (filterTypeName == null) {
                continue;
            }
            arProcessor.setFilterValue(filterTypeName,
                    scaleAtmosphereAlpha(item.getAlpha()));
        }

        if (suit != null && !suit.isOriginal() && !suit.isRealOriginal()) {
            arProcessor.setFilterValue("NormalAR", suit.getAlpha() / 100.0f);
        }
    }

    /**
     * Non-original suits reset every face part to an empty config and load the suit's combined
     * Makeup plist. Original suits load selfie/makeup/suitItem/<type>/<id>/configuration.plist for
     * each selected part and unload the suit-level Makeup slot.
     */
    public void applyMakeup() {
        if (suit == null) {
            return;
        }

        if (makeupItems == null) {
            makeupItems = new HashMap<>(16);
        }

        ARProcessor arProcessor = getRenderer();
        if (arProcessor == null) {
            return;
        }

        if (!suit.isOriginal() && !suit.isRealOriginal()) {

            Map<String, String> resetMakeup = new HashMap<>(FacePartNames.names.length);
            for (String type : FacePartNames.names) {
                resetMakeup.put(FacePartNames.getPartName(type), "");
            }
            arProcessor.applyMakeupConfig(resetMakeup, false);

            Map<String, String> map = new HashMap<>(2);
            map.put("Makeup", suit.getARMakeupPlist());
            arProcessor.applyMakeupWithPreview(map, true, getPreviewType());

            if (this.suit.getNativeOxygenSuitBean() != null) {
                List<OxygenSuitItemBean> itemBeanList = this.suit.getNativeOxygenSuitBean()
                        .getMakeup_alpha();
                if (itemBeanList != null) {
                    for (OxygenSuitItemBean item : itemBeanList) {
                        if (item == null) {
                            continue;
                        }
                        arProcessor.setSecondaryFilterValue(FacePartNames.getPartCode(item.getType()), item.getAlpha() / 100.0f);
                    }
                }

                arProcessor.setSecondaryFilterValue("Makeup", this.suit
                        .getNativeOxygenSuitBean().getDefaultMakeupAlpha() / 100.0f);
            }

            if (isEnabled()) {
                arProcessor.setFilterValue("Makeup", suit == null ? 0 : getMakeupAlphaValue());
            }
        } else {
            Map<String, String> resetMakeup = new HashMap<>(FacePartNames.names.length);

            // Parts without an item are left out of the map rather than given a value.
            for (String type : FacePartNames.names) {
                OxygenSuitItemBean item = makeupItems.get(type);
                if (item == null) {
                    continue;
                }

                String makeupPlist = String
                        .format("selfie/makeup/suitItem/%s/%s/configuration.plist", item.getType(),
                                item.getId());

                resetMakeup.put(FacePartNames.getPartName(item.getType()), makeupPlist);

                if (isEnabled()) {
                    arProcessor.setFilterValue(FacePartNames.getPartCode(item.getType()),
                            scaleMakeupAlpha(item.getAlpha()));
                }
            }
            arProcessor.applyMakeupConfig(resetMakeup, false);

            Map<String, String> filterMap = new HashMap<>(2);
            filterMap.put("Makeup", null);
            arProcessor.applyMakeupWithPreview(filterMap, true, getPreviewType());
        }
    }

    /**
     * Intensity-only counterpart of applyMakeup; per-part values are pushed even under
     * non-original suits.
     */
    public void refreshMakeup() {
        if (makeupItems == null) {
            makeupItems = new HashMap<>(16);
        }

        ARProcessor arProcessor = getRenderer();
        if (arProcessor == null) {
            return;
        }

        for (String type : FacePartNames.names) {
            OxygenSuitItemBean item = makeupItems.get(type);
            if (item == null) {
                continue;
            }

            arProcessor.setFilterValue(FacePartNames.getPartCode(item.getType()),
                    scaleMakeupAlpha(item.getAlpha()));
        }

        if (suit != null && !suit.isOriginal() && !suit.isRealOriginal()) {
            arProcessor.setFilterValue("Makeup", getMakeupAlphaValue());
        }
    }

    public String getDefocusId() {
        return defocusId;
    }

    public int getDefocusAlpha() {
        return defocusAlpha;
    }

    public Map<String, OxygenSuitItemBean> getMakeupItems() {
        return makeupItems;
    }

    public Map<String, OxygenSuitItemBean> getAtmosphereItems() {
        return atmosphereItems;
    }

    // 脸部美形
    public void applyFacePart() {
        // Loads the face-part data for this helper's face part type and pushes each value through
        // setEffectValue; nothing is pushed when that data is missing or empty.
        if (getRenderer() == null) {
            return;
        }

        ArrayList<FacePartPackageBean> facePartPackageBeen = FacePartModelProxy.getInstance()
                .getDataSource(getFacePartType());
        if (facePartPackageBeen == null || facePartPackageBeen.isEmpty()) {
            return;
        }

        // These two fixed values are pushed before the package loop on every call.
        getRenderer().setFilterParam(4124, 0.0f);
        getRenderer().setFaceLiftParam(21, 0.7f);

        for (FacePartPackageBean item : facePartPackageBeen) {
            if (item.subNodes == null) {
                continue;
            }

            // ARSlimFace/AleiSlimFace/NewSlimFace/RoundSlimFace 处理
            if (item.getType() == 2) {
                // A type-2 package takes its values from one of four slim-face lists, chosen by
                // the selected sub-item's type; any other sub-item type pushes nothing.
                FacePartSubItemBean subItemBean = item.getSelectSubItemBean();

                List<FacePartSubItemBean> subSubItemData = null;

                if (subItemBean.getIntType() == 101) {
                    subSubItemData = FacePartModelProxy.getInstance()
                            .getARSlimFace(getFacePartType());
                } else if (subItemBean.getIntType() == 102) {
                    subSubItemData = FacePartModelProxy.getInstance()
                            .getAleiSlimFace(getFacePartType());
                } else if (subItemBean.getIntType() == 103) {
                    subSubItemData = FacePartModelProxy.getInstance()
                            .getNewSlimFace(getFacePartType());
                } else if (subItemBean.getIntType() == 104) {
                    subSubItemData = FacePartModelProxy.getInstance()
                            .getRoundSlimFace(getFacePartType());
                }

                if (subSubItemData != null) {
                    for (FacePartSubItemBean subSubItemBean : subSubItemData) {
                        int defValue = subSubItemBean.getDefValue();
                        if (defValue <= 0) {
                            defValue = 0;
                        }
                        // A negative default counts as 0, and the default is doubled, then scaled
                        // by the sub-item alpha and capped at 1. Example: alpha 60 with default 70
                        // gives 0.6 × 140 / 100 = 0.84, while alpha 100 with the same default
                        // gives 1.4, capped to 1.0.
                        defValue = defValue * 2;

                        float thisProgress = subItemBean.getAlpha() / 100.0f * defValue / 100.0f;
                        if (thisProgress > 1.0f) {
                            thisProgress = 1.0f;
                        }
                        setEffectValue(subSubItemBean.getIntType(), thisProgress);
                    }
                }

                // 不再处理后续逻辑
                continue;
            }

            for (FoldListView.SubNode subNode : item.subNodes) {
                FacePartSubItemBean subItemBean = (FacePartSubItemBean) subNode;
                // Entries marked as folder separators push nothing.
                if (subItemBean.isFolderSeparator()) {
                    continue;
                }

                setEffectValue(subItemBean.getIntType(), subItemBean.getNativeProgress());
            }
        }
    }

    /**
     * Keeps the model's BackPosition item in step with the preview state; while preview is
     * disabled, a null value under BackPosition reads as no item. Does nothing until the
     * atmosphere map exists.
     */
    public void updateAtmosphereFromModel() {
        if (atmosphereItems == null) {
            return;
        }

        if (isPreviewDisabled()) {
            atmosphereItems.put("BackPosition", null);
        } else {
            OxygenSuitItemBean item = AtmosphereModelProxy.getInstance()
                    .getBackPositionBean(getAtmosphereType());
            if (item != null) {
                atmosphereItems.put(item.getType(), item);
            }
        }
    }

    /**
     * Asks the renderer's AR filter to re-apply; this is a no-op while the renderer or its AR
     * filter is missing.
     */
    public void refreshRender() {
        if (getRenderer() == null) {
            return;
        }

        if (getRenderer().getArFilter() == null) {
            return;
        }

        getRenderer().getArFilter().requestApply();
    }

    /**
     * Non-original suits answer from the native bean's time flag, or false without a bean;
     * original suits check for a selected, non-original Time atmosphere item.
     */
    public boolean isTimeSuit() {
        if (suit != null && !suit.isRealOriginal() && !suit.isOriginal()) {
            if (suit.getNativeOxygenSuitBean() != null) {
                return suit.getNativeOxygenSuitBean().getIsTime();
            }

            return false;
        }

        if (atmosphereItems == null) {
            return false;
        }

        OxygenSuitItemBean atmosphereItem = atmosphereItems.get("Time");
        return atmosphereItem != null && !atmosphereItem.isOriginal();
    }

    public MTFilterControl.MBCARPreviewTypeEnum getPreviewType() {
        if (host == null) {
            return MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
        }
        return host.getPreviewType();
    }

    /**
     * Null without a host or when the host has no renderer, which is why every renderer call here
     * is guarded.
     */
    protected ARProcessor getRenderer() {
        if (host == null) {
            return null;
        }

        return host.getRenderer();
    }

    protected boolean isPreviewDisabled() {
        if (host == null) {
            return true;
        }

        return host.isPreviewDisabled();
    }

    /**
     * Supplied by the owner: a way to queue work, the renderer and preview settings, plus
     * callbacks for positive skeleton alpha changes and for each dynamically loaded atmosphere
     * model that is applied.
     */
    public interface Host {
        void onAlphaChanged(int alpha);

        void runOnRender(Runnable runnable);

        MTFilterControl.MBCARPreviewTypeEnum getPreviewType();

        boolean isPreviewDisabled();

        void onFaceDetected();

        ARProcessor getRenderer();
    }
}
