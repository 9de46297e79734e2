/*
 * Abstract sub node of the fold list that is also an IOxygenItem, adding a suggested alpha, a type
 * string and a two-sided seek bar flag, plus two plain flags: whether the user changed the alpha
 * and whether the node acts as a folder separator.
 */
package com.renvozo.oxygen.framework.selfie.data;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;

/**
 * 描述：二级列表中的sub Bean
 */

public abstract class AbsSubNodeBean extends FoldListView.SubNode implements IOxygenItem
{
    private boolean isAlphaChangeByUser;
    private boolean isFolderSeparator;

    public abstract int getSuggestAlpha();

    public abstract void updateSuggestAlpha(int alpha);

    public abstract String getType();

    @Override
    public abstract boolean isOriginal();

    @Override
    public abstract void resetAlpha();

    public void setAlphaChangeByUser(boolean alphaChangeByUser)
    {
        isAlphaChangeByUser = alphaChangeByUser;
    }

    public boolean isAlphaChangeByUser()
    {
        return isAlphaChangeByUser;
    }

    public boolean isFolderSeparator()
    {
        return isFolderSeparator;
    }

    public void setFolderSeparator(boolean folderSeparator)
    {
        isFolderSeparator = folderSeparator;
    }

    /**
     * The seek bar is enabled unless a subclass overrides this.
     */
    public boolean enableSeekBar()
    {
        return true;
    }

    public abstract boolean isSeekBarTwoSide();
}
