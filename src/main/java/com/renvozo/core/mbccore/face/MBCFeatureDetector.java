/*
 * Holds a list of age, gender and race attribute detectors chosen by bit flags, and runs each over
 * a shared face-feature list. setFeatureDetectType releases and rebuilds the list. detect_MTImage
 * passes the same list to every detector in order and returns that list, so results accumulate in
 * place. finalize releases whatever detectors remain.
 */
package com.renvozo.core.mbccore.face;

import android.content.Context;

import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTImage;
import com.renvozo.face.bean.MTModels;
import com.renvozo.face.detect.feature.MTAttributeDetector;

import java.util.ArrayList;

public class MBCFeatureDetector {

    private ArrayList<MTAttributeDetector> attributeDetectors = new ArrayList<>();

    public ArrayList<MTFaceFeature> detect_MTImage(MTImage image, ArrayList<MTFaceFeature> faceFeature){
        // With no image or features it returns the input unchanged, which may be null.
        if(image == null || faceFeature == null || attributeDetectors == null)
            return faceFeature;

        for(int i = 0 ; i < attributeDetectors.size() ; ++i){
            if(attributeDetectors.get(i)== null)
                continue;
            attributeDetectors.get(i).detect(image, faceFeature);
        }

        return faceFeature;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            for(int i =  0 ; i < attributeDetectors.size() ; ++i){
                attributeDetectors.get(i).release();
            }
        }finally {
            super.finalize();
        }

    }

    /**
     * Returns the live list, so changes to it affect later detection and release.
     */
    public ArrayList<MTAttributeDetector> getAttributeDetectors(){
        return attributeDetectors;
    }

    /**
     * 设置特征检测功能
     * @param type  bit flags: 1 age, 2 gender, 4 race
     * @return true set success
     */
    public boolean setFeatureDetectType(Context context , int type) {
        // Existing detectors are released and dropped first, so each call replaces the whole set.
        // Example: type 5 (1|4) yields age then race detectors. A detector is added even when its
        // model fails to load; the method then returns false.
        boolean addResult0 = true;
        for(int i = 0 ; i < attributeDetectors.size() ; ++i){
            if(attributeDetectors.get(i) != null)
                attributeDetectors.get(i).release();
        }
        attributeDetectors.clear();
        //添加年龄检测
        if(((type & 1) > 0 )) {
            MTAttributeDetector detector = new MTAttributeDetector(context, MTAttributeDetector.MTAttributeType.AGE);
            MTModels models = new MTModels();

            boolean addResult = models.addModel(context.getAssets(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_AGE);
            addResult0 &= (detector.loadModels(models) && addResult);
            attributeDetectors.add(detector);
        }

        //添加性别检测
        if(((type & 2) > 0 )) {
            MTAttributeDetector detector = new MTAttributeDetector(context, MTAttributeDetector.MTAttributeType.GENDER);
            MTModels models = new MTModels();

            boolean addResult = models.addModel(context.getAssets(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_GENDER);
            addResult0 &= (detector.loadModels(models) && addResult);
            attributeDetectors.add(detector);
        }
        //添加人种检测
        if(((type & 4) > 0 )) {
            MTAttributeDetector detector = new MTAttributeDetector(context, MTAttributeDetector.MTAttributeType.RACE);
            MTModels models = new MTModels();

            boolean addResult = models.addModel(context.getAssets(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_RACE);
            addResult0 &= (detector.loadModels(models) && addResult);
            attributeDetectors.add(detector);
        }
        return addResult0;
    }
}
