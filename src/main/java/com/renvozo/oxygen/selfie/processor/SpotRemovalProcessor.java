/*
 * Wraps native detectors for mole and glasses masks and runs spot removal on a bitmap.
 * removeSpotsWithOptions picks one of four paths from isBestFace and isPosterity. Each path either
 * edits source in place and returns null, or returns a downscaled, blurred mole mask. A glass mask
 * passed in by the caller is never recycled here; one detected here is recycled before returning.
 */
package com.renvozo.oxygen.selfie.processor;

import com.renvozo.core.mbccore.Classifier.MTGlassesDetector;
import com.renvozo.core.mbccore.Classifier.MTNevusDetectorJni;
import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MTProcessor.BlurProcessor;
import com.renvozo.core.mbccore.MTProcessor.RemoveSpotsProcessor;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class SpotRemovalProcessor {

    /**
     * A detector is created, used and released on every call; the numbers 255 and 180 are passed
     * through unchanged.
     */
    public static NativeBitmap detectNevus(NativeBitmap source, FaceData faceData, InterFacePoint interFacePoint) {
        MTNevusDetectorJni mtNevusDetectorJni = new MTNevusDetectorJni();
        mtNevusDetectorJni.init();
        NativeBitmap resultTemp = mtNevusDetectorJni.detect(source, faceData, interFacePoint, 255, 180);
        mtNevusDetectorJni.release();
        return resultTemp;
    }

    public static NativeBitmap removeSpots(NativeBitmap bitmap,
                                           NativeBitmap spotMask,
                                           NativeBitmap nevus,
                                           NativeBitmap glassMask,
                                           boolean[] faceGlassDetected,
                                           FaceData faceData,
                                           InterFacePoint interFacePoint,
                                           boolean isBestFace,
                                           boolean isPosterity) {
        // Fixed options: no auto mole mode, no background flag, both ratios 0.001f, and no face
        // percentage.
        return removeSpotsWithOptions(bitmap, spotMask, nevus, glassMask, faceGlassDetected, faceData, interFacePoint, isBestFace, false, false, isPosterity, 0.001f, 0.001f, false);
    }

    /**
     * 去斑，返回模糊后的痣检测图，或在原图上直接处理时返回 null
     */
    public static NativeBitmap removeSpotsWithOptions(NativeBitmap source,
                                                      NativeBitmap spotMask,
                                                      NativeBitmap nevus,
                                                      NativeBitmap glassMask,
                                                      boolean[] faceGlassDetected,
                                                      FaceData faceData,
                                                      InterFacePoint interFacePoint,
                                                      boolean isBestFace,
                                                      boolean useAutoNevus,
                                                      boolean isBgm,
                                                      boolean isPosterity,
                                                      float manualRatio,
                                                      float autoRatio,
                                                      boolean useFacePercentage) {
        boolean[] currentFaceGlassDetected = faceGlassDetected;
        NativeBitmap currentGlassMask = glassMask;
        // Glasses are detected only when some later step may need them and the caller gave no
        // mask; the per-face flags array is then sized to the face count.
        if (isBestFace || isPosterity) {
            if (glassMask == null) {
                currentFaceGlassDetected = new boolean[faceData.getFaceCount()];
                currentGlassMask = detectGlasses(source, currentFaceGlassDetected, faceData, interFacePoint);
            }
        }
        // Both flags set: spots are removed directly on source, and the mole mask is neither used
        // nor recycled, so the caller keeps it.
        if (isBestFace && isPosterity) {
            RemoveSpotsProcessor.autoRemoveSpots2(source, spotMask, currentGlassMask, currentFaceGlassDetected, faceData, interFacePoint, true, useAutoNevus, isBgm, manualRatio, autoRatio, useFacePercentage);
        } else if (isBestFace && !isPosterity) {
            NativeBitmap lastNevus;
            if (nevus == null || nevus.getWidth() <= 0 || nevus.getHeight() <= 0) {
                if (nevus != null) {
                    nevus.recycle();
                }
                lastNevus = detectNevus(source, faceData, interFacePoint);
            } else {
                lastNevus = nevus;
            }
            NativeBitmap tmp = source.copy();
            RemoveSpotsProcessor.autoRemoveSpots2(tmp, spotMask, currentGlassMask, currentFaceGlassDetected, faceData, interFacePoint, true, useAutoNevus, isBgm, manualRatio, autoRatio, useFacePercentage);
            MTNevusDetectorJni.alphaBlending(tmp, source, lastNevus, source);
            tmp.recycle();
            if (glassMask == null && currentGlassMask != null) {
                currentGlassMask.recycle();
            }
            // The shorter side is scaled to 360. For example, a 1080x1440 mask gives 360/1080 =
            // 1/3, which yields 360x480 before the one-channel stack blur with parameter 3.
            float proportion = 360.0f / (lastNevus.getWidth() > lastNevus.getHeight() ? lastNevus.getHeight() : lastNevus.getWidth());
            NativeBitmap result = lastNevus.scale((int) (lastNevus.getWidth() * proportion), (int) (lastNevus.getHeight() * proportion));
            lastNevus.recycle();
            BlurProcessor.stackBlurOneChannel(result, 3);
            return result;
        } else if (!isBestFace && isPosterity) {
            NativeBitmap lastNevus;
            if (nevus == null || nevus.getWidth() <= 0 || nevus.getHeight() <= 0) {
                if (nevus != null) {
                    nevus.recycle();
                }
                lastNevus = detectNevus(source, faceData, interFacePoint);
            } else {
                lastNevus = nevus;
            }
            NativeBitmap tmp = source.copy();
            RemoveSpotsProcessor.autoRemoveSpots2(source, spotMask, currentGlassMask, currentFaceGlassDetected, faceData, interFacePoint, true, useAutoNevus, isBgm, manualRatio, autoRatio, useFacePercentage);
            MTNevusDetectorJni.alphaBlending(tmp, source, lastNevus, source);
            tmp.recycle();
            lastNevus.recycle();
        } else if (!isBestFace && !isPosterity) {
            NativeBitmap lastNevus;
            if (nevus == null || nevus.getWidth() <= 0 || nevus.getHeight() <= 0) {
                if (nevus != null) {
                    nevus.recycle();
                }
                lastNevus = detectNevus(source, faceData, interFacePoint);
            } else {
                lastNevus = nevus;
            }
            float scale = 360.0f / (lastNevus.getWidth() > lastNevus.getHeight() ? lastNevus.getHeight() : lastNevus.getWidth());
            NativeBitmap result = lastNevus.scale((int) (lastNevus.getWidth() * scale), (int) (lastNevus.getHeight() * scale));
            lastNevus.recycle();
            BlurProcessor.stackBlurOneChannel(result, 3);
            return result;
        }

        // Reached by the paths that return null; frees a glass mask detected in this call.
        if (glassMask == null && currentGlassMask != null) {
            currentGlassMask.recycle();
        }
        return null;
    }

    public static NativeBitmap detectGlasses(NativeBitmap originalBitmap, boolean[] result, FaceData faceData, InterFacePoint interFacePoint) {
        return MTGlassesDetector.glassesDetector(originalBitmap, result, faceData, interFacePoint);
    }
}
