/*
 * Describes one atmosphere effect package, identified by its Type string, as read by Gson from the
 * "Type" and "Index" keys. The type sets where the package's item_data.json sits under the app's
 * external files directory. It also maps to a thumbnail string resource and a display name, and a
 * name set explicitly overrides that mapping. Packages start available, report a UI color of 0 and
 * no SD-card thumbnail, and return false from isInside.
 */
package com.renvozo.oxygen.bean;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;

import java.io.File;

public class AtmospherePackageBean extends AbsPackageBean<AtmosphereSuitItemBean> {
    /**
     * Filled with the type, so "Dust" gives selfie/atmosphere/Dust/item_data.json.
     */
    private static final String SUIT_CONFIG = "selfie/atmosphere/%s/item_data.json";
    @SerializedName("Type")
    private String type;
    @SerializedName("Index")
    private int index;
    private boolean isAvailable = true;
    /**
     * Null means getName derives the display name from the type.
     */
    private String name = null;

    /**
     * With the no-argument constructor, isAvailable starts true and name starts null until set.
     */
    public AtmospherePackageBean() {
    }

    public AtmospherePackageBean(String type, int index, boolean isAvailable, String name) {
        this.type = type;
        this.index = index;
        this.isAvailable = isAvailable;
        this.name = name;
    }

    /**
     * Returns null when the external files directory is unavailable; otherwise returns the JSON
     * path for this type under it.
     */
    public String getAbsoluteSavePath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        final String relativePath = String.format(SUIT_CONFIG, type);
        return new File(externalFilesDir, relativePath).getAbsolutePath();
    }

    @Override
    public String getId() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    @Override
    public String getItemAssetsThumb() {
        int resId;
        switch (type) {
            case "LeakLight":
                resId = R.string.icon_selfie_atmosphere_leak_light;
                break;
            case "NoisyPoint":
                resId = R.string.icon_selfie_atmosphere_noisy_point;
                break;
            case "Dust":
                resId = R.string.icon_selfie_atmosphere_dust;
                break;
            case "WindowLight":
                resId = R.string.icon_selfie_atmosphere_windown_light;
                break;
            case "DarkCorner":
                resId = R.string.icon_selfie_atmosphere_dark_corner;
                break;
            case "Time":
                resId = R.string.icon_selfie_atmosphere_text;
                break;
            default:
                return "";
        }
        return ResourceUtils.getString(resId);
    }

    @Override
    public String getItemSDCardThumb() {
        return null;
    }

    @Override
    public String getName() {
        // A name set through the constructor or setName takes priority over the resource lookup
        // below, which also needs a non-null type.
        if (name != null) {
            return name;
        }
        int resId;
        switch (type) {
            case "LeakLight":
                resId = R.string.selfie_camera_atmosphere_leak_light;
                break;
            case "NoisyPoint":
                resId = R.string.selfie_camera_atmosphere_noisy_point;
                break;
            case "Dust":
                resId = R.string.selfie_camera_atmosphere_dust;
                break;
            case "WindowLight":
                resId = R.string.selfie_camera_atmosphere_window_light;
                break;
            case "DarkCorner":
                resId = R.string.selfie_camera_atmosphere_dark_corner;
                break;
            case "Time":
                resId = R.string.selfie_camera_atmosphere_time;
                break;
            default:
                return "";
        }
        return ResourceUtils.getString(resId);
    }

    public String getType() {
        return type;
    }

    @Override
    public int getUIColor() {
        return 0;
    }

    @Override
    public boolean isInside() {
        return false;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Writes the same field as setAvailable.
     */
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
