/*
 * Stores the selected face type and a slider alpha per face-part type code in one ConfigReader
 * preference group. Alphas use one key per type, formatted from a pattern, and Integer.MIN_VALUE
 * marks a type that has nothing saved. saveFacePartAlpha writes an alpha only when the user
 * changed it, and getSavedFacePartAlpha reads it back for a FacePartSubItemBean.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;

import java.util.Locale;

/**
 * 美型：瘦脸脸型和美型进度的数据保存
 */
public class FacePartSpManager {

    /**
     * facepart sp 的名字
     */
    private static final String SP_FACEPART_NAME = "SP_FacePartSPManger";

    private static final String KEY_SELECTED_FACE_TYPE = "KEY_SLIM_FACE_TYPE";

    private static final String KEY_ALPHA_PATTERN = "KEY_FACE_PART_ALPHA_%d";

    /**
     * Sentinel for "nothing saved"; callers must compare against it before using a returned alpha.
     */
    private static final int DEF_ALPHA = Integer.MIN_VALUE;

    /**
     * 瘦脸默认的脸型
     */
    public static int getDefaultFaceType() {
        // The region check runs on every call, so while no type is stored the default follows the
        // current region.
        if (CountryLocationHelper.isTaiwan()) {
            return 103;
        } else {
            return 102;
        }
    }

    /**
     * 默认返回 {@link FacePartSpManager#getDefaultFaceType()}
     *
     * @return 使用了瘦脸后，保存起来的上一次用户选中的脸型数据
     */
    public static int getSlimFaceType() {
        // Uses the default only when no type has ever been stored; once stored, that value is
        // returned regardless of region.
        return com.renvozo.library.util.prefs.ConfigReader.getInt(SP_FACEPART_NAME,
                KEY_SELECTED_FACE_TYPE,
                getDefaultFaceType());
    }


    public static int getFacePartAlpha(int type) {
        // The key comes from the pattern, e.g. type 101 gives KEY_FACE_PART_ALPHA_101; the reader
        // and writer format it the same way and must stay in step.
        return com.renvozo.library.util.prefs.ConfigReader.getInt(SP_FACEPART_NAME,
                String.format(Locale.getDefault(),
                        KEY_ALPHA_PATTERN, type),
                DEF_ALPHA);
    }

    /**
     * 保存瘦脸脸型
     *
     * @param selectedType 用户手动选中的脸型
     */
    public static void setSlimFaceType(int selectedType) {
        com.renvozo.library.util.prefs.ConfigReader.putInt(SP_FACEPART_NAME, KEY_SELECTED_FACE_TYPE, selectedType);
    }

    public static void setFacePartAlpha(int type, int alpha) {
        com.renvozo.library.util.prefs.ConfigReader.putInt(SP_FACEPART_NAME,
                String.format(Locale.getDefault(),
                        KEY_ALPHA_PATTERN,
                        type),
                alpha);
    }


    /**
     * 将脸型数据保存起来
     *
     * @param facePart 正常的美型工具的结果
     */
    public static void saveFacePartAlpha(FacePartSubItemBean facePart) {
        if (facePart == null) {
            return;
        }
        // Alphas left at their default are not written, so a later read still returns DEF_ALPHA
        // and the caller uses its own default.
        if (facePart.isAlphaChangeByUser()) {
            Debug.w("FacePartSPManger", "isAlphaChangeByUser:" + facePart.getIntType());
            setFacePartAlpha(facePart.getIntType(), facePart.getAlpha());
        } else {
            Debug.e("FacePartSPManger", "use default AlphaChange" + facePart.getIntType());
        }
    }

    /**
     * @param facePart 正常的美型工具的结果
     *
     * @return 针对用户的设置保存脸型保存和调整后的进度值，
     * 默认返回  DEF_ALPHA 对于的值。
     * 注意由于默认值是 Integer.MIN_VALUE，
     * 所以调用者请注意是根据返回值是否使用默认进度
     */
    public static int getSavedFacePartAlpha(FacePartSubItemBean facePart) {
        // A null bean returns the same sentinel as an unsaved type, so callers need only one
        // check.
        if (facePart == null) {
            return DEF_ALPHA;
        }
        return getFacePartAlpha(facePart.getIntType());
    }

}
