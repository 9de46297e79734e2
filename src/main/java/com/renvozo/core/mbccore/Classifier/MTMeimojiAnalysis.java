/*
 * Matches a face's hair, glasses or colour features against a set of template feature lists. The
 * list-based methods turn each list into an int array with listToArrray, flatten the templates
 * into one array of fixed-size records, and call the array overload, which calls native code
 * directly with the template count. Records hold 10 ints for hair, 4 for glasses and 3 for colour.
 * The hair and glasses list paths pass null for conf.
 */
package com.renvozo.core.mbccore.Classifier;

import android.util.Log;

import com.renvozo.core.mbccore.MBCCoreConfigJni;

import java.util.List;

/**
 * 美摸文件夹匹配
 */
public class MTMeimojiAnalysis extends MBCCoreConfigJni {
    private static final String TAG = "dev1_Meimoji";

    public static final int M_HAIR_FEATURE_NUM = 10;
    public static final int M_GLASSES_FEATURE_NUM = 4;
    public static final int M_COLOR_FEATURE_NUM = 3;

    public MTMeimojiAnalysis() {
    }

    /**
     * Returns null rather than an empty array for an empty list, which is what the callers test; a
     * null list, or a null element being unboxed, throws NullPointerException.
     */
    public static int[] listToArrray(List<Integer> list) {
        if (list.size() > 0) {
            int[] res = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                res[i] = list.get(i);
            }
            return res;
        }
        return null;
    }

    /**
     * 头发匹配 按套装
     *
     * @param feature     需要匹配的头发特征
     * @param featuresSet 模版的训练得到的特征
     * @return 结果 为匹配到模版的脚标
     */
    public static int hairAnalysis(List<Integer> feature, List<List<Integer>> featuresSet) {
        // Flattens the templates in list order into M_HAIR_FEATURE_NUM ints each; for example, 3
        // templates fill 30 ints. A template of any other length is logged and its place left as
        // zeros, so every later template keeps the index it has in the list. An empty feature
        // list skips the native call and returns 0.
        long t = System.currentTimeMillis();
        int[] src = null;
        float[] conf = null;
        int[] hairFeatures = null;
        int result = 0;
        src = listToArrray(feature);
        hairFeatures = new int[featuresSet.size() * M_HAIR_FEATURE_NUM];
        int index = 0;
        for (List<Integer> hairFeature : featuresSet) {
            int[] oneFeature = listToArrray(hairFeature);
            if (oneFeature != null && oneFeature.length == M_HAIR_FEATURE_NUM) {
                if (hairFeature != null) {
                    for (int i = 0; i < oneFeature.length; i++) {
                        hairFeatures[index] = oneFeature[i];
                        index++;
                    }
                }
            } else {
                Log.e(TAG, "hairAnalysis error feature is more than " + M_HAIR_FEATURE_NUM);
                index += M_HAIR_FEATURE_NUM;
            }
        }
        if (src != null) {
            // num is the full list size, counting zero-filled slots, so it matches the number of
            // records in hairFeatures.
            result = hairAnalysis(src, conf, hairFeatures, featuresSet.size());
        }
        Log.d(TAG, "hairAnalysis run: " + (System.currentTimeMillis() - t));
        return result;
    }

    /**
     * No checks here: arrays and num go to native code as given, unlike the list overload, which
     * builds them.
     */
    public static int hairAnalysis(int[] src, float[] conf, int[] features, int num) {
        return nativeHairAnalysis(src, conf, features, num);
    }

    /**
     * 头发匹配 分匹配
     */
    public static int colorAnalysis(int[] feature, List<List<Integer>> features, boolean isPartner) {
        int[] colors = null;
        int result = 0;

        // Template k takes ints 3k to 3k+2; for example 2 templates give a 6-int colors array and
        // num 2.
        colors = new int[features.size() * M_COLOR_FEATURE_NUM];
        int index = 0;
        for (List<Integer> oneFeature: features) {
            int[] oneList = listToArrray(oneFeature);
            // Unlike hairAnalysis, a template that is not exactly 3 ints, an empty one included,
            // ends the whole match with 0 and no native call.
            if (oneList != null && oneList.length == M_COLOR_FEATURE_NUM) {
                for (int j = 0; j < oneList.length; j++) {
                    colors[index] = oneList[j];
                    index++;
                }
            } else {
                Log.e(TAG, "colorAnalysis error feature is more than 3");
                return 0;
            }
        }
        // The feature to match must itself be exactly 3 ints, or result stays 0; with an empty
        // template list and a valid feature, native code is still called with num 0.
        if (feature != null && feature.length == M_COLOR_FEATURE_NUM) {
            result = colorAnalysis(feature, colors, features.size(), isPartner);
        }

        return result;
    }

    /**
     * Forwards unchanged, isPartner included, with no length checks.
     */
    public static int colorAnalysis(int[] matchColors, int[] temps, int num, boolean isPartner) {
        return nativeColorAnalysis(matchColors, temps, num, isPartner);
    }

    /**
     * 眼镜匹配
     */
    public static int glassesAnalysis(List<Integer> eyesFeature, List<List<Integer>> features) {
        long t = System.currentTimeMillis();
        int[] src = null;
        int[] glasses = null;
        float[] conf = null;
        int result = 0;
        src = listToArrray(eyesFeature);
        // Template k takes ints 4k to 4k+3; for example 5 templates give a 20-int array.
        glasses = new int[features.size() * M_GLASSES_FEATURE_NUM];
        int index = 0;
        for (List<Integer> oneFeature : features) {
            int[] oneList = listToArrray(oneFeature);
            // A template that is not exactly 4 ints ends the match at once with 0, before the
            // timing log.
            if (oneList != null && oneList.length == M_GLASSES_FEATURE_NUM) {
                if (oneList != null) {
                    for (int j = 0; j < oneList.length; j++) {
                        glasses[index] = oneList[j];
                        index++;
                    }
                }
            } else {
                Log.e(TAG, "glassesAnalysis error feature is more than "+M_GLASSES_FEATURE_NUM);
                return 0;
            }
        }
        // An empty eyesFeature gives a null src, so no native call is made and 0 is returned; the
        // length of eyesFeature is not checked here.
        if (src != null) {
            result = glassesAnalysis(src, conf, glasses, features.size());
        }

        Log.d(TAG, "glassesAnalysis run: " + (System.currentTimeMillis() - t));
        return result;
    }

    /**
     * No checks here: arrays and num go to native code as given.
     */
    public static int glassesAnalysis(int[] src, float[] conf, int[] features, int num) {
        return nativeGlassesAnalysis(src, conf, features, num);
    }

    //================= native methods ===================//
    public native static int nativeColorAnalysis(int[] intColors, int[] features, int num, boolean isPartner);

    public native static int nativeGlassesAnalysis(int[] intGlasses, float[] conf, int[] features, int num);

    public native static int nativeHairAnalysis(int[] intHair, float[] conf, int[] features, int num);

}
