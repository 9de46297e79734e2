package com.renvozo.oxygen.selfie.data.entity;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;

/**
 * @des 二级相机重置的Bean
 */
public class FolderResetBean extends FoldListView.HeaderNode {

}
