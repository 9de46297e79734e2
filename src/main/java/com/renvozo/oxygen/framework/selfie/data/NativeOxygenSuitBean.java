/*
 * Parsed suit that keeps the default makeup and atmosphere lists alongside user-editable copies,
 * plus overall and makeup alpha values with user overrides. The user lists are built lazily from
 * the defaults. The onUserChange methods edit them by replacing an entry of the same type, and the
 * reset methods rebuild them from the defaults. Alpha values use -1 as an unset sentinel, so the
 * getters fall back to the parsed defaults on first read.
 */
package com.renvozo.oxygen.framework.selfie.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.framework.common.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class NativeOxygenSuitBean extends BaseBean
{

    private OxygenSuitItemBean defocus;

    private List<OxygenSuitItemBean> atmosphere_alpha;

    private List<OxygenSuitItemBean> makeup_alpha;


    private OxygenSuitItemBean filter;
    private int ar_filter_render_order = 1;
    private List<OxygenSuitItemBean> makeups = new ArrayList<>();
    private List<OxygenSuitItemBean> atmosphere = new ArrayList<>();
    private int high_light;
    private int alpha;

    public int getAr_filter_render_order()
    {
        return ar_filter_render_order;
    }
    /**
     * Overall alpha chosen by the user; -1 means unset, and getAlpha then copies the suggested
     * value from the alpha field into it.
     */
    private int mCurrentAlpha = -1;

    /**
     * Default makeup alpha under the JSON key makeup, starting at -1; mCurMakeupAlpha is the user
     * value and follows the same -1 unset convention.
     */
    @SerializedName("makeup")
    private int mMakeupAlpha = -1;
    private int mCurMakeupAlpha = -1;

    private int dynamic = -1;
    private int time = -1;

    @SerializedName("ID")
    private String id;
    /**
     * User-side lists; while they are null, the getters below fill them from makeups and
     * atmosphere.
     */
    private List<OxygenSuitItemBean> mUserMakeup;
    private List<OxygenSuitItemBean> mUserAtmosphere;

    @NonNull
    private List<OxygenSuitItemBean> getUserMakeup(boolean refresh)
    {
        // A refresh discards all user replacements. The copy is a new list holding the same item
        // objects, so alpha changes on an item show in both lists; a null default list yields an
        // empty copy.
        if (refresh || mUserMakeup == null)
        {
            mUserMakeup = new ArrayList<>();
            if (makeups != null)
            {
                mUserMakeup.addAll(makeups);
            }
        }
        return mUserMakeup;
    }

    @NonNull
    private List<OxygenSuitItemBean> getUserAtmosphere(boolean refresh)
    {
        if (refresh || mUserAtmosphere == null)
        {
            mUserAtmosphere = new ArrayList<>();
            if (atmosphere != null)
            {
                mUserAtmosphere.addAll(atmosphere);
            }
        }
        return mUserAtmosphere;
    }

    /**
     * Stores the given list itself as the user makeup; passing null makes the next read rebuild it
     * from the defaults.
     */
    public void initUserMakeup(List<OxygenSuitItemBean> userMakeup)
    {
        this.mUserMakeup = userMakeup;
    }

    public void initUserAtmosphere(List<OxygenSuitItemBean> userAtmosphere)
    {
        this.mUserAtmosphere = userAtmosphere;
    }

    private void resetMakeUpAlpha()
    {
        mCurMakeupAlpha = mMakeupAlpha;
    }


    public int getAlpha()
    {
        // Example: with alpha parsed as 70 and nothing set, the first call resets to 70; after
        // setAlpha(40) it returns 40 until resetAlpha. Setting -1 makes the next read fall back to
        // 70.
        if (-1 == mCurrentAlpha)
        {
            resetAlpha();
        }
        return mCurrentAlpha;
    }

    public String getId()
    {
        return id;
    }

    public List<OxygenSuitItemBean> getAtmosphere()
    {
        return getUserAtmosphere(false);
    }

    public List<OxygenSuitItemBean> getDefaultMakeup()
    {
        return makeups;
    }

    public int getDefaultMakeupAlpha()
    {
        return mMakeupAlpha;
    }

    public List<OxygenSuitItemBean> getAtmosphere_alpha()
    {
        return atmosphere_alpha;
    }

    public List<OxygenSuitItemBean> getMakeup()
    {
        return getUserMakeup(false);
    }

    public int getMakeupAlpha()
    {
        // If mMakeupAlpha is itself -1, the reset copies -1 and this returns -1.
        if (-1 == mCurMakeupAlpha)
        {
            resetMakeUpAlpha();
        }
        return mCurMakeupAlpha;
    }

    public List<OxygenSuitItemBean> getMakeup_alpha()
    {
        return makeup_alpha;
    }

    public OxygenSuitItemBean getDefocus()
    {
        return defocus;
    }

    public int getSuggestAlpha()
    {
        return alpha;
    }

    public OxygenSuitItemBean getFilter()
    {
        return filter;
    }

    public boolean getDynamic()
    {
        return dynamic == 1;
    }

    public boolean getIsTime()
    {
        return time == 1;
    }


    public void resetAlpha()
    {
        mCurrentAlpha = alpha;
    }

    /**
     * Resets each default atmosphere item's alpha, then rebuilds the user list from the defaults
     * and drops user replacements. A null default list leaves the user list untouched.
     */
    public void resetAtmosphereAlpha()
    {
        if (atmosphere == null)
        {
            return;
        }
        for (OxygenSuitItemBean atmosphereItem : atmosphere)
        {
            atmosphereItem.resetAlpha();

        }
        mUserAtmosphere = getUserAtmosphere(true);
    }

    public void resetMakeupAlpha()
    {
        if (makeups == null)
        {
            return;
        }
        for (OxygenSuitItemBean makeupItem : makeups)
        {
            makeupItem.resetAlpha();
        }
        mUserMakeup = getUserMakeup(true);
    }

    public void setAlpha(int alpha)
    {
        this.mCurrentAlpha = alpha;
    }

    public void setMakeupAlpha(int makeupAlpha)
    {
        this.mCurMakeupAlpha = makeupAlpha;
    }

    public void setFilter(final OxygenSuitItemBean filter)
    {
        this.filter = filter;
    }

    public int getHigh_light()
    {
        return high_light;
    }


    /**
     * Searches the user makeup list first, and the user atmosphere list only when no makeup item
     * matched. Within a list, only the first item with equal type and id changes. TextUtils.equals
     * treats two nulls as equal, and no match changes nothing.
     */
    public void onUserChangeSubItemAlpha(final String type, final String id, final int alpha)
    {
        boolean isChanged = false;
        for (OxygenSuitItemBean item : getUserMakeup(false))
        {
            if (TextUtils.equals(type, item.getType()) && TextUtils.equals(id, item.getId()))
            {
                item.setAlpha(alpha);
                isChanged = true;
                break;
            }
        }
        if (isChanged)
        {
            return;
        }
        for (OxygenSuitItemBean item : getUserAtmosphere(false))
        {
            if (TextUtils.equals(type, item.getType()) && TextUtils.equals(id, item.getId()))
            {
                item.setAlpha(alpha);
                break;
            }
        }
    }

    /**
     * Replaces the first user atmosphere item of the same type by removing the old one and
     * appending the new one at the end, so the order shifts. With no match, the item is simply
     * added. Null input is ignored.
     */
    public void onUserChangeAtmosphereItem(final OxygenSuitItemBean item)
    {
        if (null == item)
        {
            return;
        }
        List<OxygenSuitItemBean> userAtmosphere = getUserAtmosphere(false);
        OxygenSuitItemBean oItemToRemove = null;
        for (OxygenSuitItemBean oSuitItem : userAtmosphere)
        {
            if (TextUtils.equals(item.getType(), oSuitItem.getType()))
            {
                oItemToRemove = oSuitItem;
                break;
            }
        }
        if (oItemToRemove != null)
        {
            userAtmosphere.remove(oItemToRemove);
        }
        userAtmosphere.add(item);
    }

    /**
     * Applies the same replace-by-type rule as onUserChangeAtmosphereItem to the user makeup list.
     */
    public void onUserChangeMakeupItem(final OxygenSuitItemBean item)
    {
        if (null == item)
        {
            return;
        }
        List<OxygenSuitItemBean> userMakeup = getUserMakeup(false);
        OxygenSuitItemBean oItemToRemove = null;
        for (OxygenSuitItemBean oSuitItem : userMakeup)
        {
            if (TextUtils.equals(item.getType(), oSuitItem.getType()))
            {
                oItemToRemove = oSuitItem;
                break;
            }
        }
        if (oItemToRemove != null)
        {
            userMakeup.remove(oItemToRemove);
        }
        userMakeup.add(item);
    }
}
