/*
 * Models one face-adjustment slider item. Its numeric type code selects both the icon string and
 * the display-name string, and its seekbar style decides whether the slider is one-sided or
 * two-sided. The current strength is filled lazily from def_value on first read, using -1 as the
 * "not yet set" marker. For two-sided styles, stored strengths are shifted so the slider centre
 * reads as 0, and getNativeProgress shifts them back to produce a 0..1 fraction.
 */
package com.renvozo.oxygen.bean;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;

public class FacePartSubItemBean extends AbsSubNodeBean implements Cloneable {

    /**
     * These values 1 and 2 equal the seekbar_style codes that isSeekBarTwoSide treats as
     * two-sided, though that method compares literals rather than these constants.
     */
    public static final int TYPE_TWO_SIDE = 1;
    public static final int TYPE_TWO_SIDE_COLOR = 2;
    /**
     * Numeric part code; it picks the thumb and name resources and is also returned, as a decimal
     * string, by getId and getType.
     */
    private int type;
    private int cur_value;
    /**
     * Default slider position on the raw 0..max scale; two-sided items convert it by subtracting
     * half the maximum.
     */
    private int def_value;
    /**
     * 0 means unset, in which case getSeekbarMax falls back to 100.
     */
    private int seekbar_max;
    private int seekbar_style;
    private boolean seekbar_two_side_positive;
    private boolean enable;
    private boolean visible = true;
    /**
     * -1 marks "not initialised"; getAlpha and getNativeProgress then load it from def_value
     * through resetAlpha.
     */
    private int mCurrentAlpha = -1;

    private int getSeekbarStyle() {
        return seekbar_style;
    }

    @Override
    public int getAlpha() {
        if (mCurrentAlpha == -1) {
            resetAlpha();
        }

        return mCurrentAlpha;
    }

    public int getDefValue() {
        return def_value;
    }

    @Override
    public String getId() {
        // Example: type 5 gives id "5".
        return String.valueOf(type);
    }

    public int getIntType() {
        return type;
    }

    @Override
    public String getItemAssetsThumb() {
        int resId;
        // Only the listed codes have icons; any other code, such as 3 or 4, returns an empty
        // string without looking up a resource.
        switch (type) {
            case 1:
                resId = R.string.icon_selfie_face_part_beauty_skin;
                break;
            case 2:
                resId = R.string.icon_selfie_face_part_slim_face;
                break;
            case 5:
                resId = R.string.icon_selfie_face_part_big_eye;
                break;
            case 6:
                resId = R.string.icon_selfie_face_part_scroll_jaw;
                break;
            case 7:
                resId = R.string.icon_selfie_face_part_distance_eye;
                break;
            case 8:
                resId = R.string.icon_selfie_face_part_slim_nose;
                break;
            case 9:
                resId = R.string.icon_selfie_face_part_mouth_shape;
                break;
            case 10:
                resId = R.string.icon_selfie_face_part_clarity;
                break;
            case 11:
                resId = R.string.icon_selfie_face_part_tones;
                break;
            case 12:
                resId = R.string.icon_selfie_face_part_eye_corner;
                break;
            case 13:
                resId = R.string.icon_selfie_face_part_bright_eye;
                break;
            case 14:
                resId = R.string.icon_selfie_face_part_long_nose;
                break;
            case 15:
                resId = R.string.icon_selfie_face_part_brow;
                break;
            case 16:
                resId = R.string.icon_selfie_face_part_beauty_teeth;
                break;
            case 17:
                resId = R.string.icon_selfie_face_part_long_leg;
                break;
            case 18:
                resId = R.string.icon_selfie_face_part_wo_can;
                break;
            case 19:
                resId = R.string.icon_selfie_face_part_bronzers;
                break;
            case 101:
                resId = R.string.icon_selfie_face_part_slim_face_1;
                break;
            case 102:
                resId = R.string.icon_selfie_face_part_slim_face_2;
                break;
            case 103:
                resId = R.string.icon_selfie_face_part_slim_face_3;
                break;
            case 104:
                resId = R.string.icon_selfie_face_part_slim_face_4;
                break;
            default:
                return "";
        }

        return ResourceUtils.getString(resId);
    }

    @Override
    public String getItemName() {
        int resId;
        // Covers the same set of codes as getItemAssetsThumb, and returns an empty string for any
        // other code.
        switch (type) {
            case 1:
                resId = R.string.selfie_camera_beauty_beauty_skin;
                break;
            case 2:
                resId = R.string.selfie_camera_beauty_slim_face;
                break;
            case 5:
                resId = R.string.selfie_camera_beauty_big_eye;
                break;
            case 6:
                resId = R.string.selfie_camera_beauty_scroll_jaw;
                break;
            case 7:
                resId = R.string.selfie_camera_beauty_distance_eye;
                break;
            case 8:
                resId = R.string.selfie_camera_beauty_slim_nose;
                break;

            case 9:
                resId = R.string.selfie_camera_beauty_mouth_shape;
                break;
            case 10:
                resId = R.string.selfie_camera_beauty_clarity;
                break;
            case 11:
                resId = R.string.selfie_camera_beauty_tones;
                break;
            case 12:
                resId = R.string.selfie_camera_beauty_eye_corner;
                break;
            case 13:
                resId = R.string.selfie_camera_beauty_bright_eye;
                break;
            case 14:
                resId = R.string.selfie_camera_beauty_long_nose;
                break;
            case 15:
                resId = R.string.selfie_camera_beauty_brow;
                break;
            case 16:
                resId = R.string.selfie_camera_beauty_beauty_teeth;
                break;
            case 17:
                resId = R.string.selfie_camera_beauty_long_leg;
                break;
            case 18:
                resId = R.string.selfie_camera_beauty_wocan;
                break;
            case 19:
                resId = R.string.selfie_camera_beauty_bronzers;
                break;
            case 101:
                resId = R.string.selfie_camera_beauty_slim_face_1;
                break;
            case 102:
                resId = R.string.selfie_camera_beauty_slim_face_2;
                break;
            case 103:
                resId = R.string.selfie_camera_beauty_slim_face_3;
                break;
            case 104:
                resId = R.string.selfie_camera_beauty_slim_face_4;
                break;
            default:
                return "";
        }

        return ResourceUtils.getString(resId);
    }

    @Override
    public String getItemSDCardThumb() {
        return "";
    }

    /**
     * Example with max 100: a two-sided alpha of -20 becomes 30, giving 0.3; a one-sided alpha of
     * 40 gives 0.4.
     */
    public float getNativeProgress() {
        if (mCurrentAlpha == -1) {
            resetAlpha();
        }

        int progress = mCurrentAlpha;
        if (isSeekBarTwoSide()) {
            // Integer division, so an odd maximum such as 101 shifts by 50.
            progress = progress + getSeekbarMax() / 2;
        }

        // Multiplying by 1.0f forces float division; without it any value below the maximum would
        // give 0.
        return progress * 1.0f / getSeekbarMax();
    }

    /**
     * Position that means "no effect": the centre (0.5 for an even maximum) when two-sided,
     * otherwise 0.
     */
    @Override
    public float getNoneEffectNativeProgress() {
        int progress = 0;
        if (isSeekBarTwoSide()) {
            progress = getSeekbarMax() / 2;
        }

        return progress * 1.0f / getSeekbarMax();
    }

    public int getSeekbarMax() {
        if (seekbar_max == 0) {
            return 100;
        }

        return seekbar_max;
    }

    @Override
    public int getSuggestAlpha() {
        // Recomputed from def_value on every call, because updateSuggestAlpha stores nothing in
        // this class.
        int alpha = def_value;

        if (isSeekBarTwoSide()) {
            alpha = def_value - getSeekbarMax() / 2;
        }

        return alpha;
    }

    @Override
    public String getType() {
        return String.valueOf(type);
    }

    @Override
    public int getUIColor() {
        return 0;
    }

    @Override
    public boolean isInside() {
        return true;
    }

    @Override
    public boolean isOriginal() {
        return false;
    }

    @Override
    public boolean isSeekBarTwoSide() {
        // Styles 1 and 2 count as two-sided; every other style, including the default 0, is
        // one-sided.
        return 1 == getSeekbarStyle() || 2 == getSeekbarStyle();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Example: def_value 70 with max 100, two-sided, gives 20; one-sided, it stays 70.
     */
    @Override
    public void resetAlpha() {
        mCurrentAlpha = def_value;
        if (isSeekBarTwoSide()) {
            mCurrentAlpha = mCurrentAlpha - getSeekbarMax() / 2;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // The value is taken on the same centred scale that resetAlpha produces; storing -1 makes
        // the next read reload the default.
        mCurrentAlpha = alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Has no effect here, so the suggested value always follows def_value.
     */
    @Override
    public void updateSuggestAlpha(int alpha) {

    }
}
