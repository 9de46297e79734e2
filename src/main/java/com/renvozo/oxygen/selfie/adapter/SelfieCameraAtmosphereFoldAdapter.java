/*
 * Two-level atmosphere list: head nodes are atmosphere packages that open to show their suit items
 * as sub-nodes. Data comes from the atmosphere model with every folder closed on each load; if the
 * model has none yet, the adapter stays registered and loads on the callback. Selecting a sub-node
 * stores it on its head, marks the ATMOSPHERE group changed in the suit model and refreshes the
 * affected rows before telling the FoldListener. Reset clears alpha and selection in the
 * atmosphere model.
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
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.data.entity.FolderResetBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 氛围Fold级列表
 */

public class SelfieCameraAtmosphereFoldAdapter
        extends FoldPackageAdapter<FoldPackageAdapter.HeadNodeViewHolder, AtmospherePackageBean, FoldPackageAdapter.SubNodeViewHolder, AtmosphereSuitItemBean>
        implements AbsFolderModel.IOnDataModelListener {


    /**
     * Single optional listener; every callback checks it for null, so leaving it unset is allowed.
     */
    private FoldListener mListener;

    public SelfieCameraAtmosphereFoldAdapter(Context context) {
        super(context);
        // Registered before initData, which clears it when data is already there, so it stays only
        // while data is missing.
        AtmosphereModelProxy.getInstance().setOnDataModelListener(this, getAtmosphereSourceType());
        initData();
    }

    private void initData() {
        ArrayList<AtmospherePackageBean> data = AtmosphereModelProxy.getInstance().getDataSource(getAtmosphereSourceType());
        if (data != null) {
            AtmosphereModelProxy.getInstance().setOnDataModelListener(null, getAtmosphereSourceType());
            Iterator<AtmospherePackageBean> iterator = data.iterator();

            // Every folder starts closed on load, whatever open state the model kept.
            while (iterator.hasNext()) {
                iterator.next().isOpen = false;
            }

            setNodeList(data, new FolderResetBean(), null);
        }
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitSourceType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    protected boolean isShowResetEnable() {
        // True once the ATMOSPHERE group is recorded as changed, which onSubItemClick sets on the
        // first new selection.
        boolean isShowReset = OxygenSuitModelProxy.getInstance().isAnythingChange("ATMOSPHERE", getSuitSourceType());     //判断氛围组是否有变动
        return isShowReset;
    }

    @Override
    protected void onBindHeadNodeViewHolder(HeadNodeViewHolder holder, AtmospherePackageBean headNodeBean) {
        if (headNodeBean == null) {
            return;
        }
        boolean isShowReset;
        boolean isOriginalSelected;
        // The dot shows when a non-original sub-item is selected; an open head shows a back icon
        // at 30dp and never the dot, a closed one its thumbnail at 40dp.
        isOriginalSelected = headNodeBean.getSelectSubItemBean() != null && headNodeBean.getSelectSubItemBean().isOriginal();

        isShowReset = headNodeBean.getSelectSubItemBean() != null && !isOriginalSelected;

        if (headNodeBean.isOpen) {
            holder.thumbIcon.setText(ResourceUtils.getString(R.string.icon_actionbar_back));
            holder.thumbIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dpToPx(30.0F));
            isShowReset = false;
        } else {
            holder.thumbIcon.setText(headNodeBean.getItemAssetsThumb());
            holder.thumbIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dpToPx(40.0F));
        }
        holder.selectView.setVisibility(isShowReset ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onBindSubNodeViewHolder(SubNodeViewHolder holder, AtmospherePackageBean headNode, AtmosphereSuitItemBean subNode) {
        if (headNode == null || subNode == null) {
            return;
        }
        AtmosphereSuitItemBean selectedSubNodeBean = headNode.getSelectSubItemBean();
        // Matched by type and id rather than identity, so a sub-node equal in content to the
        // selection shows as selected.
        boolean isSubNodeSelect = selectedSubNodeBean != null && TextUtils.equals(selectedSubNodeBean.getType(), subNode.getType()) && TextUtils.equals(selectedSubNodeBean.getId(), subNode.getId());
        holder.selectIcon.setVisibility(isSubNodeSelect ? View.VISIBLE : View.GONE);

        // The original item gets its own icon in white; other items get the panel select icon.
        if (subNode.isOriginal()) {
            holder.selectIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
            holder.selectIcon.setText(R.string.icon_selfie_beauty_original);
            holder.originalThumbIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
        } else {
            holder.selectIcon.setText(R.string.icon_selfie_suit_panel_select);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.selfie_camera_makeup_package_item, parent, false);
        return new HeadNodeViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.selfie_camera_makeup_sub_item, parent, false);
        return new SubNodeViewHolder(itemView);
    }

    @Override
    public void onDataModelLoadComplete() {
        initData();
        notifyDataSetChanged();
    }

    @Override
    protected void onHeadNodeExpandChange(AtmospherePackageBean bean, int adapterPosition) {
        // The model records the expanded head before the listener hears of it.
        AtmosphereModelProxy.getInstance().setOpenFolderBean(bean, getAtmosphereSourceType());
        if (null != mListener) {
            mListener.onHeadExpandChanged(bean, adapterPosition);
        }
    }

    @Override
    protected void onHeaderNodeClick() {
        super.onHeaderNodeClick();
        if (null != mListener) {
            mListener.onHeaderClick();
        }
    }

    @Override
    protected void onSubItemClick(AtmospherePackageBean headNode, AtmosphereSuitItemBean subNode, boolean byUser, boolean isOriginal) {
        if (headNode == null || subNode == null) {
            return;
        }

        AtmosphereSuitItemBean selectedSubNodeBean = headNode.getSelectSubItemBean();
        // Identity check, unlike the type-and-id match in binding; clicking the current selection
        // does nothing.
        boolean isSubNodeSelect = selectedSubNodeBean == subNode;
        if (isSubNodeSelect) {
            return;
        }

        // Only the first new selection records the change and re-binds position 0; later clicks
        // find the flag already set.
        if (!isShowResetEnable()) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getSuitSourceType());
            notifyItemChanged(0);
        }
        // Positions are taken while the old selection is still stored; RecyclerView binds later,
        // after the new selection below is set, so the old row and head row both show the new
        // state.
        notifyItemChanged(getSubNodeAdapterPosition((AtmosphereSuitItemBean)(headNode.getSelectSubItemBean())));
        notifyItemChanged(getHeadNodeAdapterPosition(headNode));

        headNode.setSelectSubItemBean(subNode);

        // The listener is told only after the selection and row refreshes are in place.
        if (null != mListener) {
            mListener.onSubItemSelected(subNode, byUser, isOriginal);
        }
    }

    @Override
    public void reset() {
        super.reset();
        AtmosphereModelProxy.getInstance().resetAlpha(getAtmosphereSourceType());
        // resetSelect reports whether anything changed, and the full refresh happens only then.
        if (AtmosphereModelProxy.getInstance().resetSelect(getAtmosphereSourceType())) {
            notifyDataSetChanged();
        }
    }

    public void setOnMakeupFoldListener(FoldListener listener) {
        // Replaces any earlier listener; null detaches it.
        mListener = listener;
    }

    /**
     * Callbacks for header clicks, sub-item selection with whether the user made it and whether it
     * is the original item, and head expand changes.
     */
    public interface FoldListener {
        void onHeaderClick();

        void onSubItemSelected(AtmosphereSuitItemBean subNode, boolean byUser, boolean isOriginal);

        void onHeadExpandChanged(AtmospherePackageBean headNode, int adapterPosition);
    }
}
