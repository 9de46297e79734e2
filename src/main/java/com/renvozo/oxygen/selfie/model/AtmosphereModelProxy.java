/*
 * Process-wide holder of two independent atmosphere models, one for the selfie screen and one for
 * the album screen, each with its own data, listeners and net-ready flag. Every method looks up
 * the model for the given type and forwards the call to it. If no model exists for that type, as
 * after release, void calls do nothing and the others return null or false. release drops the
 * singleton, so the next getInstance builds two fresh models.
 */
package com.renvozo.oxygen.selfie.model;

import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AtmosphereModelProxy {

    public enum TypeEnum {
        TYPE_SELFIE,
        TYPE_ALBUM
    }

    /**
     * Filled once in the constructor with both types and emptied only by release.
     */
    private HashMap<TypeEnum, AtmosphereModel> models;

    private static volatile AtmosphereModelProxy instance;

    private AtmosphereModelProxy() {
        AtmosphereModel selfieModel = new AtmosphereModel();
        AtmosphereModel albumModel = new AtmosphereModel();
        models = new HashMap<>(4);
        models.put(TypeEnum.TYPE_SELFIE, selfieModel);
        models.put(TypeEnum.TYPE_ALBUM, albumModel);
    }

    /**
     * Double-checked creation on the volatile field; the lock taken is the AtmosphereModel class
     * object, not this class.
     */
    public static AtmosphereModelProxy getInstance() {
        if (instance == null) {
            synchronized (AtmosphereModel.class) {
                if (instance == null) {
                    instance = new AtmosphereModelProxy();
                }
            }
        }
        return instance;
    }

    public void setOpenFolderBean(AtmospherePackageBean folder, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.setOpenFolderBean(folder);
    }

    public void onUserChangeOxygenSuit(OxygenSuitBean oxygenSuitBean, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.onUserChangeOxygenSuit(oxygenSuitBean);
    }

    public void setOnDataModelListener(AbsFolderModel.IOnDataModelListener listener, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.setOnDataModelListener(listener);
    }

    public void addNetListener(AbsFolderModel.IOnNetDataModelListener listener, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.addNetListener(listener);
    }

    /**
     * Reaches the protected load method of the model through same-package access; the model
     * ignores repeated calls after a successful refresh.
     */
    public void executeLoadNetDataSource(AbsFolderModel.NetLoadCallback callback, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.executeLoadNetDataSource(callback);
    }

    public void executeLoadDataSource(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.executeLoadDataSource();
    }

    public ArrayList<AtmospherePackageBean> getDataSource(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return null;

        return model.getDataSource();
    }

    /**
     * The static instance is cleared first, so callers of getInstance get a new proxy while this
     * one destroys its models and removes each entry; later calls on this old proxy fall back to
     * the empty results.
     */
    public void release() {
        instance = null;
        Iterator<Map.Entry<TypeEnum, AtmosphereModel>> iterator = models.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TypeEnum, AtmosphereModel> typeEnumAtmospherePackageBeanEntry = iterator.next();
            if (typeEnumAtmospherePackageBeanEntry != null && typeEnumAtmospherePackageBeanEntry.getValue() != null) {
                typeEnumAtmospherePackageBeanEntry.getValue().destroy();
                iterator.remove();
            }
        }
    }

    public void removeNetListener(AbsFolderModel.IOnNetDataModelListener listener, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.removeNetListener(listener);
    }

    public AtmospherePackageBean getOpenFolderBean(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return null;

        return model.getOpenFolderBean();
    }

    public void resetAlpha(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return;

        model.resetAlpha();
    }

    public boolean resetSelect(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return false;

        return model.resetSelect();
    }

    public boolean cleanEnable(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return false;

        return model.cleanEnable();
    }

    public OxygenSuitItemBean getBackPositionBean(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return null;

        return model.getBackPositionBean();
    }

    public boolean isNetDataReady(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null) return false;

        return model.isNetDataReady();
    }
}
