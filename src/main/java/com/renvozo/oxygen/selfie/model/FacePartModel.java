/*
 * Builds the face-part list from bundled JSON assets as foldable packages, and keeps per-item
 * alpha, the slim-face choice and per-type enable flags for one screen mode. loadDataSource parses
 * the main part list and the slim-face lists. It groups the type 2 item into one folder of
 * slim-face variants, wraps each other item in its own one-item package, and then initAlpha
 * overlays saved alphas. In selfie mode the model reads and writes saved state through
 * FacePartSpManager, and destroy saves alphas back; in the other mode it starts from defaults and
 * saves no alphas. Callers mark packages enabled, and isCleanEnable looks only at those.
 */
package com.renvozo.oxygen.selfie.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.util.FacePartSpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacePartModel
        extends AbsFolderModel<FacePartPackageBean, FacePartSubItemBean> {


    /**
     * The main list has a Taiwan-specific variant that loadDataSource picks by region; each
     * slim-face file is parsed into its own list.
     */
    private static final String FACE_PART_DATA_JSON_PATH = "selfie/face_shape/face_part_data.json";
    private static final String FACE_PART_DATA_JSON_PATH_TW = "selfie/face_shape/face_part_data_tw.json";
    private static final String FACE_PART_SLIM_FACE_ROUND_JSON_PATH =
            "selfie/face_shape/face_part_slim_face_round.json";
    private static final String FACE_PART_SLIM_FACE_DATA_JSON_PATH =
            "selfie/face_shape/face_part_slim_face_data.json";
    private static final String FACE_PART_SLIM_FACE_AR_JSON_PATH =
            "selfie/face_shape/face_part_slim_face_ar.json";
    private static final String FACE_PART_SLIM_FACE_ALEI_JSON_PATH =
            "selfie/face_shape/face_part_slim_face_alei.json";
    private static final String FACE_PART_SLIM_FACE_NEW_JSON_PATH =
            "selfie/face_shape/face_part_slim_face_new.json";

    /**
     * The type 2 folder package built in loadDataSource. It is null before loading, when the
     * slim-face list is null or empty, and after destroy.
     */
    private FacePartPackageBean mSlimFacePackageBean;
    /**
     * Held only for callers; nothing in this class reads it.
     */
    private FacePartSubItemBean mSelectFacePartSubItemBean;
    /**
     * Variant lists parsed from their own assets in loadDataSource and returned as they are by the
     * getters; each stays null if its parse throws.
     */
    private List<FacePartSubItemBean> mSlimFaceAR;
    private List<FacePartSubItemBean> mSlimFaceAlei;
    private List<FacePartSubItemBean> mSlimFaceNew;
    private List<FacePartSubItemBean> mSlimFaceRound;

    /**
     * Enable flags keyed by package type. Only setBeanEnable writes here, and it always writes
     * true, so a missing key means disabled. Packages that share a type share one flag.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> mEnableMap = new HashMap<>(32);

    /**
     * Raised when restored state differs from the defaults; callers can also set it directly.
     */
    private boolean mIsAnythingChange;
    /**
     * True for the selfie instance, which restores saved alphas and the slim-face type and saves
     * alphas back; false skips alpha persistence.
     */
    private boolean mIsFromSelfie;

    FacePartModel(boolean isFromSelfie) {
        mIsFromSelfie = isFromSelfie;
    }

    /**
     * Overlays saved alphas onto every sub item of the loaded packages and raises the change flag
     * if any of them differs. In non-selfie mode it only clears the flag, so that instance starts
     * each successful load unchanged.
     */
    private void initAlpha(List<FacePartPackageBean> dataSource) {
        if (dataSource == null) {
            return;
        }
        if (!mIsFromSelfie) {
            setIsAnythingChange(false);
            return;
        }
        for (FacePartPackageBean item : dataSource) {
            if (item.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode subNode : item.subNodes) {
                if (!(subNode instanceof FacePartSubItemBean)) {
                    continue;
                }
                FacePartSubItemBean bean = (FacePartSubItemBean) subNode;
                // Integer.MIN_VALUE means no alpha has been stored for this item
                final int savedAlpha = FacePartSpManager.getSavedFacePartAlpha(bean);
                // A saved value equal to the current alpha leaves the flag alone, so only a real
                // difference counts as a change.
                if (savedAlpha != Integer.MIN_VALUE && savedAlpha
                        != bean.getAlpha()) {
                    setIsAnythingChange(true);
                    bean.setAlpha(savedAlpha);
                }
            }
        }
    }

    @Override
    public void destroy() {
        // storeAlpha walks getDataSource(), so it runs before the parent's teardown.
        storeAlpha();
        super.destroy();
        mSlimFacePackageBean = null;
        mSelectFacePartSubItemBean = null;
        mSlimFaceAR = null;
        mSlimFaceAlei = null;
        mSlimFaceNew = null;
        // With the map empty, isCleanEnable skips every package and returns false until
        // setBeanEnable is called again.
        resetItemEnable();
    }

    @Override
    protected ArrayList<FacePartPackageBean> loadDataSource() {
        String json = null;
        // The region check chooses only the main list asset; the slim-face assets are the same for
        // every region.
        final boolean taiwan = CountryLocationHelper.isTaiwan();
        if (!taiwan) {
            json = AssetUtils.readAssetAsString(FACE_PART_DATA_JSON_PATH);
        } else {
            json = AssetUtils.readAssetAsString(FACE_PART_DATA_JSON_PATH_TW);
        }
        // Without a main list there are no packages: null is returned before any slim-face asset
        // is read, and initAlpha does not run.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ArrayList<FacePartSubItemBean> facePartSubItemBean = null;
        try {
            facePartSubItemBean =
                    GsonProvider.getInstance().getGson().fromJson(json,
                            new TypeToken<List<FacePartSubItemBean>>() {
                            }.getType());
        } catch (Exception e) {
            Debug.e(e);
        }
        // A parse failure or an empty array ends the load the same way, with null and no alpha
        // restore.
        if (facePartSubItemBean == null || facePartSubItemBean.isEmpty()) {
            return null;
        }
        // Each slim-face asset is parsed on its own. A failure is logged and leaves that list null
        // without stopping the load.
        final String slimFaceJson = AssetUtils.readAssetAsString(FACE_PART_SLIM_FACE_DATA_JSON_PATH);
        ArrayList<FacePartSubItemBean> slimFaceList = null;
        try {
            slimFaceList =
                    GsonProvider.getInstance().getGson().fromJson(slimFaceJson,
                            new TypeToken<List<FacePartSubItemBean>>() {
                            }.getType());
        } catch (Exception e) {
            Debug.e(e);
        }
        String slimFaceARJson = AssetUtils.readAssetAsString(FACE_PART_SLIM_FACE_AR_JSON_PATH);
        try {
            mSlimFaceAR = GsonProvider.getInstance().getGson().fromJson(slimFaceARJson,
                    new TypeToken<List<FacePartSubItemBean>>() {
                    }.getType());
        } catch (Exception e) {
            Debug.e(e);

        }
        String slimFaceAleiJson = AssetUtils.readAssetAsString(FACE_PART_SLIM_FACE_ALEI_JSON_PATH);
        try {
            mSlimFaceAlei = GsonProvider.getInstance().getGson().fromJson(slimFaceAleiJson,
                    new TypeToken<List<FacePartSubItemBean>>() {
                    }.getType());
        } catch (Exception e) {
            Debug.e(e);
        }
        String slimFaceNewJson = AssetUtils.readAssetAsString(FACE_PART_SLIM_FACE_NEW_JSON_PATH);
        try {
            mSlimFaceNew = GsonProvider.getInstance().getGson().fromJson(slimFaceNewJson,
                    new TypeToken<List<FacePartSubItemBean>>() {
                    }.getType());
        } catch (Exception e) {
            Debug.e(e);
        }
        String slimFaceRoundJson = AssetUtils.readAssetAsString(FACE_PART_SLIM_FACE_ROUND_JSON_PATH);
        try {
            mSlimFaceRound = GsonProvider.getInstance().getGson().fromJson(slimFaceRoundJson,
                    new TypeToken<List<FacePartSubItemBean>>() {
                    }.getType());
        } catch (Exception e) {
            Debug.e(e);
        }

        // Packages follow the order of the main list, minus any skipped items.
        final ArrayList<FacePartPackageBean> dataSource = new ArrayList<>();
        for (FacePartSubItemBean item : facePartSubItemBean) {
            // If the slim-face list is null or empty, a type 2 item falls through to the else
            // branch and becomes an ordinary one-item package, and mSlimFacePackageBean stays
            // null.
            FacePartPackageBean model;
            // Type 2 groups all slim face variants into one foldable package
            if (2 == item.getIntType() && slimFaceList
                    != null
                    && !slimFaceList.isEmpty()) {
                model = new FacePartPackageBean();
                // The folder starts visible and collapsed.
                model.isVisible = true;
                model.isOpen = false;
                model.setType(item.getIntType());
                model.subNodes = slimFaceList;
                mSlimFacePackageBean = model;
                // Selfie mode selects the variant whose type matches the stored slim-face type and
                // flags a change when that type is not the default. The loop does not break, so if
                // several variants share the type, the last one is selected; if none match, the
                // folder has no selection.
                if (mIsFromSelfie) {
                    for (FacePartSubItemBean bean : slimFaceList) {
                        final int slimFaceType = FacePartSpManager.getSlimFaceType();
                        if (bean.getIntType() == slimFaceType) {
                            mSlimFacePackageBean.setSelectSubItemBean(bean);
                            if (slimFaceType != FacePartSpManager.getDefaultFaceType()) {
                                setIsAnythingChange(true);
                            }
                        }
                    }

                } else {
                    // The other mode selects the default-type variant and does not touch the
                    // change flag.
                    for (FacePartSubItemBean bean : slimFaceList) {
                        final int defaultFaceType = FacePartSpManager.getDefaultFaceType();
                        if (bean.getIntType() == defaultFaceType) {
                            mSlimFacePackageBean.setSelectSubItemBean(bean);
                        }
                    }
                }
            } else {
                // Type 17 is left out of the list whenever CameraCapability.isSupported() is true.
                if (17 == item.getIntType()
                        && CameraCapability.isSupported()) {
                    continue;
                }
                // Every other item gets its own package of one, already selected, with the package
                // type copied from the item.
                model = new FacePartPackageBean();
                model.setType(item.getIntType());
                final ArrayList<FacePartSubItemBean> arrayList =
                        new ArrayList<FacePartSubItemBean>();
                arrayList.add(item);
                model.setSelectSubItemBean(item);
                model.subNodes = arrayList;
            }
            dataSource.add(model);
        }
        // Saved alphas are applied only after every package exists, so the slim-face variants are
        // covered too.
        initAlpha(dataSource);
        return dataSource;
    }

    /**
     * No network source: the body is empty, so the callback is not called here.
     */
    @Override
    protected void executeLoadNetDataSource(AbsFolderModel.NetLoadCallback callback) {

    }

    /**
     * Returns the first non-separator item of the given type, searching every package except the
     * type 2 slim-face folder, so slim-face variants are never returned. Returns null if there is
     * no data or nothing matches.
     */
    public FacePartSubItemBean getFacePartSubItemBeanByType(int type) {
        final ArrayList<FacePartPackageBean> dataSource = getDataSource();
        if (dataSource != null && !dataSource.isEmpty()) {
            for (FacePartPackageBean bean : dataSource) {
                if (bean.subNodes == null || bean.getType() == 2) {
                    continue;
                }
                for (FoldListView.SubNode subNode : bean.subNodes) {
                    FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean) subNode;
                    if (!facePartSubItemBean.isFolderSeparator() && type
                            == facePartSubItemBean.getIntType()) {
                        return facePartSubItemBean;
                    }
                }
            }

        }
        return null;

    }

    public FacePartSubItemBean getSelectFacePartSubItemBean() {
        return mSelectFacePartSubItemBean;
    }

    public void setSelectFacePartSubItemBean(FacePartSubItemBean selectFacePartSubItemBean) {
        mSelectFacePartSubItemBean = selectFacePartSubItemBean;
    }

    public List<FacePartSubItemBean> getARSlimFace() {
        return mSlimFaceAR;
    }

    public List<FacePartSubItemBean> getAleiSlimFace() {
        return mSlimFaceAlei;
    }

    public List<FacePartSubItemBean> getNewSlimFace() {
        return mSlimFaceNew;
    }

    public List<FacePartSubItemBean> getRoundSlimFace() {
        return mSlimFaceRound;
    }

    public FacePartPackageBean getSlimFacePackageBean() {
        return mSlimFacePackageBean;
    }

    public boolean isAnythingChange() {
        return mIsAnythingChange;
    }

    public void setIsAnythingChange(boolean isAnythingChange) {
        mIsAnythingChange = isAnythingChange;
    }

    /**
     * Makes the default slim-face type the folder's selection again, saves it as the stored type
     * in either mode, and returns the item selected before the reset, which may be null. Example:
     * with variant type 3 selected and default 1, the folder now selects 1, the stored type
     * becomes 1, and the type 3 item is returned. If no variant has the default type, neither the
     * selection nor the stored type changes, but the old selection is still returned.
     */
    public FacePartSubItemBean resetSlimFaceSelect() {
        if (mSlimFacePackageBean != null && mSlimFacePackageBean.subNodes != null) {
            final FacePartSubItemBean selectSubItemBean = mSlimFacePackageBean.getSelectSubItemBean();
            for (FoldListView.SubNode node : mSlimFacePackageBean.subNodes) {
                if (!(node instanceof FacePartSubItemBean)) {
                    continue;
                }
                FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean) node;
                if (FacePartSpManager.getDefaultFaceType() == facePartSubItemBean.getIntType()) {
                    mSlimFacePackageBean.setSelectSubItemBean(facePartSubItemBean);
                    FacePartSpManager.setSlimFaceType(FacePartSpManager.getDefaultFaceType());
                    break;
                }
            }
            return selectSubItemBean;
        }
        return null;
    }

    /**
     * Returns true when at least one enabled package has a selected item with non-zero alpha, and
     * false before data is ready. Example: if only type 5 is enabled and its selected alpha is 0,
     * the result is false even when packages that are not enabled have non-zero alpha.
     */
    public boolean isCleanEnable() {
        if (!isDataReady()) {
            return false;
        }
        for (FacePartPackageBean bean : mDataSource) {
            if (mEnableMap.get(bean.getType()) == null || !mEnableMap.get(bean.getType())) {
                continue;
            }
            if (bean.getSelectSubItemBean() != null && bean.getSelectSubItemBean().getAlpha()
                    != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isBeanEnable(FacePartPackageBean packageBean) {
        if (packageBean == null) {
            return false;
        }
        // A type that was never enabled reads as false rather than null.
        final Boolean aBoolean = mEnableMap.get(packageBean.getType());
        return aBoolean != null ? aBoolean : false;
    }

    public void setBeanEnable(FacePartPackageBean packageBean) {
        if (packageBean == null) {
            return;
        }
        mEnableMap.put(packageBean.getType(), true);
    }

    public void resetItemEnable() {
        mEnableMap.clear();
    }

    /**
     * Saves the alpha of every sub item, selected or not, to persistent storage. Does nothing
     * outside selfie mode or before data has loaded.
     */
    public void storeAlpha() {
        if (!mIsFromSelfie) {
            return;
        }
        final List<FacePartPackageBean> dataSource = getDataSource();
        if (dataSource == null) {
            return;
        }
        for (FacePartPackageBean item : dataSource) {
            if (item.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode subNode : item.subNodes) {
                if (!(subNode instanceof FacePartSubItemBean)) {
                    continue;
                }
                final FacePartSubItemBean bean = (FacePartSubItemBean) subNode;
                FacePartSpManager.saveFacePartAlpha(bean);
            }
        }
    }
}
