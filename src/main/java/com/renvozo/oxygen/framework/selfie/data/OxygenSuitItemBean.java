/*
 * Single suit entry with an id, type, plist path and a parsed default alpha. The current alpha
 * uses -1 as unset and lazily falls back to the default, and an id of "0" marks the original
 * entry.
 */
package com.renvozo.oxygen.framework.selfie.data;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class OxygenSuitItemBean extends BaseBean
{
    public static final String ORIGNAL_ID = "0";
    @SerializedName("ID")
    private String id;
    private String plistPath;
    private String type;
    private int alpha;
    private int mCurrentAlpha = -1; //当前Alpha值

    public int getDefaultAlpha()
    {
        return this.alpha;
    }

    /**
     * Example: with a default alpha of 50 and no setAlpha, this gives 50; after setAlpha(20) it
     * gives 20 until resetAlpha restores 50.
     */
    public int getAlpha()
    {
        if (-1 == this.mCurrentAlpha)
        {
            resetAlpha();
        }
        return this.mCurrentAlpha;
    }

    public void setAlpha(int alpha)
    {
        this.mCurrentAlpha = alpha;
    }

    public String getId()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Calling equals on the constant keeps a null id from throwing; it simply returns false.
     */
    public boolean isOriginal()
    {
        return ORIGNAL_ID.equals(this.id);
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String oxygenType)
    {
        this.type = oxygenType;
    }

    public String getPlistPath()
    {
        return this.plistPath;
    }

    public void setPlistPath(String plistPath)
    {
        this.plistPath = plistPath;
    }

    public void resetAlpha()
    {
        this.mCurrentAlpha = alpha;
    }
}
