/*
 * Wraps a native face detector and an attribute detector so callers can find faces and landmarks
 * in Android or native bitmaps. faceDetect_init must run first: it creates both detectors, loads
 * the face-detection model for a mode code, and pushes the config values. Each detection call
 * wraps the pixels as an image, runs face detection, and lets the attribute detectors annotate
 * that same feature list. Most calls then convert the list to FaceData sized to the bitmap, while
 * faceFeaturesDetect_NativeBitmap returns the raw list. The mode code kept in mCurrentMode drives
 * later mode switches, such as toggling ear points.
 */
package com.renvozo.core.mbccore.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTImage;
import com.renvozo.face.bean.MTModels;
import com.renvozo.face.detect.MTFaceDetector;

import java.util.ArrayList;

public class MBCFaceDetector {

    /**
     * Plain holder for detector settings. faceDetect_init pushes the first four values to the
     * detector, and flushConfig pushes all five, including enablePoseEstimation.
     */
    public static class FDFAConfig {

        public int faceLimit;
        public int detectInterval;
        public float scoreThreshold;
        public float smoothThreshold;
        public boolean enablePoseEstimation;

    }


    private MTFaceDetector faceDetector;
    private MBCFeatureDetector featureDetector;
    private FDFAConfig mConfig = new FDFAConfig();
    /**
     * Static, so it is shared by every instance. faceDetect_init sets it, preferring the
     * application context, and getAssetManager and setFeatureDetectType read it.
     */
    private static Context mContext;

    /**
     * Holds 0, the int default, until faceDetect_init or setFaceDetectMode stores a code.
     * setEarDetectEnable reads 0 as "not initialized".
     */
    @MBCFaceConstant.FaceDetectMode
    private int mCurrentMode;

    /**
     * Seeds the config before any detector exists; enablePoseEstimation keeps its default of
     * false.
     */
    public MBCFaceDetector() {
        mConfig.scoreThreshold = 0.5f;
        mConfig.smoothThreshold = 0.8f;
        mConfig.detectInterval = 30;
        mConfig.faceLimit = 5;
    }


    /**
     * Prefers the application-wide context and falls back to the one saved by faceDetect_init. It
     * returns null when neither is available, so model loading then gets a null AssetManager.
     */
    public static AssetManager getAssetManager(){
        Context mContext_tmp;
        if(MteApplication.getInstance().getContext() != null){
            mContext_tmp =  MteApplication.getInstance().getContext();
        }else if(MBCFaceDetector.mContext != null){
            mContext_tmp = MBCFaceDetector.mContext;
        }else{
            return null;
        }
        return mContext_tmp.getAssets();
    }

    /**
     * Translates the integer mode codes 1 to 14 into native detector modes; any other code,
     * including 0 and 15, maps to MTFACE_MODE_IMAGE_FD_FA.
     */
    public static MTFaceDetector.MTFaceDetectMode getNewFaceDetectMode(@MBCFaceConstant.FaceDetectMode int mode){
        switch (mode){
            case 1 : return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FD;
            case 2: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FA;
            case 3: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FD_FA;
            case 4: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FA_EARS;
            case 5: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FD_FA_EARS;
            case 6: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FD_FA_NORMAL;
            case 7: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FA_NORMAL;
            case 8 : return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FD_FA_ACCURATE;
            case 9 : return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FA_ACCURATE;
            case 10: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FD_FA_NORMAL_EARS;
            case 11: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FA_NORMAL_EARS;
            case 12 : return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FD_FA_ACCURATE_EARS;
            case 13 : return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FA_ACCURATE_EARS;
            case 14 : return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_VIDEO_FD_FA_FAST;
            default: return MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FD_FA;
        }

    }



    public void Reset(){
        if(faceDetector == null)
            return ;
        faceDetector.reset();
    }


    /**
     * Returns null unless all three lists are non-null and the same size; empty lists give a
     * zero-length array. Each face yields four floats: left, top, right and bottom in pixels.
     * Example: on a 1000x800 image, left (0.4,0.4), right (0.6,0.4) and center (0.5,0.5) give eye
     * distance 200 around (500,360), so the rect is [300,160,700,560].
     */
    public float[] createFaceRectFromPoints(ArrayList<PointF> leftPoint, ArrayList<PointF> rightPoint, ArrayList<PointF> centerPoint, int imageWidth, int imageHeight) {
        float[] result = null;
        if (centerPoint != null && leftPoint != null && rightPoint != null && centerPoint.size() == leftPoint.size() && centerPoint.size() == rightPoint.size()) {
            int faceNum = centerPoint.size();
            int rectIndex = 0;
            result = new float[faceNum * 4];
            for (int i = 0; i < faceNum; i++) {

                // Input points are fractions of the image size, so they are scaled to pixels here.
                PointF center = new PointF(centerPoint.get(i).x * imageWidth, centerPoint.get(i).y * imageHeight);
                PointF left = new PointF(leftPoint.get(i).x * imageWidth, leftPoint.get(i).y * imageHeight);
                PointF right = new PointF(rightPoint.get(i).x * imageWidth, rightPoint.get(i).y * imageHeight);

                PointF leftRightCenter = new PointF((left.x + right.x) * 0.5f, (left.y + right.y) * 0.5f);
                // The box centre is halfway between the eye midpoint and the centre point.
                PointF centerLeftRightCenter = new PointF((center.x + leftRightCenter.x) * 0.5f, (center.y + leftRightCenter.y) * 0.5f);

                // The eye distance serves as the half-size of a square box, so the box width and
                // height are both twice this value.
                float eyeDistance = (float) Math.sqrt(((double) (left.x - right.x) * (left.x - right.x) + (left.y - right.y) * (left.y - right.y)));

                float left0 = centerLeftRightCenter.x - eyeDistance;
                float right0 = centerLeftRightCenter.x + eyeDistance;
                float top0 = centerLeftRightCenter.y - eyeDistance;
                float bottom0 = centerLeftRightCenter.y + eyeDistance;

                // Fall back to the central half of the image when the rect is degenerate
                if (right0 <= left0 || right0 - left0 < 20) {
                    // Integer division: a 1000-wide image gives 250..750. A box under 20 pixels
                    // wide, meaning eye distance under 10, lands here.
                    left0 = imageWidth / 4;
                    right0 = imageWidth * 3 / 4;
                }
                if (top0 >= bottom0 || bottom0 - top0 < 20) {
                    top0 = imageHeight / 4;
                    bottom0 = imageHeight * 3 / 4;
                }

                // Truncates to int and clamps each edge into [0, width] or [0, height], so an edge
                // can equal the image size.
                int LxUint = Math.min(imageWidth, Math.max(0, (int) left0));
                int LyUint = Math.min(imageHeight, Math.max(0, (int) top0));
                int RxUint = Math.min(imageWidth, Math.max(0, (int) right0));
                int RyUint = Math.min(imageHeight, Math.max(0, (int) bottom0));

                result[rectIndex++] = LxUint;
                result[rectIndex++] = LyUint;
                result[rectIndex++] = RxUint;
                result[rectIndex++] = RyUint;
                NDebug.i("lier","faceDetectByManual faceIndex : "+i+" FaceRect["+result[rectIndex-4]+","+result[rectIndex-3]+","+result[rectIndex-2]+","+result[rectIndex-1]+"]");
            }
        }
        return result;

    }

    /**
     * Returns null before faceDetect_init, and also for a null or recycled bitmap. Synchronized
     * like the other detection calls, so only one detection uses the shared native detector at a
     * time.
     */
    public synchronized FaceData faceDetectByManual_NativeBitmap(NativeBitmap bitmap,
                                                                 ArrayList<PointF> leftPoint,
                                                                 ArrayList<PointF> rightPoint,
                                                                 ArrayList<PointF> centerPoint) {

        if(faceDetector == null){
            return null;

        }

        FaceData fData = null;
        if(bitmap != null &&  ! bitmap.isRecycled()){
            fData = new FaceData();

            createFaceRectFromPoints(leftPoint,rightPoint,centerPoint,bitmap.getWidth()  , bitmap.getHeight() );
            // Treats the native pixels as RGBA, 4 bytes per pixel, with a row stride of width*4.
            MTImage image = MTImage.createImageFromFormatBytePointer(bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixelsPointer(), MTImage.PixelFormat.RGBA, 0, bitmap.getWidth() * 4);
            ArrayList<MTFaceFeature> list = faceDetector.detect(image, null);
            // Attribute detectors write into the same list that face detection returned, so this
            // must come after detect.
            featureDetector.detect_MTImage(image, list);
            // FaceData is built using the bitmap's pixel size, which
            // convertMTFaceFeatureToFaceData receives.
            MBCFaceDetectHelper.convertMTFaceFeatureToFaceData(list, fData, bitmap.getWidth(), bitmap.getHeight());
        }
        return fData;
    }


    /**
     * Same path as the native-bitmap variant, but the image is built from an Android Bitmap; a
     * recycled bitmap is not rejected here.
     */
    public synchronized FaceData faceDetect_Bitmap(Bitmap bitmap) {
        if(faceDetector == null){
            return null;
        }
        FaceData fData = null;
        if(bitmap != null ){
            fData = new FaceData();
            MTImage image = MTImage.createImageFromBitmap(bitmap);
            ArrayList<MTFaceFeature> list = faceDetector.detect(image, null);
            featureDetector.detect_MTImage(image, list);
            MBCFaceDetectHelper.convertMTFaceFeatureToFaceData(list, fData, bitmap.getWidth(), bitmap.getHeight());
        }
        return fData;
    }


    public synchronized FaceData faceDetect_NativeBitmap(NativeBitmap bitmap) {
        if(faceDetector == null){
            return null;
        }
        FaceData fData = null;
        if(bitmap != null ){
            fData = new FaceData();
            MTImage image = MTImage.createImageFromFormatBytePointer(bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixelsPointer(), MTImage.PixelFormat.RGBA, 0, bitmap.getWidth() * 4);
            ArrayList<MTFaceFeature> list = faceDetector.detect(image, null);
            featureDetector.detect_MTImage(image, list);
            MBCFaceDetectHelper.convertMTFaceFeatureToFaceData(list, fData, bitmap.getWidth(), bitmap.getHeight());
        }
        return fData;
    }

    public synchronized FaceData faceDetect_NativeBitmap_withFace(NativeBitmap bitmap,ArrayList<Rect> rects) {
        if(faceDetector == null){
            return null;
        }
        FaceData fData = null;
        if(bitmap != null ){
            fData = new FaceData();

            // rects must be non-null; each rect fills four consecutive slots: left, top, right,
            // bottom.
            float[] rectArray = new float[rects.size() * 4];
            int rectI = 0;
            for(Rect face : rects){
                rectArray[4 * rectI + 0] = face.left;
                rectArray[4 * rectI + 1] = face.top;
                rectArray[4 * rectI + 2] = face.right;
                rectArray[4 * rectI + 3] = face.bottom;
                rectI++;
            }


            MTImage image = MTImage.createImageFromFormatBytePointer(bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixelsPointer(), MTImage.PixelFormat.RGBA, 0, bitmap.getWidth() * 4);
            ArrayList<MTFaceFeature> list = faceDetector.detect(image, null);
            featureDetector.detect_MTImage(image, list);
            MBCFaceDetectHelper.convertMTFaceFeatureToFaceData(list, fData, bitmap.getWidth(), bitmap.getHeight());
        }
        return fData;
    }

    public boolean faceDetect_init(Context context) {
        // Code 15 has no case in getNewFaceDetectMode, so this loads and runs
        // MTFACE_MODE_IMAGE_FD_FA.
        return faceDetect_init(context, 15);
    }

    /**
     * Throws RuntimeException when no context can be found. It returns false if adding the model
     * asset, loading it, or setting the mode fails. Calling it again replaces both detectors.
     */
    public boolean faceDetect_init(Context context, @MBCFaceConstant.FaceDetectMode int mode){
        if(context == null)
            context = MteApplication.getInstance().getContext();
        MBCFaceDetector.mContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if(MBCFaceDetector.mContext == null){
            throw new RuntimeException("ERROR:faceDetect_init context is null ,please make sure context is not null. Or make sure BaseApplication class in package:com.renvozo.library.application  exist");
        }
        boolean result = true;
        faceDetector = new MTFaceDetector(context);
        faceDetector.setFaceLimit(mConfig.faceLimit);
        faceDetector.setDetectInterval(mConfig.detectInterval);
        faceDetector.setScoreThreshold(mConfig.scoreThreshold);
        faceDetector.setSmoothThreshold(mConfig.smoothThreshold);

        featureDetector = new MBCFeatureDetector();
        MTModels models = new MTModels();

        // The model is added from the asset manager picked by getAssetManager, which may not be
        // the passed context's.
        boolean addResult = models.addModel(getAssetManager(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_FACE_DETECTOR);
        result &= (faceDetector.loadModelsWithMode(models, getNewFaceDetectMode(mode)) && addResult);
        // setDetectMode is called before the && check, so the mode is applied even after a failed
        // load.
        result = faceDetector.setDetectMode(getNewFaceDetectMode(mode)) && result;
        mCurrentMode = mode;
        faceDetector.setVisibilityEnable(true);

        return  result;
    }

    /**
     * Releases the native detector's resources; no-op before faceDetect_init.
     */
    public synchronized void faceDetect_release(){

        if(faceDetector == null)
            return;
        faceDetector.release();

    }

    /**
     * Returns the annotated feature list itself, or null before init or for a null bitmap.
     */
    public synchronized ArrayList<MTFaceFeature> faceFeaturesDetect_NativeBitmap(NativeBitmap bitmap) {
        if(faceDetector == null){
            return null;
        }
        if(bitmap != null ){

            MTImage image = MTImage.createImageFromFormatBytePointer(bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixelsPointer(), MTImage.PixelFormat.RGBA, 0, bitmap.getWidth() * 4);
            ArrayList<MTFaceFeature> list = faceDetector.detect(image, null);
            featureDetector.detect_MTImage(image, list);

            return list;
        }
        return null;
    }

    /**
     * Releases native resources when the object is garbage-collected.
     */
    @Override
    protected void finalize() {
        faceDetect_release();
    }

    /**
     * Changes made through getConfig reach the detector only when this runs; no-op before
     * faceDetect_init.
     */
    public void flushConfig(){
        if(faceDetector == null)
             return ;
        faceDetector.setFaceLimit(mConfig.faceLimit);
        faceDetector.setDetectInterval(mConfig.detectInterval);
        faceDetector.setScoreThreshold(mConfig.scoreThreshold);
        faceDetector.setSmoothThreshold(mConfig.smoothThreshold);
        faceDetector.setPoseEstimationEnable(mConfig.enablePoseEstimation);
    }

    /**
     * Returns the live config object, not a copy, so edits affect the next flushConfig.
     */
    public FDFAConfig getConfig(){
        return  mConfig;
    }

    /**
     * Maps each non-ear mode to its ear twin (2→4, 3→5, 6→10, 7→11, 8→12, 9→13) or back when
     * disabling. For example, mode 3 with enable true becomes 5. Codes with no twin, such as 1, 14
     * or 15, stay unchanged and return true.
     */
    public boolean setEarDetectEnable(boolean enable) {
        boolean result = true;
        if (mCurrentMode != 0) {

            @MBCFaceConstant.FaceDetectMode int newMode = mCurrentMode;

            if (enable) {
                switch (mCurrentMode) {
                    case 2:
                        newMode = 4;
                        break;
                    case 3:
                        newMode = 5;
                        break;
                    case 6:
                        newMode = 10;
                        break;
                    case 7:
                        newMode = 11;
                        break;
                    case 8:
                        newMode = 12;
                        break;
                    case 9:
                        newMode = 13;
                        break;
                    default:
                        break;
                }
            } else {
                switch (mCurrentMode) {
                    case 4:
                        newMode = 2;
                        break;
                    case 5:
                        newMode = 3;
                        break;
                    case 10:
                        newMode = 6;
                        break;
                    case 11:
                        newMode = 7;
                        break;
                    case 12:
                        newMode = 8;
                        break;
                    case 13:
                        newMode = 9;
                        break;
                    default:
                        break;
                }
            }
            if (newMode != mCurrentMode) {
                MTFaceDetector faceDetector = this.faceDetector;
                MTModels models = new MTModels();

                boolean addResult = models.addModel(getAssetManager(), MTModels.MTFaceModelType.TYPE_MTFACE_MODEL_FACE_DETECTOR);
                // The new mode's models are loaded before switching, and every failure is ANDed
                // into result.
                result &= faceDetector.loadModelsWithMode(models, getNewFaceDetectMode(newMode)) && addResult;

                result &= setFaceDetectMode(newMode);
            }
            return result;
        } else {

            NDebug.e("Please call faceDetect_init first");
        }

        // Reached only before faceDetect_init; it logs and still returns true.
        return true;
    }


    /**
     * 设置人脸检测模式
     */
    public boolean setFaceDetectMode(@MBCFaceConstant.FaceDetectMode int mode) {

        if (faceDetector == null)
            return false;

        // Mode 14 also turns visibility output off before the switch.
        if (mode == 14) {
            setVisibilityEnable(false);
        }
        // The code is stored even if the native call below fails.
        mCurrentMode = mode;

        return faceDetector.setDetectMode(getNewFaceDetectMode(mode));
    }

    /**
     * 设置关键点检测输出
     */
    public void setVisibilityEnable(boolean enable) {
        // No null check, so faceDetect_init must come first.
        faceDetector.setVisibilityEnable(enable);
    }


    /**
     * 设置特征检测功能
     * @param type  bit flags: 1 age, 2 gender, 4 race
     * @return always true
     */
    public boolean setFeatureDetectType(int type) {
        // Requires faceDetect_init: featureDetector and the static mContext are both set there.
        featureDetector.setFeatureDetectType(mContext, type);
        return true;
    }

    /**
     * 获取特征检测模块
     * @return 特征检测模块
     */
    public MBCFeatureDetector getFeatureDetector(){
        return featureDetector;
    }


    /**
     * 获取人脸检测模块
     * @return 人脸检测模块
     */
    public MTFaceDetector getFaceDetector(){
        return faceDetector;
    }

}
