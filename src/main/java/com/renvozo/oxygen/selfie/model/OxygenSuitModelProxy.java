/*
 * Singleton that keeps one OxygenSuitModel for the selfie screen and one for the album screen, and
 * forwards each call to the model chosen by TypeEnum. Every forwarder looks the model up in the
 * map. When the model is absent it does nothing or returns a default: null, false, or true for the
 * seek-bar mode. release() destroys and removes both models and clears the singleton. The next
 * getInstance() then builds a fresh pair, while a caller still holding the old instance gets only
 * the defaults.
 */
package com.renvozo.oxygen.selfie.model;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.framework.selfie.model.AbsOxygenModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 套装配置数据管理类(单例)
 *
 */
public class OxygenSuitModelProxy {

    /**
     * Map keys: TYPE_SELFIE maps to a model built with fromSelfie true, TYPE_ALBUM to one built
     * with false.
     */
    public enum TypeEnum {
        TYPE_SELFIE,  // 自拍
        TYPE_ALBUM, // 相册大图
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile OxygenSuitModelProxy instance;
    /**
     * Emptied by release(); lookups then return null and each forwarder falls back to its default.
     */
    private HashMap<TypeEnum, OxygenSuitModel> models;

    /**
     * Both models are created eagerly, before either has loaded any data.
     */
    private OxygenSuitModelProxy() {
        OxygenSuitModel selfieModel = new OxygenSuitModel(true);
        OxygenSuitModel albumModel = new OxygenSuitModel(false);
        models = new HashMap<>(4);
        models.put(TypeEnum.TYPE_SELFIE, selfieModel);
        models.put(TypeEnum.TYPE_ALBUM, albumModel);
    }

    /**
     * Checks once without the lock and again inside it, so concurrent first calls create a single
     * instance.
     */
    public static OxygenSuitModelProxy getInstance() {
        if (instance == null) {
            synchronized (OxygenSuitModelProxy.class) {
                if (instance == null) {
                    instance = new OxygenSuitModelProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the selection directly on the chosen model, bypassing the id lookup done by
     * setSelectOxygen.
     */
    public void setSelectBean(OxygenSuitBean select, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.setSelectBean(select);
    }

    public void onUserChangeSubItem(AbsSubNodeBean oxygenSuitItemBean, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.onUserChangeSubItem(oxygenSuitItemBean);
    }

    public void setOnDataModelListener(AbsOxygenModel.LoadListener loadListener, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.setOnDataModelListener(loadListener);
    }

    /**
     * Saves alphas right away, without waiting for release() to destroy the model.
     */
    public void storeAlpha(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.storeAlpha();
    }

    public void setSelectOxygen(String strIds, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.setSelectOxygen(strIds);
    }

    public void onUserChangeSubItemAlpha(String typeKey, String subItemKey, int alpha, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.onUserChangeSubItemAlpha(typeKey, subItemKey, alpha);
    }

    public void setIsAnythingChange(String selectId, boolean value, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.setIsAnythingChange(selectId, value);
    }

    public void setIsOverAllType(boolean isOverAllType, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.setIsOverAllType(isOverAllType);
    }

    /**
     * Nulls the singleton first, then destroys each model, which saves alphas, makeup and
     * atmosphere. Each model is removed through the iterator, which avoids a
     * ConcurrentModificationException while walking the map.
     */
    public void release() {
        instance = null;
        Iterator<Map.Entry<TypeEnum, OxygenSuitModel>> iterator = models.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<TypeEnum, OxygenSuitModel> next = iterator.next();
            if (next != null && next.getValue() != null) {
                next.getValue().destroy();
                iterator.remove();
            }
        }
    }

    public void setRecordBean(OxygenSuitBean bean, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.setRecordBean(bean);
    }

    public void storeMakeupAndAtmosphere(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.storeMakeupAndAtmosphere();
    }

    /**
     * Asks the selected suit of that screen; also returns false when nothing is selected.
     */
    public boolean isAnythingChange(String selectedStr, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return false;
        }
        return itemModel.isAnythingChange(selectedStr);
    }

    public OxygenSuitBean getSelectBean(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return null;
        }
        return itemModel.getSelectBean();
    }

    public void loadSuitSubItem(OxygenSuitBean oxygenSuitBean, TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.loadSuitSubItem(oxygenSuitBean);
    }

    public void executeLoadDataSource(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.executeLoadDataSource();
    }

    public void clearDateSource(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.clearDateSource();
    }

    public List<OxygenSuitBean> getDataSource(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return null;
        }
        return itemModel.getDataSource();
    }

    public void clearAlbumEditDefocusBean(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return;
        }
        itemModel.clearAlbumEditDefocusBean();
    }

    public boolean isDataReady(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return false;
        }
        return itemModel.isDataReady();
    }

    /**
     * Defaults to true, the same initial mode a new model has.
     */
    public boolean getIsOverAllType(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel == null) {
            return true;
        }
        return itemModel.getIsOverAllType();
    }

    /**
     * Folds the movie kit of that screen's list into inline movie suits, and does nothing when the
     * model is absent.
     */
    public void expandMovieSuit(TypeEnum type) {
        final OxygenSuitModel itemModel = models.get(type);
        if (itemModel != null) {
            itemModel.expandMovieSuit();
        }
    }
}
