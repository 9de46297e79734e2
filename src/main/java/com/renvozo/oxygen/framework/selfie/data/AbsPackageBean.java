/*
 * Abstract head node for a two-level fold list: subclasses supply the id, name, thumbnails, UI
 * colour and inside flag, while this class holds the sub node currently selected under the head,
 * typed by the generic parameter.
 */
package com.renvozo.oxygen.framework.selfie.data;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;

import java.io.Serializable;

/**
 * 描述：二级列表中pack Bean
 */

public abstract class AbsPackageBean<SubItemBean extends AbsSubNodeBean> extends FoldListView.HeadNode
        implements Serializable
{
    /**
     * Null until setSelectSubItemBean is called; FacePartPackageBean reads it to derive its name
     * and thumbnail.
     */
    private SubItemBean mSelectSubItemBean;

    public abstract String getId();
    
    public abstract String getName();

    public abstract String getItemAssetsThumb();

    public abstract String getItemSDCardThumb();

    public abstract int getUIColor();

    public abstract boolean isInside();

    public SubItemBean getSelectSubItemBean()
    {
        return mSelectSubItemBean;
    }

    public void setSelectSubItemBean(SubItemBean selectSubItemBean)
    {
        this.mSelectSubItemBean = selectSubItemBean;
    }
}
