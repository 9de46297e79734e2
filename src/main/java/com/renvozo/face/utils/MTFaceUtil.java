/*
 * Rescales face feature bounds and points between two image sizes, changing the given features
 * directly.
 */
package com.renvozo.face.utils;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvozo.face.bean.ImageSize;
import com.renvozo.face.bean.MTFaceFeature;

import java.util.ArrayList;

public class MTFaceUtil {

    /**
     * Scales the features' bounds and points from one image size to another, in place; returns
     * the same list (null stays null).
     */
    public static ArrayList<MTFaceFeature> resizeFaceFeature(ArrayList<MTFaceFeature> features, ImageSize from, ImageSize to) {
        // A non-positive source size would mean dividing by zero, so the list comes back
        // unchanged.
        if (features == null || from.getWidth() <= 0 || from.getHeight() <= 0) {
            return features;
        }
        // Going from 1000x800 to 500x400 gives 0.5 on both axes, so a point at (300, 200) moves to
        // (150, 100).
        float scaleX = to.getWidth() / (float) from.getWidth();
        float scaleY = to.getHeight() / (float) from.getHeight();
        for (MTFaceFeature feature : features) {
            if (feature.faceBounds != null) {
                // The bounds get a new RectF, while the points are replaced slot by slot inside
                // the existing array.
                feature.faceBounds = new RectF(feature.faceBounds.left * scaleX, feature.faceBounds.top * scaleY,
                        feature.faceBounds.right * scaleX, feature.faceBounds.bottom * scaleY);
            }
            if (feature.facePoints != null) {
                for (int i = 0; i < feature.facePoints.length; i++) {
                    feature.facePoints[i] = new PointF(feature.facePoints[i].x * scaleX, feature.facePoints[i].y * scaleY);
                }
            }
        }
        return features;
    }
}
