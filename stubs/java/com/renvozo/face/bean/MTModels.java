package com.renvozo.face.bean;

import android.content.res.AssetManager;

/**
 * Stand-in for the face library's model set: there are no model files; adding a model only
 * records its type.
 */
public class MTModels {

    public enum MTFaceModelType {
        TYPE_MTFACE_MODEL_FACE_DETECTOR, TYPE_MTFACE_MODEL_AGE, TYPE_MTFACE_MODEL_GENDER, TYPE_MTFACE_MODEL_RACE,
        TYPE_MTFACE_MODEL_CHEEKSHAPE, TYPE_MTFACE_MODEL_JAWSHAPE
    }

    private int types;

    public boolean addModel(AssetManager assets, MTFaceModelType type) {
        types |= 1 << type.ordinal();
        return true;
    }

    /** The added model types as bits, handed to the native detector as the models. */
    public long getNativeInstance() {
        return types;
    }
}
