package com.renvozo.face.detect.feature;

import android.content.Context;

import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTImage;
import com.renvozo.face.bean.MTModels;

import java.util.ArrayList;

/**
 * Stand-in for the face library's attribute detector (age, gender, race, cheek and jaw shape): it has no model, so it
 * adds no attribute to the faces it gets.
 */
public class MTAttributeDetector {

    public enum MTAttributeType {
        AGE, GENDER, RACE, CHEEK, JAW
    }

    public MTAttributeDetector(Context context, MTAttributeType type) {
    }

    public boolean loadModels(MTModels models) {
        return true;
    }

    public void detect(MTImage image, ArrayList<MTFaceFeature> faces) {
    }

    public void release() {
    }
}
