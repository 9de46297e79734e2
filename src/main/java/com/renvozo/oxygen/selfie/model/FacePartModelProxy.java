/*
 * Holds two FacePartModel instances for the whole process, one for selfie and one for album, which
 * callers address by TypeEnum. getInstance creates the holder once but calls initModels on every
 * call, so a model removed by destroy(type) is replaced by a new one the next time getInstance
 * runs. Every other method looks up the model for the given type and forwards the call. When no
 * model is present, as between destroy and the next getInstance, getters return null or false and
 * setters do nothing.
 */
package com.renvozo.oxygen.selfie.model;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacePartModelProxy {

    /**
     * volatile, so the double-checked creation in getInstance gives other threads a fully built
     * holder.
     */
    private static volatile FacePartModelProxy instance;
    /**
     * Filled lazily by initModels, which only ever stores the two TypeEnum keys.
     */
    private HashMap<TypeEnum, FacePartModel> modelMap;

    private FacePartModelProxy() {
        initModels();
    }

    public static FacePartModelProxy getInstance() {
        if (instance == null) {
            synchronized (FacePartModelProxy.class) {
                if (instance == null) {
                    instance = new FacePartModelProxy();
                }
            }
        }
        // Runs even when the holder already exists, refilling any slot that destroy(type) removed.
        instance.initModels();
        return instance;
    }

    /**
     * synchronized, so two getInstance calls at once cannot both create a model for the same type.
     */
    private synchronized void initModels() {
        if (modelMap == null) {
            modelMap = new HashMap<>(4);
        }
        if (modelMap.get(TypeEnum.TYPE_SELFIE) == null) {
            // The selfie model is built with persistence on, the album model with it off.
            modelMap.put(TypeEnum.TYPE_SELFIE, new FacePartModel(true));
        }
        if (modelMap.get(TypeEnum.TYPE_ALBUM) == null) {
            modelMap.put(TypeEnum.TYPE_ALBUM, new FacePartModel(false));
        }
    }

    public FacePartSubItemBean getSelectedSubItem(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.getSelectFacePartSubItemBean();
    }

    public void setSelectedSubItem(FacePartSubItemBean bean, TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.setSelectFacePartSubItemBean(bean);
    }

    public void setDataModelListener(
            AbsFolderModel.IOnDataModelListener listener, TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.setOnDataModelListener(listener);
    }

    public void setAnythingChange(boolean anythingChange, TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.setIsAnythingChange(anythingChange);
    }

    public boolean isBeanEnable(FacePartPackageBean packageBean, TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        return model != null && model.isBeanEnable(packageBean);
    }

    /**
     * Returns the slim-face item selected before the reset, or null if the model or its slim-face
     * folder is missing.
     */
    public FacePartSubItemBean resetSlimFaceSelect(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.resetSlimFaceSelect();
    }

    public void setBeanEnable(FacePartPackageBean packageBean, TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.setBeanEnable(packageBean);
    }

    public void resetItemEnable(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.resetItemEnable();
    }

    public void storeAlpha(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.storeAlpha();
    }

    public List<FacePartSubItemBean> getARSlimFace(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.getARSlimFace();
    }

    public List<FacePartSubItemBean> getAleiSlimFace(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.getAleiSlimFace();
    }

    public List<FacePartSubItemBean> getNewSlimFace(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.getNewSlimFace();
    }

    public List<FacePartSubItemBean> getRoundSlimFace(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.getRoundSlimFace();
    }

    @Nullable
    public FacePartPackageBean getSlimFacePackageBean(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.getSlimFacePackageBean();
    }

    /**
     * Returns false both when nothing changed and when no model exists for the type.
     */
    public boolean isAnythingChange(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        return model != null && model.isAnythingChange();
    }

    /**
     * The model's destroy saves alphas in selfie mode before it is removed; the replacement that
     * getInstance() creates must load its data again.
     */
    public void destroy(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.destroy();
        modelMap.remove(type);
    }

    public ArrayList<FacePartPackageBean> getDataSource(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return null;
        }
        return model.getDataSource();
    }

    /**
     * Marked for worker threads because the model's loadDataSource reads and parses asset files.
     */
    @WorkerThread
    public void executeLoadDataSource(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.executeLoadDataSource();
    }

    public void resetAlpha(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        if (model == null) {
            return;
        }
        model.resetAlpha();
    }

    public boolean isCleanEnable(TypeEnum type) {
        final FacePartModel model = modelMap.get(type);
        return model != null && model.isCleanEnable();
    }

    /**
     * Keys for the two models; TYPE_SELFIE maps to the one that saves state.
     */
    public static enum TypeEnum {
        TYPE_SELFIE,
        TYPE_ALBUM
    }
}
