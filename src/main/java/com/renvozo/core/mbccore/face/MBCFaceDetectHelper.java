/*
 * Finds faces in an RGBA bitmap and turns the scores of cheek and jaw attribute models into small
 * integer shape codes per face. It also passes landmark arrays straight to native ratio routines.
 * It flattens detector results into FaceData: per face a float array of bounds, pose, angles,
 * landmarks and visibility, plus gender, age, race codes and optional ear points. Each call builds
 * its own detectors and models from the application's assets and keeps no state between calls.
 */
package com.renvozo.core.mbccore.face;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTImage;
import com.renvozo.face.bean.MTModels;
import com.renvozo.face.detect.MTFaceDetector;
import com.renvozo.face.detect.feature.MTAttributeDetector;
import com.renvozo.face.ext.MTFaceData;

import java.util.ArrayList;

/**
 * 人脸检测辅助类
 *
 */
public class MBCFaceDetectHelper {


    /**
     * 脸型
     */
    public static boolean CheekShapeAndJawShape(NativeBitmap argbImage, int[] cheekShapes, int[] jawShapes) {

        MTModels fDetectModels = new MTModels();
        // The face-detector model is read from the application context's assets. Its success flag
        // is kept so that it can be folded into the overall result later.
        boolean detectModelsOK = fDetectModels.addModel(MteApplication.getInstance().getContext().getAssets(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_FACE_DETECTOR);

        // A new detector and new model sets are built on every call, and nothing is cached between
        // calls.
        MTFaceDetector mFaceDetector = new MTFaceDetector(MteApplication.getInstance().getContext());

        // detModel init
        boolean detModelsOK;
        // The load result is ANDed with the earlier asset flag, so a failure in either step keeps
        // detModelsOK false from here on.
        detModelsOK = mFaceDetector.loadModelsWithMode(fDetectModels, MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FD_FA) && detectModelsOK;

        // The mode must be set to the same image detection mode used for loading; its result also
        // joins the flag.
        detModelsOK &= mFaceDetector.setDetectMode( MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FD_FA);

        // The row stride of 4 * width assumes tightly packed 4-byte pixels; for example, a
        // 720-wide bitmap gives 2880 bytes per row.
        MTImage dImage = MTImage.createImageFromFormatBytePointer(argbImage.getWidth(), argbImage.getHeight(), argbImage.getPixelsPointer(), MTImage.PixelFormat.RGBA, 0, 4*argbImage.getWidth());

        ArrayList<MTFaceFeature> faceFeatures = new ArrayList<MTFaceFeature>();
        // The detector fills faceFeatures in place. The same MTFaceFeature objects are later
        // enriched by the attribute detectors, so this call must come first.
        mFaceDetector.detect(dImage, faceFeatures);

        // When no face is found, no attribute model is loaded, both output arrays are left
        // untouched, and the returned flag reflects only detector setup.
        if(faceFeatures.size() > 0){
            // FACE ATTRIBUTES
            MTModels fAttributeModels = new MTModels();
            boolean cheekModelOK = false;
            // Each model flag is chained onto the previous one (detector, then cheek, then jaw),
            // so one failure anywhere makes the final result false.
            cheekModelOK = fAttributeModels.addModel(MteApplication.getInstance().getContext().getAssets(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_CHEEKSHAPE) && detModelsOK;

            MTModels JawModel = new MTModels();
            boolean jawModelOk = false;
            // The jaw flag includes the cheek flag, so the next assignment to detModelsOK,
            // although it overwrites the variable, still carries every earlier failure.
            jawModelOk = JawModel.addModel(MteApplication.getInstance().getContext().getAssets(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_JAWSHAPE) && cheekModelOK;

            MTAttributeDetector mAttrDetector1 = new MTAttributeDetector(MteApplication.getInstance().getContext(), MTAttributeDetector.MTAttributeType.CHEEK);
            MTAttributeDetector mAttrDetector2 = new MTAttributeDetector(MteApplication.getInstance().getContext(), MTAttributeDetector.MTAttributeType.JAW);
            // loadattrModels
            detModelsOK =  mAttrDetector1.loadModels(fAttributeModels) && jawModelOk;
            // The jaw detector's load result is ANDed in last; after this the flag covers
            // detector, cheek and jaw setup.
            detModelsOK &= mAttrDetector2.loadModels(JawModel);

            // Both attribute detectors write scores into the attributes maps of the same feature
            // objects, so the loop below can read cheek and jaw keys from each face.
            mAttrDetector1.detect(dImage, faceFeatures);
            mAttrDetector2.detect(dImage, faceFeatures);


            // cheekShapes and jawShapes must hold at least as many entries as faces found; index i
            // matches the detector's face order.
            for(int i = 0;i<faceFeatures.size();i++){
                // Cheek code 0 is given only when the HIGH score is strictly above FLAT; ties and
                // FLAT-dominant faces get 1.
                if( faceFeatures.get(i).attributes.get("MTFACE_ATTR_CHEEK_HIGH") >faceFeatures.get(i).attributes.get("MTFACE_ATTR_CHEEK_FLAT") ){
                    cheekShapes[i] = 0;
                }else{
                    cheekShapes[i] = 1;
                }

                float Sharp = faceFeatures.get(i).attributes.get("MTFACE_ATTR_JAW_SHARP");
                float Round = faceFeatures.get(i).attributes.get("MTFACE_ATTR_JAW_ROUND");
                float Square = faceFeatures.get(i).attributes.get("MTFACE_ATTR_JAW_SQUARE");
                // Jaw code 1 means sharp is strictly the largest and 2 means round is strictly the
                // largest. Everything else gets 0, including square being largest and any tie for
                // top; for example, sharp 0.4, round 0.4, square 0.2 gives 0.
                if( Sharp > Round && Sharp > Square){
                    jawShapes[i] = 1;
                }else if(Round > Sharp && Round > Square){
                    jawShapes[i] = 2;
                }else{
                    jawShapes[i] = 0;
                }
            }
        }



        // The result reports whether setup succeeded, not whether a face was found, so true with
        // zero faces is possible.
        return detModelsOK;

    }

    /**
     * 五官比
     */
    public static boolean FacialRatio(float faceOriginalPoints[], int srcWidth, int[] ret, float[] fitRatios){
        // The caller's arrays and width are handed to the native routine unchanged, and its
        // boolean is returned as is.
        return nativeFacialRatio(faceOriginalPoints, srcWidth, ret, fitRatios);
    }
    /**
     * 下庭长
     */
    public static boolean JawLength(float faceOriginalPoints[], int srcWidth, int[] ret, float[] fitRatios){
        // A thin pass-through to the native routine, with the same arguments and return value.
        return nativeJawLength(faceOriginalPoints, srcWidth, ret, fitRatios);
    }

    /**
     * 将{@link com.renvozo.face.ext.MTFaceData}转换为百分比表示的人脸数据
     *
     * @param fMTFaceFeatureList MTFaceData 人脸检测结果
     * @param faceDataResult     人脸数据
     * @return 转换后的人脸数据
     */
    public static FaceData convertMTFaceDataToFaceData(MTFaceData fMTFaceFeatureList,
                                                       FaceData faceDataResult) {
        // With null input the given faceDataResult is returned as is: it is not cleared and may
        // itself be null. Otherwise the coordinates are treated as already normalized, so
        // isPercent is true.
        if (fMTFaceFeatureList != null) {
            return convertMTFaceFeatureToFaceData(
                    fMTFaceFeatureList.getFaceFeautures(),
                    faceDataResult,
                    fMTFaceFeatureList.getDetectWidth(),
                    fMTFaceFeatureList.getDetectHeight(),
                    true);
        }
        return faceDataResult;
    }
    /**
     * 将{@link com.renvozo.face.bean.MTFaceFeature}数组转换为矩形百分比表示的人脸数据
     *
     * @param fMTFaceFeatureList MTFaceFeature 数组
     * @param faceDataResult     人脸数据
     * @param dInputImageWidth   宽
     * @param dInputImageHeight  高
     * @return 转换后的人脸数据
     */
    public static FaceData convertMTFaceFeatureToFaceData(ArrayList<MTFaceFeature> fMTFaceFeatureList,
                                                          FaceData faceDataResult, int dInputImageWidth, int dInputImageHeight) {
        // isPercent is false here, so bounds and points are divided by the given width and height.
        return convertMTFaceFeatureToFaceData(fMTFaceFeatureList, faceDataResult, dInputImageWidth, dInputImageHeight, false);
    }

    /**
     * 将{@link com.renvozo.face.bean.MTFaceFeature}数组转换为矩形百分比表示的人脸数据
     *
     * @param fMTFaceFeatureList MTFaceFeature 数组
     * @param faceDataResult     人脸数据
     * @param dInputImageWidth   宽
     * @param dInputImageHeight  高
     * @param isPercent          坐标是否已为百分比
     * @return 转换后的人脸数据
     */
    public static FaceData convertMTFaceFeatureToFaceData(ArrayList<MTFaceFeature> fMTFaceFeatureList,
                                                          FaceData faceDataResult, int dInputImageWidth, int dInputImageHeight, boolean isPercent) {
        // A null target gets a fresh FaceData. Clearing happens before the list check, so a null
        // list yields an emptied result whose detect size and face count are not set.
        if (faceDataResult == null) {
            faceDataResult = new FaceData();
        }
        faceDataResult.clear();
        if (fMTFaceFeatureList != null) {
            int faceCount = fMTFaceFeatureList.size();
            faceDataResult.setDetectWidth(dInputImageWidth);
            faceDataResult.setDetectHeight(dInputImageHeight);
            faceDataResult.setFaceCount(faceCount);
            for (int nFaceIndex = 0; nFaceIndex < faceCount; nFaceIndex++) {
                MTFaceFeature featureInfo = fMTFaceFeatureList.get(nFaceIndex);

                // get gender
                FaceData.MTGenderEnum gender = FaceData.MTGenderEnum.UNDEFINE_GENDER;
                // Gender is set only when both keys exist and both scores are non-negative. A
                // female score above 0.3 wins regardless of the male score; for example, male 0.6
                // and female 0.35 gives FEMALE.
                if(featureInfo.attributes.containsKey("MTFACE_ATTR_GENDER_male") && featureInfo.attributes.containsKey("MTFACE_ATTR_GENDER_female")) {
                    float male = featureInfo.attributes.get("MTFACE_ATTR_GENDER_male").floatValue();
                    float female = featureInfo.attributes.get("MTFACE_ATTR_GENDER_female").floatValue();
                    if(male >= 0 && female >= 0) {
                        if (female > 0.3f) {
                            gender = FaceData.MTGenderEnum.FEMALE;
                        } else {
                            gender = FaceData.MTGenderEnum.MALE;
                        }
                    }
                }

                // get age
                int age = -1;
                if(featureInfo.attributes.containsKey("MTFACE_ATTR_AGE") ) {
                    float faceAge = featureInfo.attributes.get("MTFACE_ATTR_AGE").floatValue();
                    // Negative ages leave -1. Others are truncated toward zero, so 27.9 becomes
                    // 27.
                    if( faceAge >= 0) {
                        age = (int)faceAge;
                    }
                }

                // get race & skin
                FaceData.MTRaceEnum race = FaceData.MTRaceEnum.UNDEFINE_SKIN_RACE;

                if(featureInfo.attributes.containsKey("MTFACE_ATTR_RACE_black") &&
                        featureInfo.attributes.containsKey("MTFACE_ATTR_RACE_white") &&
                        featureInfo.attributes.containsKey("MTFACE_ATTR_RACE_yellow")) {
                    float black = featureInfo.attributes.get("MTFACE_ATTR_RACE_black").floatValue();
                    float white = featureInfo.attributes.get("MTFACE_ATTR_RACE_white").floatValue();
                    float yellow = featureInfo.attributes.get("MTFACE_ATTR_RACE_yellow").floatValue();

                    // Ties resolve in the order yellow, then black, then white; for example, three
                    // equal scores give YELLOW.
                    if(yellow >= black && yellow >= white) {
                        race = FaceData.MTRaceEnum.YELLOW_SKIN_RACE;
                    } else if(black >= yellow && black >= white) {
                        race = FaceData.MTRaceEnum.BLACK_SKIN_RACE;
                    } else if(white >= yellow && white >= black) {
                        race = FaceData.MTRaceEnum.WHITE_SKIN_RACE;
                    }
                }

                // layout: bounds(4), pose flag, pose(3), angles(3), points(x, y), visibility
                int faceFeatureArrayLen = 11 + featureInfo.facePoints.length * 2 + featureInfo.facePoints.length;
                float[] faceFeature = new float[faceFeatureArrayLen];
                int index = 0;
                int w, h;
                // With isPercent set, dividing by 1 leaves coordinates unchanged; otherwise each x
                // is divided by the width and each y by the height.
                if (isPercent) {
                    w = 1;
                    h = 1;
                } else {
                    w = dInputImageWidth;
                    h = dInputImageHeight;
                }
                faceFeature[index++] = featureInfo.faceBounds.left / w;
                faceFeature[index++] = featureInfo.faceBounds.top / h;
                faceFeature[index++] = featureInfo.faceBounds.width() / w;
                faceFeature[index++] = featureInfo.faceBounds.height() / h;

                // This slot is a validity flag for the pose: 0 when poseX is NaN, 1 otherwise. The
                // three pose values are written either way, NaN included.
                if(Float.isNaN(featureInfo.poseX)) {
                    faceFeature[index++] = 0;
                } else {
                    faceFeature[index++] = 1;
                }
                faceFeature[index++] = featureInfo.poseX;
                faceFeature[index++] = featureInfo.poseY;
                faceFeature[index++] = featureInfo.poseZ;
                faceFeature[index++] = featureInfo.rollAngle;
                faceFeature[index++] = featureInfo.yawAngle;
                faceFeature[index++] = featureInfo.pitchAngle;

                // Landmarks are stored interleaved as x0, y0, x1, y1 …, in the detector's point
                // order.
                for (int nIndex = 0; nIndex < featureInfo.facePoints.length; ++nIndex) {
                    faceFeature[index++] = featureInfo.facePoints[nIndex].x / w;
                    faceFeature[index++] = featureInfo.facePoints[nIndex].y / h;
                }

                // get visibility
                if (featureInfo.visibility != null) {
                    for (int nIndex = 0; nIndex < featureInfo.facePoints.length; ++nIndex) {
                        faceFeature[index++] = featureInfo.visibility[nIndex];
                    }
                } else {
                    for (int nIndex = 0; nIndex < featureInfo.facePoints.length; ++nIndex) {
                        faceFeature[index++] = 1.0f;
                    }
                }

                // set data
                faceDataResult.setFaceFeature(nFaceIndex, featureInfo.ID, age, gender.id, race.id, featureInfo.facePoints.length, faceFeature);

                // One buffer variable is reused, but each ear group gets a freshly sized array.
                // Ear groups are only stored when present and non-empty, keyed by the face ID
                // rather than the list index.
                float[] points = null;

                if (featureInfo.leftEarCentre != null && featureInfo.leftEarCentre.length > 0) {
                    points = new float[featureInfo.leftEarCentre.length * 2];
                    for (int i = 0; i < featureInfo.leftEarCentre.length; i++) {
                        points[2 * i] = featureInfo.leftEarCentre[i].x / w;
                        points[2 * i + 1] = featureInfo.leftEarCentre[i].y / h;
                    }
                    faceDataResult.setLeftEarCentrePointsPercent(points, featureInfo.ID);
                }

                if (featureInfo.leftEarPoints != null && featureInfo.leftEarPoints.length > 0) {
                    points = new float[featureInfo.leftEarPoints.length * 2];
                    for (int i = 0; i < featureInfo.leftEarPoints.length; i++) {
                        points[2 * i] = featureInfo.leftEarPoints[i].x / w;
                        points[2 * i + 1] = featureInfo.leftEarPoints[i].y / h;
                    }
                    faceDataResult.setLeftEarPointsPercent(points, featureInfo.ID);
                }

                if (featureInfo.rightEarCentre != null && featureInfo.rightEarCentre.length > 0) {
                    points = new float[featureInfo.rightEarCentre.length * 2];
                    for (int i = 0; i < featureInfo.rightEarCentre.length; i++) {
                        points[2 * i] = featureInfo.rightEarCentre[i].x / w;
                        points[2 * i + 1] = featureInfo.rightEarCentre[i].y / h;
                    }
                    faceDataResult.setRightEarCentrePointsPercent(points, featureInfo.ID);
                }

                if (featureInfo.rightEarPoints != null && featureInfo.rightEarPoints.length > 0) {
                    points = new float[featureInfo.rightEarPoints.length * 2];
                    for (int i = 0; i < featureInfo.rightEarPoints.length; i++) {
                        points[2 * i] = featureInfo.rightEarPoints[i].x / w;
                        points[2 * i + 1] = featureInfo.rightEarPoints[i].y / h;
                    }
                    faceDataResult.setRightEarPointsPercent(points, featureInfo.ID);
                }
            }
        }
        // The same object is returned as was passed in, or the new one built when the argument was
        // null.
        return faceDataResult;
    }


    public static native void nativeCutFaceData(long arg0, int arg1, int arg2, int arg3, int arg4);
    /**
     * These private natives back FacialRatio and JawLength, which expose them without changing the
     * arguments.
     */
    private static native boolean nativeFacialRatio(float faceOriginalPoints[], int srcWidth,  int[] ret, float[] fitRatios);
    private static native boolean nativeJawLength(float faceOriginalPoints[], int srcWidth,  int[] ret, float[] fitRatios);

}
