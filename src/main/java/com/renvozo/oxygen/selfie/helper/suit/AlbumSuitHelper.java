/*
 * Applies a stored suit to the album preview through the shared state inherited from
 * BaseSuitHelper. The type getters tie this helper to the album variants of the suit, face-part
 * and atmosphere models, and it reports itself as enabled. applySuit stores the suit and then
 * pushes its makeup, atmosphere, background defocus and filter item in that order. Makeup opacity
 * is reduced to 40% of whatever the base or the suit would give.
 */
package com.renvozo.oxygen.selfie.helper.suit;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class AlbumSuitHelper extends BaseSuitHelper {
    @Override
    public OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public AlbumSuitHelper(Host host) {
        super(host);
    }

    /**
     * Whatever the base mapping returns for progress is multiplied by 0.4, so a base value of 1.0
     * becomes 0.4 and 0.5 becomes 0.2.
     */
    @Override
    public float scaleMakeupAlpha(int progress) {
        // 相册的全局融合度是 40%
        return super.scaleMakeupAlpha(progress) * 0.4f;
    }

    @Override
    protected float getMakeupAlphaValue() {
        // With no suit stored, the full 40% is used. Otherwise the suit's alpha is read as a
        // percentage and scaled: alpha 50 gives 0.5 * 0.4 = 0.2.
        if (suit == null) {
            return 0.4f; // 默认是  40%
        }

        return (suit.getAlpha() / 100f) * 0.4f;
    }

    /**
     * Does nothing when the suit or its native bean is null, so an earlier suit and its items stay
     * in place.
     */
    public void applySuit(OxygenSuitBean suit, boolean refresh) {
        if (suit == null || suit.getNativeOxygenSuitBean() == null) {
            return;
        }

        // Must be set before the reads below, which all go through this.suit rather than the
        // parameter.
        this.suit = suit;

        // 更新并应用妆容
        List<OxygenSuitItemBean> makeupList = this.suit.getNativeOxygenSuitBean().getMakeup();
        // A null or empty makeup list is passed on as null rather than as an empty array; the
        // atmosphere list below is handled the same way.
        updateMakeupItems(true, makeupList != null && !makeupList.isEmpty() ? makeupList
                .toArray(new OxygenSuitItemBean[0])
                : null);

        // 更新并应用氛围
        List<OxygenSuitItemBean> atmosphere = this.suit.getNativeOxygenSuitBean().getAtmosphere();
        updateAtmosphereItems(true, atmosphere != null && !atmosphere.isEmpty() ? atmosphere
                .toArray(new OxygenSuitItemBean[0])
                : null);
        // 更新背景虚化
        OxygenSuitItemBean defocusBean = this.suit.getAlbumDefocusBean();
        // A suit without a defocus bean resets defocus to id "0" with alpha 0.
        if (defocusBean == null) {
            setDefocusParams("0", 0);
        } else {
            setDefocusParams(defocusBean.getId(), defocusBean.getAlpha());
        }
        // 更新滤镜
        filterItem = this.suit.getNativeOxygenSuitBean().getFilter();
    }

    /**
     * Only replaces the stored suit; unlike applySuit it pushes no makeup, atmosphere, defocus or
     * filter. getMakeupAlphaValue then reads the new suit's alpha.
     */
    public void setSuitBean(OxygenSuitBean suit) {
        this.suit = suit;
    }
}
