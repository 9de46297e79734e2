/*
 * Runs face-recognition extraction only on faces whose tracking ID is new and reports them through
 * a callback. loadFaceModel must succeed before detect does any work, since it sets isInitSuccess.
 * mAlreadyRecognizeId carries state between detect calls: IDs are added when recognized and pruned
 * to those present in the latest face data. A face that drops out and returns with the same ID is
 * recognized again.
 */
package com.renvozo.core.mbccore.face;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.renvozo.core.MteApplication;
import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTModels;
import com.renvozo.face.detect.fr.MTFRExtractor;
import com.renvozo.face.detect.fr.MTFRUtils;
import com.renvozo.face.detect.fr.bean.MTFaceRecognition;
import com.renvozo.face.ext.MTFaceData;

import java.util.ArrayList;
import java.util.HashSet;

public class MBCFaceRecognize {

    public interface MBCFaceRecognizeCallback {
        public void recognizeNewFace(ArrayList<MTFaceRecognition> recognitions, ArrayList<MTFaceFeature> mtFaceDatas);
    }

    private MTFRExtractor detector;
    private MBCFaceRecognizeCallback mCallBack;
    private boolean isInitSuccess;
    private HashSet<Integer> mAlreadyRecognizeId = new HashSet<>();
    private HashSet<Integer> mAlreadyRecognizeIdTmp = new HashSet<>();
    private Context mContext;

    public MBCFaceRecognize(Context context) {
        this.mContext = context == null ? MteApplication.getInstance().getContext() : context;
        detector = new MTFRExtractor(mContext);
    }

    /**
     * Delegates the similarity score of two feature sets to MTFRUtils.compare.
     */
    public static float faceCompare(MTFaceRecognition f1, MTFaceRecognition f2){
        return MTFRUtils.compare(f1,f2);
    }

    /**
     * @return index of the best match, -1 fail
     */
    public static int faceCompare(MTFaceRecognition ownFeature, ArrayList<MTFaceRecognition> albumFeatures){
        // The highest score wins, and ties keep the earlier index. Example: scores [0.2, 0.7, 0.5]
        // return 1. compareMax starts at 0, so if no score is above 0 the result is index 0.
        int index = -1;
        float[] results = MTFRUtils.batchCompare(albumFeatures,ownFeature );
        if(results == null || results.length  <= 0){
            return index;
        }

        index = 0;

        float compareMax = 0 ;

        for(int i = 0 ; i < results.length ; ++i){
            if(compareMax < results[i]){
                compareMax = results[i];
                index = i ;
            }
        }
        return  index ;
    }

    /**
     * Collects, in face order, the IDs of faces in faceFeatures that are absent from containSet.
     */
    private ArrayList<Integer> needRecognizeID(MTFaceData faceFeatures, HashSet<Integer> containSet){
        ArrayList<Integer> result = new ArrayList<>();
        result.clear();
        for(int i = 0; i < faceFeatures.getFaceCounts(); ++i){
            int currentID = faceFeatures.getFaceFeautures().get(i).ID;
            if(!containSet.contains(currentID)){
                result.add(currentID);
            }
        }
        return result;
    }

    /**
     * Keeps only the remembered IDs still present. Example: set {1,2} with frame IDs {2,3} becomes
     * {2} here (or {2,3} once detect has added 3).
     */
    private void removeAlreadyRecognizeID(MTFaceData faceFeatures){

        HashSet<Integer> tmp = new HashSet<>();
        for(int i = 0; i < faceFeatures.getFaceCounts(); ++i){
            int currentID = faceFeatures.getFaceFeautures().get(i).ID;
            if(mAlreadyRecognizeId.contains(currentID)){
                tmp.add(currentID);
            }
        }
        mAlreadyRecognizeId = tmp;
    }

    /**
     * Returns true on every path. It does nothing until loadFaceModel succeeds or when there is no
     * primary image.
     */
    public boolean detect(MTFaceData faceFeatures){
        if(!isInitSuccess || faceFeatures == null || faceFeatures.getPrimaryDetectImage() == null){
            return true;
        }

        ArrayList<MTFaceFeature> features = new ArrayList<>();
        ArrayList<Integer> needRecognizeIDList = needRecognizeID(faceFeatures, mAlreadyRecognizeId);
        if(needRecognizeIDList.size() > 0){

            for(int needID : needRecognizeIDList){

                // Matches against getFaceFeaturesOriginal, and marks each matched ID as recognized
                // before extraction runs.
                for(MTFaceFeature feature : faceFeatures.getFaceFeaturesOriginal()){
                    if(feature.ID == needID){
                        features.add(feature);
                        mAlreadyRecognizeId.add(feature.ID);
                    }
                }
            }

            ArrayList<MTFaceRecognition> result = detector.detect(faceFeatures.getPrimaryDetectImage(), features);
            if(mCallBack != null){
                // The callback receives the extraction results and the features they were computed
                // from.
                mCallBack.recognizeNewFace(result, features);
            }

        }
        // Pruning runs after recognition, so IDs added above that are still present survive.
        removeAlreadyRecognizeID(faceFeatures);

        return true;
    }

    @WorkerThread
    public void loadFaceModel(){
        // isInitSuccess stays false when the context or extractor is null or the recognition model
        // asset cannot be added.
        if(mContext != null && detector != null){

            MTModels models = new MTModels();
            boolean loadResult = models.addModel(mContext.getAssets(),  MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_FR);
            if(loadResult){
                this.isInitSuccess = detector.loadModels(models);
            }
        }
    }

    public void setRecognizeCallBack(MBCFaceRecognizeCallback callback){
        // A null callback is ignored, so once set a callback cannot be cleared this way.
        if(callback != null){
            this.mCallBack = callback;
        }
    }

}
