/*
 * Head node for face-part items whose label and icon follow the type. Type 2 gives a fixed
 * slim-face label and icon from string resources. Any other type mirrors the selected
 * FacePartSubItemBean and yields null when nothing is selected. It has no id, SD card thumbnail or
 * colour, and can hold a list of further FacePartPackageBean nodes.
 */
package com.renvozo.oxygen.framework.selfie.data;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.R;

import java.util.List;

public class FacePartPackageBean extends AbsPackageBean<FacePartSubItemBean>
{
    private int type;
    private List<FacePartPackageBean> mFaceList;

    /**
     * Starts expanded but hidden, using the open and visible fields inherited from the fold list
     * head node.
     */
    public FacePartPackageBean()
    {
        isOpen = true;
        isVisible = false;
    }

    @Override
    public boolean isInside()
    {
        return false;
    }

    @Override
    public String getId()
    {
        return null;
    }

    @Override
    public String getName()
    {
        // Type 2 ignores the selection entirely, so the slim-face label shows even when no sub
        // item is set.
        if (2 == type)
        {
            return ResourceUtils.getString(R.string.selfie_camera_beauty_slim_face);
        }
        FacePartSubItemBean bean = getSelectSubItemBean();
        if (null == bean)
        {
            return null;
        }
        return bean.getItemName();
    }

    @Override
    public String getItemAssetsThumb()
    {
        if (2 == type)
        {
            return ResourceUtils.getString(R.string.icon_selfie_face_part_slim_face);
        }
        FacePartSubItemBean bean = getSelectSubItemBean();
        if (null == bean)
        {
            return null;
        }
        return bean.getItemAssetsThumb();
    }

    @Override
    public String getItemSDCardThumb()
    {
        return null;
    }

    @Override
    public int getUIColor()
    {
        return 0;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public List<FacePartPackageBean> getFaceList()
    {
        return mFaceList;
    }

    public void setFaceList(List<FacePartPackageBean> faceList)
    {
        this.mFaceList = faceList;
    }
}
