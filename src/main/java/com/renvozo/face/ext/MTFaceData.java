/*
 * Converts detected face features from pixel coordinates to fractions of the detection image, and
 * keeps that image's width and height. Each feature is cloned first. Its bounds are then replaced
 * by a new RectF, and each point slot of its facePoints array is given a new PointF.
 */
package com.renvozo.face.ext;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTImage;

import java.util.ArrayList;

/**
 * The faces detected in one image, with bounds and points as fractions (0..1) of the image.
 */
public class MTFaceData {

    private final int detectWidth;
    private final int detectHeight;
    private final ArrayList<MTFaceFeature> faceFeatures = new ArrayList<>();

    public MTFaceData(MTImage image, ArrayList<MTFaceFeature> features) {
        detectWidth = image.getWidth();
        detectHeight = image.getHeight();
        // A null list leaves the feature list empty, while the sizes are still recorded.
        if (features == null) {
            return;
        }
        for (MTFaceFeature feature : features) {
            MTFaceFeature percent;
            try {
                percent = (MTFaceFeature) feature.clone();
            } catch (CloneNotSupportedException e) {
                // A feature that refuses to clone is dropped from the result.
                continue;
            }
            if (percent.faceBounds != null) {
                // Float division. A left edge of 200 in an 800-wide image becomes 0.25, and a
                // bottom of 600 in a 1200-high image becomes 0.5.
                percent.faceBounds = new RectF(percent.faceBounds.left / detectWidth, percent.faceBounds.top / detectHeight,
                        percent.faceBounds.right / detectWidth, percent.faceBounds.bottom / detectHeight);
            }
            if (percent.facePoints != null) {
                for (int i = 0; i < percent.facePoints.length; i++) {
                    percent.facePoints[i] = new PointF(percent.facePoints[i].x / detectWidth, percent.facePoints[i].y / detectHeight);
                }
            }
            faceFeatures.add(percent);
        }
    }

    /**
     * Returns the live list, so changes made by the caller show here too.
     */
    public ArrayList<MTFaceFeature> getFaceFeautures() {
        return faceFeatures;
    }

    public int getDetectWidth() {
        return detectWidth;
    }

    public int getDetectHeight() {
        return detectHeight;
    }
}
