/*
 * Describes one makeup item, read from JSON as an id, a type, a default strength and localised
 * names. The thumbnail asset path is looked up once and cached. The current and suggested
 * strengths each start from the parsed alpha, marked unset by separate sentinels (-1 and
 * Integer.MIN_VALUE). resetAlpha restores both. toOxygenSuitItemBean exports the id, the type and
 * the current strength.
 */
package com.renvozo.oxygen.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.util.List;

public class MakeupSuitItemBean extends AbsSubNodeBean implements Cloneable {

    @SerializedName("ID")
    private String id;
    @SerializedName("Type")
    private String type;
    private int alpha;
    private List<ItemLangBean> lang_data;

    private String mAssetsThumb;
    private boolean visible = true;
    /**
     * Integer.MIN_VALUE means no suggestion stored yet; getSuggestAlpha then copies the parsed
     * alpha.
     */
    private int mSuggestAlpha = Integer.MIN_VALUE;
    private int mCurrentAlpha = -1;

    @Override
    public int getAlpha() {
        // On first read the parsed default is copied, so later setAlpha calls never change alpha
        // itself.
        if (mCurrentAlpha == -1) {
            mCurrentAlpha = alpha;
        }

        return mCurrentAlpha;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getItemAssetsThumb() {
        // The result is cached in mAssetsThumb; example: type "lip" with id "3" searches under
        // "selfie/makeup/suitItem/lip/3".
        if (mAssetsThumb == null) {
            String path = String.format("selfie/makeup/suitItem/%s/%s",
                    type, id);
            mAssetsThumb = AssetUtils.findAssetFile(path, "bg_cover_thumb");
        }

        return mAssetsThumb;
    }

    @Override
    public String getItemName() {
        // Uses the same rule as FilterEntity.getFilterShowName: an exact language match with a
        // non-empty name wins, otherwise the last "en" name is returned, and null lang_data gives
        // null.
        if (lang_data == null) {
            return null;
        }
        String current = LanguageTagUtils.getLanguageCode();
        String namene = null;
        for (ItemLangBean bean : lang_data) {
            if ("en".equals(bean.getLangKey())) {
                namene = bean.getName();
            }

            if (current.equals(bean.getLangKey()) &&
                    !TextUtils.isEmpty(bean.getName())) {
                return bean.getName();
            }
        }
        return namene;
    }

    @Override
    public String getItemSDCardThumb() {
        return "";
    }

    @Override
    public float getNoneEffectNativeProgress() {
        return 0;
    }

    @Override
    public int getSuggestAlpha() {
        if (mSuggestAlpha == Integer.MIN_VALUE) {
            mSuggestAlpha = alpha;
        }
        return mSuggestAlpha;
    }

    @Override
    public String getType() {
        return type;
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
        // The item with id "0" is the "original", no-makeup entry.
        return "0".equals(id);
    }

    @Override
    public boolean isSeekBarTwoSide() {
        return false;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This also discards any value set through updateSuggestAlpha.
     */
    @Override
    public void resetAlpha() {
        mCurrentAlpha = alpha;
        mSuggestAlpha = alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        mCurrentAlpha = alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @NonNull
    public OxygenSuitItemBean toOxygenSuitItemBean() {
        OxygenSuitItemBean oxygenSuitItemBean = new OxygenSuitItemBean();
        oxygenSuitItemBean.setId(getId());
        oxygenSuitItemBean.setType(getType());
        // Going through getAlpha triggers its lazy initialisation, so an untouched item exports
        // the parsed default.
        oxygenSuitItemBean.setAlpha(getAlpha());
        return oxygenSuitItemBean;
    }

    @Override
    public void updateSuggestAlpha(int alpha) {
        mSuggestAlpha = alpha;
    }
}
