/*
 * Drives the list of face-part tabs. Its rows come from the FacePartModelProxy singleton for the
 * type returned by getDataSourceType, either at construction or, if the model has not loaded yet,
 * when the model calls onDataModelLoadComplete. A type-2 row works as a folder: clicking it builds
 * child rows from its sub-nodes once, then inserts them and a type-999 separator right after it,
 * and clicking it again removes them. mSelectBean holds the selected row and is shared by binding
 * and click handling. Each click re-binds the previously selected position, the new one and the
 * type-2 row, then reports the choice to mListener.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 自拍处理-美型-面部微调 Type 类型的Adapter
 */
public class SelfieFacePartTypeAdapter extends AbsPackageAdapter<FacePartPackageBean, SelfieFacePartTypeAdapter.FacePartViewHolder> implements AbsFolderModel.IOnDataModelListener {
    /**
     * Currently selected row, compared by reference against bound beans. It may be a child row
     * created by createFaceList, is null after the folder is closed, and can be set from outside
     * through setSelectBean.
     */
    private FacePartPackageBean mSelectBean;

    /**
     * Chooses which data set and listener slot of FacePartModelProxy this adapter uses. It is
     * protected so a subclass can switch it, and considerClickCallback only acts when it returns
     * TYPE_ALBUM.
     */
    protected FacePartModelProxy.TypeEnum getDataSourceType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    public SelfieFacePartTypeAdapter() {
        ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance().getDataSource(getDataSourceType());
        // If the model already has data, any listener for this type is dropped and the list is
        // filled now; otherwise this adapter registers itself so onDataModelLoadComplete fills it
        // later.
        if (dataSource == null) {
            FacePartModelProxy.getInstance().setDataModelListener(this, getDataSourceType());
        } else {
            FacePartModelProxy.getInstance().setDataModelListener(null, getDataSourceType());
            initData(dataSource);
        }
    }

    @Override
    public FacePartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because the list attaches the row itself.
        View view = layoutInflater.inflate(R.layout.selfie_type_package_item, parent, false);
        return new FacePartViewHolder(view);
    }

    /**
     * 数据显示在UI上绑定操作
     */
    @Override
    protected void onBindViewHolder(FacePartViewHolder holder, FacePartPackageBean bean, int position) {
        super.onBindViewHolder(holder, bean, position);
        // Holders are reused, so the 0.4 alpha that a selected 101–104 row gets below must be
        // reset first.
        holder.iconView.setAlpha(1f);
        // Separator rows (type 999, appended by createFaceList) show only badgeView, whose
        // drawable follows the current aspect ratio; changeRatioUI re-binds this row when the
        // ratio changes.
        if (bean != null && 999 == bean.getType()) {//处理分隔符的情况
            holder.iconView.setVisibility(View.GONE);
            holder.selectedIndicator.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.GONE);
            if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                holder.badgeView.setBackgroundResource(R.drawable.selfie_face_separator_round_full_ic);
            } else {
                holder.badgeView.setBackgroundResource(R.drawable.selfie_face_separator_round_1_1_ic);
            }
            return;
        } else {//其余情况处理
            holder.selectView.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            // Restores the default 40dip icon size, since an open type-2 row shrinks it to 35.
            holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        if (bean != null) {
            if (bean.getSelectSubItemBean() != null) {//精灵菜单栏
                // The dot shows only while the row's selected sub-item has a non-zero alpha, which
                // onChangeAlphaUp refreshes.
                holder.selectedIndicator.setVisibility(bean.getSelectSubItemBean().getAlpha() != 0 ? View.VISIBLE : View.GONE);
            }
            //默认为空
            holder.iconView.setBackgroundResource(0);
            // The icon background has just been cleared for reuse. Types 101 to 104 get the item
            // background and black text, and never show the alpha dot.
            if (bean.getType() == 101 || bean.getType() == 102
                    || bean.getType() == 103 || bean.getType() == 104) {
                holder.iconView.setBackgroundResource(R.drawable.selfie_face_shape_item_bg);
                holder.iconView.setTextColor(ResourceUtils.getColor(R.color.black_1));
                holder.selectedIndicator.setVisibility(View.GONE);
            }

            // When open, the type-2 row shows a back icon at 35dip. When closed, it shows its own
            // icon and takes color_2 if mSelectBean is a 101–104 row.
            if (bean.getType() == 2) {
                if (bean.isOpen) {
                    holder.iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
                    holder.iconView.setText(R.string.icon_selfie_back);
                    holder.iconView.setBackgroundResource(R.drawable.selfie_face_shape_item_bg);
                    holder.iconView.setTextColor(ResourceUtils.getColor(R.color.black_1));
                    holder.selectedIndicator.setVisibility(View.GONE);
                } else {
                    holder.iconView.setText(R.string.icon_selfie_face_part_slim_face);
                    //二级菜单返回默认功能时候，改变已选tab状态
                    if (mSelectBean != null && (mSelectBean.getType() == 101 || mSelectBean.getType() == 102
                            || mSelectBean.getType() == 103 || mSelectBean.getType() == 104)) {
                        holder.iconView.setTextColor(ResourceUtils.getColor(R.color.color_2));
                        holder.nameView.setTextColor(ResourceUtils.getColor(R.color.color_2));
                    }
                }
            }
        }

        // Reference comparison. A selected 101–104 row shows selectView and dims its icon to 0.4;
        // any other selected row is tinted color_2.
        if (mSelectBean == bean) {
            if (mSelectBean.getType() == 101 || mSelectBean.getType() == 102
                    || mSelectBean.getType() == 103 || mSelectBean.getType() == 104) {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.iconView.setAlpha(0.4f);
            } else {
                holder.iconView.setTextColor(ResourceUtils.getColor(R.color.color_2));
                holder.nameView.setTextColor(ResourceUtils.getColor(R.color.color_2));
            }
        }
    }

    /**
     * 说明：精灵的百分比改变
     */
    @Override
    public void onChangeAlphaUp() {
        super.onChangeAlphaUp();
        // Re-binds the selected row so its alpha dot follows the new percentage; a negative
        // position gets no refresh.
        int itemPosition = getItemPosition(mSelectBean);
        if (itemPosition >= 0) {
            notifyItemChanged(itemPosition);
        }
    }

    @Override
    public void onChangeAlphaUp(FacePartPackageBean bean) {
        super.onChangeAlphaUp(bean);
        // Same refresh, but for the given bean rather than the selection.
        int itemPosition = getItemPosition(bean);
        if (itemPosition >= 0) {
            notifyItemChanged(itemPosition);
        }
    }

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum ratioEnum) {
        super.changeRatioUI(ratioEnum);
        // Only separator rows depend on the ratio; the loop re-binds the first type-999 row it
        // finds and stops.
        List<FacePartPackageBean> beans = getDataSource();
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                FacePartPackageBean bean = beans.get(i);
                if (999 == bean.getType()) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    protected boolean scrollSkipItem(FacePartPackageBean bean) {
        // Only separator rows are reported as skippable; a null bean is not.
        if (bean == null) {
            return false;
        } else if (999 == bean.getType()) {
            return true;
        }
        return false;
    }

    /*********************************以下是click逻辑*******************************/
    @Override
    protected void onItemClick(boolean isClick, FacePartPackageBean bean, View view) {
        // Separator rows ignore clicks entirely, including the final type-2 refresh.
        if (bean != null && bean.getType() == 999) {
            return;
        }

        if (bean != null) {
            // Captured before mSelectBean changes, so the old row can be re-bound as unselected.
            int index = getItemPosition(mSelectBean);//原先的Tab信息
            if (bean.getType() == 2) {
                // Opening needs a selected sub-item on the package; without one, the click does
                // nothing except the final refresh.
                if (!bean.isOpen) {//打开精灵
                    FacePartSubItemBean selectSubItemBean = bean.getSelectSubItemBean();
                    if (selectSubItemBean != null) {
                        List<FacePartPackageBean> faceList = bean.getFaceList();
                        if (faceList == null) {
                            // Child rows are built once and cached on the bean, so later opens
                            // reinsert the same objects and reference comparisons with mSelectBean
                            // keep working.
                            createFaceList(bean);
                            faceList = bean.getFaceList();
                        }
                        boolean findPosition = false;//选中项是否发生变化
                        FacePartPackageBean selectBean = null;
                        // Picks the child row whose type equals the selected sub-item's int type
                        // and makes it the selection; findPosition records whether the selection
                        // actually moved. For example, sub-item int type 102 selects the child row
                        // of type 102.
                        for (FacePartPackageBean packageBean : faceList) {
                            if (packageBean.getType() == selectSubItemBean.getIntType()) {
                                if (mSelectBean != packageBean) {
                                    mSelectBean = packageBean;
                                    findPosition = true;
                                }
                                selectBean = packageBean;
                                break;
                            }
                        }
                        // When no child matches, only the package row is refreshed and the folder
                        // stays closed.
                        if (selectBean == null) {//没有对应的子项，只刷新精灵
                            notifyItemChanged(getItemPosition(FacePartModelProxy.getInstance().getSlimFacePackageBean(getDataSourceType())));
                            return;
                        }
                        if (index >= 0) {//更新已选中和未选中的状态
                            notifyItemChanged(index);//取消掉原先选中的Item背景显示
                        }

                        //------操作打开或者关闭精灵-------------------------------
                        if (bean.isOpen) {
                            closeFacePackage(bean);
                        } else {
                            // Inserts the children after the package. The click is reported to
                            // statistics with type 2 only when isClick is true.
                            openFacePackage(bean);
                            if (isClick) {
                                onItemClickStatics(2);
                            }
                        }
                        //----更新精灵的左右滑动的位置----------------------------------
                        if (findPosition) {
                            // The position is looked up after insertion, so it points at the child
                            // inside the opened folder.
                            autoScrollToPosition(getItemPosition(mSelectBean), 500L, true);
                        }
                        //-----点击后事件回调-----------------------------------
                        FacePartPackageBean dataSource = FacePartModelProxy.getInstance().getSlimFacePackageBean(getDataSourceType());
                        FacePartSubItemBean dataSourceSelectBean = dataSource == null ? null : dataSource.getSelectSubItemBean();
                        // Reports the package bean when considerClickCallback is false and the
                        // package's selected sub-item is missing or matches the selected child's
                        // type; otherwise reports the selected child. With TYPE_SELFIE,
                        // considerClickCallback is false, so only the type match decides.
                        if (!considerClickCallback() && (dataSourceSelectBean == null || dataSourceSelectBean.getIntType() == mSelectBean.getType())) {
                            if (mListener != null) {
                                mListener.onItemSelected(isClick, bean, view);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onItemSelected(isClick, mSelectBean, view);
                            }
                        }
                    }
                } else {//关闭精灵
                    // The selection is cleared before the children are removed, so no child stays
                    // selected; the package itself is reported.
                    mSelectBean = null;
                    closeFacePackage(bean);
                    if (mListener != null) {
                        mListener.onItemSelected(isClick, bean, view);
                    }
                }
            } else {//处理非精灵的情况
                // Selecting a 101–104 row stores the package's matching sub-node as its selected
                // sub-item, keeping the package row's state in step with the chosen row.
                if (bean.getType() == 101 || bean.getType() == 102
                        || bean.getType() == 103 || bean.getType() == 104) {
                    FacePartPackageBean slimFaceBean = FacePartModelProxy.getInstance().getSlimFacePackageBean(getDataSourceType());
                    if (slimFaceBean.subNodes != null) {
                        for (FoldListView.SubNode subNode : slimFaceBean.subNodes) {
                            if (!(subNode instanceof FacePartSubItemBean)) {
                                continue;
                            }
                            if (bean.getType() == ((FacePartSubItemBean) subNode).getIntType()) {
                                slimFaceBean.setSelectSubItemBean((FacePartSubItemBean) subNode);
                                break;
                            }
                        }
                    }
                } else {
                    // Any other row collapses the folder, so its children are gone before
                    // positions are read below.
                    FacePartPackageBean slimFaceBean = FacePartModelProxy.getInstance().getSlimFacePackageBean(getDataSourceType());
                    closeFacePackage(slimFaceBean);
                }

                // Computed before mSelectBean is overwritten. selectPosition is read after any
                // collapse, so it matches the current list.
                boolean findPosition = mSelectBean != bean;//选中项是否发生变化
                int selectPosition = getItemPosition(bean);//当前的Tab的Position
                mSelectBean = bean;
                if (index >= 0) {//更新已选中和未选中的状态
                    notifyItemChanged(index);//取消掉原先选中的Item背景显示
                }
                if (selectPosition >= 0) {
                    notifyItemChanged(selectPosition);//更新当前show在UI的item
                }
                // Statistics use the sub-item's int type and are sent on every call here, not only
                // on user clicks; rows without a sub-item send nothing.
                if (mSelectBean.getSelectSubItemBean() != null) {
                    onItemClickStatics(mSelectBean.getSelectSubItemBean().getIntType());
                }
                //----更新精灵的左右滑动的位置----------------------------------
                if (findPosition) {
                    // Scrolls only when the selection changed.
                    autoScrollToPosition(selectPosition, 0L, true);
                }
                //-----点击后返回事件回调-------------------------------------------
                if (mListener != null) {
                    mListener.onItemSelected(isClick, bean, view);
                }
            }
        }

        // Every path that reaches here, including a null bean, re-binds the type-2 row.
        FacePartPackageBean slimFaceBean = FacePartModelProxy.getInstance().getSlimFacePackageBean(getDataSourceType());
        //刷新精灵的百分比
        notifyItemChanged(getItemPosition(slimFaceBean));
    }

    /**
     * 打开精灵
     */
    private void openFacePackage(FacePartPackageBean bean) {
        // Does nothing unless the bean is a closed type-2 row.
        if (bean == null || bean.getType() != 2) {
            return;
        }
        if (bean.isOpen) {
            return;
        }
        bean.isOpen = true;
        // The position is read before insertion, and the children go in at position+1. For
        // example, a package at 3 with four sub-items gets five rows (four plus the separator)
        // inserted at 4 to 8, and row 3 re-binds to show the back icon.
        int position = getItemPosition(bean);
        List<FacePartPackageBean> dataSource = getDataSource();
        List<FacePartPackageBean> faceList = bean.getFaceList();
        if (faceList == null) {
            createFaceList(bean);
            faceList = bean.getFaceList();
        }
        if (dataSource != null) {
            dataSource.addAll(position + 1, faceList);
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, faceList.size());
        }
    }

    /**
     * 关闭精灵
     */
    private void closeFacePackage(FacePartPackageBean bean) {
        if (bean == null || bean.getType() != 2) {
            return;
        }
        if (!bean.isOpen) {
            return;
        }
        bean.isOpen = false;
        // removeAll drops the cached child objects by equality wherever they sit. The removed
        // range assumes they sat directly after the package, as openFacePackage inserted them.
        int position = getItemPosition(bean);
        List<FacePartPackageBean> dataSource = getDataSource();
        List<FacePartPackageBean> faceList = bean.getFaceList();
        if (dataSource != null && faceList != null) {
            dataSource.removeAll(faceList);
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, faceList.size());
        }
    }

    /**
     * 创建精灵的集合
     */
    private void createFaceList(FacePartPackageBean bean) {
        if (bean == null) {
            return;
        }
        // Each FacePartSubItemBean sub-node becomes a row whose type is the sub-item's int type
        // and whose only sub-node and selected sub-item is that item; other sub-node kinds are
        // skipped. A type-999 separator is added last, but only when subNodes is non-null;
        // otherwise an empty list is stored. For example, [A(101), other, B(102)] yields rows 101,
        // 102, 999.
        List<FacePartPackageBean> faceList = new ArrayList<>();
        if (bean.subNodes != null) {
            for (FoldListView.SubNode subNode : bean.subNodes) {
                if (!(subNode instanceof FacePartSubItemBean)) {
                    continue;
                }
                FacePartSubItemBean subItemBean = (FacePartSubItemBean) subNode;
                FacePartPackageBean packageBean = new FacePartPackageBean();
                packageBean.setType(subItemBean.getIntType());
                ArrayList<FoldListView.SubNode> list = new ArrayList<>();
                list.add(subItemBean);
                packageBean.setSelectSubItemBean(subItemBean);
                packageBean.subNodes = list;
                faceList.add(packageBean);
            }
            //分隔符
            FacePartPackageBean packageBean = new FacePartPackageBean();
            packageBean.setType(999);
            faceList.add(packageBean);
        }
        bean.setFaceList(faceList);
    }


    /**
     * Protected hook so a subclass can report clicks differently. It is called with 2 when the
     * folder opens and with the sub-item type for other rows.
     */
    protected void onItemClickStatics(int intType) {
        BeautyStatistics.reportMeiyanEffectClick(intType);
    }

    /**
     * 数据更新结束后通知数据
     */
    @Override
    public void onDataModelLoadComplete() {
        // Unregisters first, then loads the data that is now available, matching the constructor's
        // path when data is already loaded.
        FacePartModelProxy.getInstance().setDataModelListener(null, getDataSourceType());
        initData(FacePartModelProxy.getInstance().getDataSource(getDataSourceType()));
    }

    private boolean considerClickCallback() {
        // True only for the album data type when the model reports the selected bean as not
        // enabled; onItemClick then reports the selected child rather than the package.
        return getDataSourceType() == FacePartModelProxy.TypeEnum.TYPE_ALBUM && !FacePartModelProxy.getInstance().isBeanEnable(mSelectBean, getDataSourceType());
    }

    public void setSelectBean(FacePartPackageBean selectBean) {
        // Changes the selection without any refresh, so the caller must notify the affected rows.
        mSelectBean = selectBean;
    }

    public FacePartPackageBean getSelectBean() {
        return mSelectBean;
    }

    /**
     * Binds the shared PackageViewHolder fields plus selectView, the overlay shown on a selected
     * 101–104 row; all ids come from selfie_type_package_item.
     */
    public class FacePartViewHolder extends PackageViewHolder {
        private IconFontView selectView;

        public FacePartViewHolder(View itemView) {
            super(itemView);
            iconView = (IconFontView) itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_package_name);
            selectedIndicator = itemView.findViewById(R.id.v_selfie_round);
            badgeView = itemView.findViewById(R.id.v_selfie_separator);
            selectView = (IconFontView) itemView.findViewById(R.id.v_selfie_select_ui);
        }
    }
}
