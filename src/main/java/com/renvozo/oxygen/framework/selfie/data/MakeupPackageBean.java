/*
 * Makeup category head node whose identity comes from the JSON Type string. getId returns the
 * string as is, and getName and getItemAssetsThumb map the same seven known types to a localized
 * label and an icon string resource. It reports no SD card thumbnail, a colour of zero, and is
 * never inside.
 */
package com.renvozo.oxygen.framework.selfie.data;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.framework.R;

public class MakeupPackageBean extends AbsPackageBean<MakeupSuitItemBean> {
    /**
     * Both switches below dereference this value, so a missing Type makes getName and
     * getItemAssetsThumb throw NullPointerException.
     */
    @SerializedName("Type")
    private String type;
    @SerializedName("Index")
    private int index;

    @Override
    public boolean isInside() {
        return false;
    }

    @Override
    public String getId() {
        return type;
    }

    @Override
    public String getName() {
        int stringId;
        // Known types pick a label resource; for example, Mouth resolves to the lip stick string.
        // Any unrecognised type returns an empty string without touching resources. The case set
        // must stay in step with getItemAssetsThumb.
        switch (type) {
            case "EyeShadow": {
                stringId = R.string.selfie_camera_makeup_eye_shadow;
                break;
            }
            case "EyeLine": {
                stringId = R.string.selfie_camera_makeup_eye_liner;
                break;
            }
            case "EyePupil": {
                stringId = R.string.selfie_camera_makeup_pupil;
                break;
            }
            case "EyeLash": {
                stringId = R.string.selfie_camera_makeup_eye_lash;
                break;
            }
            case "EyeBrow": {
                stringId = R.string.selfie_camera_makeup_eyebrow;
                break;
            }
            case "Blusher": {
                stringId = R.string.selfie_camera_makeup_cheek_color;
                break;
            }
            case "Mouth": {
                stringId = R.string.selfie_camera_makeup_lip_stick;
                break;
            }
            default:
                return "";
        }
        return ResourceUtils.getString(stringId);
    }

    @Override
    public String getItemAssetsThumb() {
        int stringId;
        // Uses the same keys as getName but resolves icon strings; for example, Blusher gives the
        // blusher type icon. Unknown types yield an empty string rather than null.
        switch (type) {
            case "EyeShadow": {
                stringId = R.string.icon_selfie_makeup_type_eye_shadow;
                break;
            }
            case "EyeLine": {
                stringId = R.string.icon_selfie_makeup_type_eye_line;
                break;
            }
            case "EyePupil": {
                stringId = R.string.icon_selfie_makeup_type_eye_pupil;
                break;
            }
            case "EyeLash": {
                stringId = R.string.icon_selfie_makeup_type_eye_lash;
                break;
            }
            case "EyeBrow": {
                stringId = R.string.icon_selfie_makeup_type_eye_brow;
                break;
            }
            case "Blusher": {
                stringId = R.string.icon_selfie_makeup_type_blusher;
                break;
            }
            case "Mouth": {
                stringId = R.string.icon_selfie_makeup_type_mouth;
                break;
            }
            default:
                return "";
        }
        return ResourceUtils.getString(stringId);
    }

    @Override
    public String getItemSDCardThumb() {
        return null;
    }

    @Override
    public int getUIColor() {
        return 0;
    }
}
