/*
 * Stores one skeleton detection result together with an effect strength alpha. The result covers
 * the body and key point counts, the key point coordinates and scores, and the actions and their
 * scores. Alpha is read as a percentage and turned into native progress values for slim, lengthen
 * and shrink-head, each scaled by its own maximum.
 */
package com.renvozo.oxygen.selfie.data.entity;

import java.io.Serializable;

/**
 * 相机骨骼信息的bean
 */

public class SkeletonBean implements Serializable {

    // 最大拉长效果
    private static final int MAX_VALUE_LENGTHEN_BODY = 32;
    // 最大瘦身效果
    private static final int MAX_VALUE_SLIM_BODY = 56;
    // 最大小头
    private static final int MAX_VALUE_SHRINK_HEAD = 40;

    private int mAlpha;

    public int mBodyCount;
    public int mKeyPointCount;
    //关键点坐标
    public float[] mKeyPoints;
    public float[] mKeyPointScores;
    public int[] mActions;
    public float[] mActionsScores;

    /**
     * The copy gets its own alpha and counts, but the four arrays are shared references, so
     * writing into them changes both beans.
     */
    public SkeletonBean copySelf() {
        SkeletonBean retSkeletonBean = new SkeletonBean();
        retSkeletonBean.mAlpha = mAlpha;
        retSkeletonBean.onSkeletonDetected(mBodyCount, mKeyPointCount, mKeyPoints, mKeyPointScores, mActions, mActionsScores);
        return retSkeletonBean;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    /**
     * Computes MAX * (alpha / 100) / 100. With alpha at DEFAULT_VALUE 45 this gives 56 * 0.45 /
     * 100 = 0.252, and the lengthen and shrink-head methods give 0.144 and 0.18. The float
     * literals keep the division from truncating to zero.
     */
    public float getSlimBodyNativeProgress() {
        float ret = MAX_VALUE_SLIM_BODY * (mAlpha / 100f) / 100f;
        return ret;
    }

    public float getLengthenBodyNativeProgress() {
        float ret = MAX_VALUE_LENGTHEN_BODY * (mAlpha / 100f) / 100f;
        return ret;
    }

    public float getShrinkHeadNativeProgress() {
        float ret = MAX_VALUE_SHRINK_HEAD * (mAlpha / 100f) / 100f;
        return ret;
    }

    /**
     * Stores the given arrays by reference, without copying them or checking their lengths against
     * the counts.
     */
    public void onSkeletonDetected(int bodyCount, int keyPointCount, float[] keypoints, float[] keypointScores, int[] actions, float[]actionScores) {
        mBodyCount = bodyCount;
        mKeyPointCount = keyPointCount;
        mKeyPoints = keypoints;
        mKeyPointScores = keypointScores;
        mActions = actions;
        mActionsScores = actionScores;
    }

    public static final int DEFAULT_VALUE = 45;
}
