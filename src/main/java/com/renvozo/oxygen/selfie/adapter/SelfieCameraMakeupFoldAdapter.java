/*
 * Binds makeup packages from MakeupModel into a foldable RecyclerView of head nodes (packages) and
 * sub nodes (suit items). Each package holds its own selected item, and reset availability is
 * tracked in OxygenSuitModelProxy under the "MAKEUP" key. As with the face-part adapter, the
 * constructor registers for load events. initData removes that registration once data exists,
 * closes every package and installs the nodes. Sub-item clicks update the package's selection,
 * redraw the affected rows, and are passed to the optional MakeupFoldListener.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.framework.selfie.data.MakeupPackageBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.data.entity.FolderResetBean;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.ArrayList;

public class SelfieCameraMakeupFoldAdapter extends FoldPackageAdapter<FoldPackageAdapter.HeadNodeViewHolder, MakeupPackageBean, FoldPackageAdapter.SubNodeViewHolder, MakeupSuitItemBean> implements AbsFolderModel.IOnDataModelListener {

    private MakeupFoldListener mListener;

    public SelfieCameraMakeupFoldAdapter(Context context) {
        super(context);

        //注册数据更新事件监听
        MakeupModel.getInstance().setOnDataModelListener(this);
        // If MakeupModel already has data, the listener set on the line above is cleared inside
        // this call. Otherwise it remains until onDataModelLoadComplete runs.
        initData();
    }

    private void initData() {
        ArrayList<MakeupPackageBean> dataSource = MakeupModel.getInstance().getDataSource();

        if (dataSource != null) {
            //移除无用的事件监听
            MakeupModel.getInstance().setOnDataModelListener(null);
            //关闭所有视图
            for (MakeupPackageBean packageBean : dataSource) {
                // Every package starts closed on each rebuild, including the rebuild triggered by
                // a load event.
                packageBean.isOpen = false;
            }

            setNodeList(dataSource, new FolderResetBean(), null);
        }
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitSourceType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    protected boolean isShowResetEnable() {
        // Reset is offered only while the suit proxy reports a change under the "MAKEUP" key for
        // the selfie source.
        return OxygenSuitModelProxy.getInstance().isAnythingChange("MAKEUP", getSuitSourceType());
    }

    /**
     * 绑定视图与数据
     */
    @Override
    protected void onBindHeadNodeViewHolder(HeadNodeViewHolder holder, MakeupPackageBean bean) {
        if (bean == null) {
            return;
        }

        // A package counts as selected when it has a selection and that selection is not the
        // original item. An open head never shows the marker.
        boolean selected = bean.getSelectSubItemBean() != null && !bean.getSelectSubItemBean().isOriginal();
        if (bean.isOpen) {
            //向左箭头
            holder.thumbIcon.setText(ResourceUtils.getString(R.string.icon_actionbar_back));
            holder.thumbIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dip2fpx(30));

            selected = false;
        } else {
            holder.thumbIcon.setText(bean.getItemAssetsThumb());
            holder.thumbIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dip2fpx(40));
        }

        holder.selectView.setVisibility(selected ? View.VISIBLE : View.GONE);

    }

    /**
     * 绑定视图与数据
     */
    @Override
    protected void onBindSubNodeViewHolder(SubNodeViewHolder holder, MakeupPackageBean parent, MakeupSuitItemBean bean) {
        if (parent == null || bean == null) {
            return;
        }

        MakeupSuitItemBean selectBean = parent.getSelectSubItemBean();
        boolean selected = false;
        // Items match by type and id rather than by reference, so an equal copy still shows as
        // selected. TextUtils.equals treats two null ids as equal.
        if (selectBean != null
                && TextUtils.equals(selectBean.getType(), bean.getType())
                && TextUtils.equals(selectBean.getId(), bean.getId())) {
            selected = true;
        }
        holder.selectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);

        // The original item shows its own glyph in white in place of the select check, and its
        // thumbnail text is white too.
        if (bean.isOriginal()) {
            holder.selectIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
            holder.selectIcon.setText(R.string.icon_selfie_beauty_original);
            holder.originalThumbIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
        } else {
            holder.selectIcon.setText(R.string.icon_selfie_suit_panel_select);
        }
    }

    /**
     * 创建视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.selfie_camera_makeup_package_item, parent, false);
        return new FoldPackageAdapter.HeadNodeViewHolder(view);
    }

    /**
     * 创建视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.selfie_camera_makeup_sub_item, parent, false);
        return new FoldPackageAdapter.SubNodeViewHolder(view);
    }

    @Override
    public void onDataModelLoadComplete() {
        initData();

        notifyDataSetChanged();
    }

    @Override
    protected void onHeadNodeExpandChange(MakeupPackageBean bean, int position) {
        MakeupModel.getInstance().setOpenFolderBean(bean);
        if (mListener != null) {
            mListener.onHeadNodeExpandChange3(bean,position);
        }
    }

    @Override
    protected void onHeaderNodeClick() {
        super.onHeaderNodeClick();
        if (mListener != null) {
            mListener.onHeaderClick();
        }
    }

    @Override
    protected void onSubItemClick(MakeupPackageBean parent, MakeupSuitItemBean bean, boolean isDownloaded, boolean fromUser) {
        if (parent == null || bean == null) {
            return;
        }
        // Clicking the item that is already selected (the same reference) changes nothing and
        // notifies no one.
        if (parent.getSelectSubItemBean() == bean) {
            return;
        }

        // The first real change flags "MAKEUP" as changed and redraws adapter position 0.
        if (!isShowResetEnable()) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", true, getSuitSourceType());
            notifyItemChanged(0);
        }

        // These notifications use the old selection, so they must run before setSelectSubItemBean
        // replaces it.
        notifyItemChanged(getSubNodeAdapterPosition((MakeupSuitItemBean) parent.getSelectSubItemBean()));
        notifyItemChanged(getHeadNodeAdapterPosition(parent));

        parent.setSelectSubItemBean(bean);

        if (mListener != null) {
            mListener.onSubItemSelected(bean , fromUser , isDownloaded);
        }
    }

    @Override
    public void reset() {
        // Does not call super.reset. Alpha is always reset, but the whole list redraws only when
        // resetSelect returns true.
        MakeupModel.getInstance().resetAlpha();

        if (MakeupModel.getInstance().resetSelect()) {
            notifyDataSetChanged();
        }
    }

    public void setOnMakeupFoldListener(MakeupFoldListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the host. Every call site skips the callback when no listener has been set.
     */
    public interface MakeupFoldListener {
        /**
         * 头节点的点击事件
         */
        void onHeaderClick();

        /**
         * 选中子选项的回调
         *
         */
        void onSubItemSelected( MakeupSuitItemBean bean , boolean fromUser , boolean isDownloaded );

        /**
         * 展开的折叠的节点的回调
         */
        void onHeadNodeExpandChange3(MakeupPackageBean bean , int position);
    }

}
