/*
 * Holds one detected face's results as public fields that callers read and write directly: an ID,
 * a score, 2D and 3D landmark points, bounds, three angles, pose coordinates, per-point
 * visibility, named float attributes and ear points. clone() starts from Object's shallow copy,
 * which already carries the primitive fields, then swaps each non-null array, the bounds and the
 * attribute map for new instances so the copy and the original share no point data.
 */
package com.renvozo.face.bean;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Keep
public class MTFaceFeature implements Serializable, Cloneable {
    private static final long serialVersionUID = 3925785817491856307L;

    public int ID;
    public float score;
    public PointF[] facePoints;
    public MTPoint3F[] facePoints3D;
    public RectF faceBounds;
    public float pitchAngle;
    public float rollAngle;
    public float yawAngle;
    public float poseX;
    public float poseY;
    public float poseZ;
    public float[] visibility;
    public HashMap<String,Float> attributes;
    public PointF[] leftEarCentre;
    public PointF[] leftEarPoints;
    public PointF[] rightEarCentre;
    public PointF[] rightEarPoints;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies every field by reference; the blocks below replace the
        // reference-typed ones and leave null fields null.
        MTFaceFeature obj = (MTFaceFeature) super.clone();
        if (obj.faceBounds != null) {
            obj.faceBounds = new RectF(faceBounds);
        }
        if (obj.facePoints != null) {
            PointF[] newPoints = new PointF[facePoints.length];
            // Elements are read without a null check, so every entry of facePoints and
            // facePoints3D must be non-null here; the ear arrays go through copyPoints, which
            // keeps null entries as null.
            for (int i = 0 ; i < facePoints.length;i++) {
                newPoints[i] = new PointF(facePoints[i].x, facePoints[i].y);
            }
            obj.facePoints = newPoints;
        }
        if (obj.facePoints3D != null) {
            MTPoint3F[] newPoints = new MTPoint3F[facePoints3D.length];
            for(int i = 0 ; i < facePoints3D.length;i++) {
                newPoints[i] = new MTPoint3F(facePoints3D[i].x, facePoints3D[i].y, facePoints3D[i].z);
            }
            obj.facePoints3D = newPoints;
        }
        if (this.visibility != null) {
            float[] src = obj.visibility;
            float[] dest = new float[src.length];
            System.arraycopy(src, 0, dest, 0, src.length);
            obj.visibility = dest;
        }
        if (this.attributes != null) {
            HashMap<String,Float> src = obj.attributes;
            HashMap<String,Float> map = new HashMap<String,Float>();
            Set<Map.Entry<String,Float>> set = src.entrySet();
            // Keys are Strings and values are Floats, both immutable, so copying the entries one
            // by one gives a map that changes independently of the original.
            for (Map.Entry<String,Float> entry : set) {
                map.put(entry.getKey(), entry.getValue());
            }
            obj.attributes = map;
        }
        obj.leftEarCentre = copyPoints(leftEarCentre);
        obj.leftEarPoints = copyPoints(leftEarPoints);
        obj.rightEarCentre = copyPoints(rightEarCentre);
        obj.rightEarPoints = copyPoints(rightEarPoints);
        return obj;
    }

    /**
     * Returns null for null input and otherwise a same-length array of new PointF objects, e.g.
     * {p, null} becomes {copy of p, null}.
     */
    private static PointF[] copyPoints(PointF[] src) {
        if (src == null) {
            return null;
        }
        PointF[] dest = new PointF[src.length];
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i] == null ? null : new PointF(src[i].x, src[i].y);
        }
        return dest;
    }
}
