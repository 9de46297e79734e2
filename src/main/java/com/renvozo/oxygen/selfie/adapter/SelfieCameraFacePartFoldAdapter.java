/*
 * Binds face-part packages from FacePartModelProxy into a foldable RecyclerView of head nodes
 * (packages) and sub nodes (items), and writes selection changes back to the proxy. The
 * constructor registers for load events and calls initData. Once the proxy has data, initData
 * drops that registration, closes the first type-2 package, installs the nodes and restores the
 * proxy's selection. Clicks pass from the base adapter hooks to the proxy, then to the optional
 * FacePartFoldListener. Sub items of int type 101, 102 or 103 get their own spacing and styling,
 * and stay inside their open package when clicked.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.data.entity.FolderResetBean;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.util.FacePartSpManager;

import java.util.ArrayList;

public class SelfieCameraFacePartFoldAdapter extends FoldPackageAdapter<FoldPackageAdapter.HeadNodeViewHolder, FacePartPackageBean, FoldPackageAdapter.SubNodeViewHolder, FacePartSubItemBean> implements AbsFolderModel.IOnDataModelListener {

    /**
     * Optional callback target. Every use is null-checked, so the adapter works without one.
     */
    private FacePartFoldListener mListener;

    public SelfieCameraFacePartFoldAdapter(Context context) {
        super(context);

        //注册数据更新事件监听
        FacePartModelProxy.getInstance().setDataModelListener(this, getFacePartSourceType());
        initData();
    }

    /**
     * Runs at construction and again on each load-complete event. While the proxy returns null it
     * leaves the list untouched and keeps the listener registered.
     */
    private void initData() {
        ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance().getDataSource(getFacePartSourceType());
        if (dataSource != null) {
            //移除无用的事件监听
            FacePartModelProxy.getInstance().setDataModelListener(null, getFacePartSourceType());

            //关闭第一个类型为2的折叠包
            for (FacePartPackageBean packageBean : dataSource) {
                // Only the first package of type 2 is forced closed. Later type-2 packages and all
                // other packages keep their isOpen value.
                if (packageBean.getType() == 2) {
                    packageBean.isOpen = false;
                    break;
                }
            }

            setNodeList(dataSource, new FolderResetBean(), null);

            //更新当前选中项
            replaceSelectSubNode(FacePartModelProxy.getInstance().getSelectedSubItem(getFacePartSourceType()));
        }
    }

    @Override
    protected RecyclerView.ItemDecoration configItemDecoration() {
        // Insets are applied in order, and later rules overwrite earlier ones. The order is: node
        // kind, then the 101–103 sub items, then the first position, then the last. For example, a
        // list with one item gets a left inset of 25dp from the first-position rule and a right
        // inset of 25dp from the last-position rule.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);

                FoldListView.Node node = null;
                // A failed lookup is only logged. The node stays null and takes the default 10dp
                // insets below.
                try {
                    node = getNodeDataProxy().getNode(childAdapterPosition);
                } catch (Exception e) {
                    Debug.e(e);
                }
                if (node == null) {
                    outRect.left = DeviceUtil.dip2px(10);
                    outRect.right = DeviceUtil.dip2px(10);
                    return;
                }

                if ((node instanceof FoldListView.HeadNode)) {
                    FoldListView.HeadNode headNode = (FoldListView.HeadNode) node;
                    // An open head gets only 7.5dp on its right, so it sits closer to the sub
                    // items that follow it.
                    if (headNode.isOpen) {
                        outRect.left = DeviceUtil.dip2px(10f);
                        outRect.right = DeviceUtil.dip2px(7.5f);
                    } else {
                        outRect.left = DeviceUtil.dip2px(10f);
                        outRect.right = DeviceUtil.dip2px(10f);
                    }
                } else if ((node instanceof FoldListView.SubNode)) {
                    {
                        outRect.left = DeviceUtil.dip2px(10f);
                        outRect.right = DeviceUtil.dip2px(10f);
                    }
                }

                // Sub items of int type 101, 102 or 103 get 7.5dp on both sides, which replaces
                // the 10dp set by the branch above.
                if (node instanceof FacePartSubItemBean) {
                    FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean) node;
                    if (101 == facePartSubItemBean.getIntType()
                            || 102 == facePartSubItemBean.getIntType()
                            || 103 == facePartSubItemBean.getIntType()) {
                        outRect.left = DeviceUtil.dip2px(7.5f);
                        outRect.right = DeviceUtil.dip2px(7.5f);
                    }
                }

                // Position 0 gets a 25dp left edge and a 10dp right inset, overwriting the
                // kind-based values.
                if (childAdapterPosition == 0) {
                    outRect.left = DeviceUtil.dip2px(25f);
                    outRect.right = DeviceUtil.dip2px(10);
                }
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    // The last adapter position gets a 25dp right edge. This runs after the
                    // position-0 rule, so it also wins when the list has only one item.
                    if (childAdapterPosition == adapter.getItemCount() - 1) {
                        outRect.right = DeviceUtil.dip2px(25f);
                    }
                }
            }
        };
    }

    /**
     * Every proxy call in this adapter passes this value, so selections, data and reset state are
     * all scoped to the selfie source.
     */
    protected FacePartModelProxy.TypeEnum getFacePartSourceType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    protected boolean isShowResetEnable() {
        return FacePartModelProxy.getInstance().isAnythingChange(getFacePartSourceType());
    }

    /**
     * 绑定视图与数据
     */
    @Override
    protected void onBindHeadNodeViewHolder(HeadNodeViewHolder holder, FacePartPackageBean bean) {
        if (bean == null) {
            return;
        }

        holder.thumbIcon.setText(bean.getItemAssetsThumb());

        // An open head shows a back-arrow glyph at 30dp in place of its thumbnail glyph at 40dp.
        if (bean.isOpen) {
            //向左箭头
            holder.thumbIcon.setText(ResourceUtils.getString(R.string.icon_actionbar_back));
            holder.thumbIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dip2fpx(30));
        } else {
            holder.thumbIcon.setText(bean.getItemAssetsThumb());
            holder.thumbIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dip2fpx(40));
        }

        holder.selectView.setVisibility(View.GONE);
        // The marker appears only on a closed type-2 package whose selected sub item exists and
        // has a non-zero alpha.
        if (2 == bean.getType() && !bean.isOpen) {
            FacePartSubItemBean selectSubItemBean = bean.getSelectSubItemBean();
            if (selectSubItemBean != null && selectSubItemBean.getAlpha() != 0) {
                holder.selectView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 绑定视图与数据
     */
    @Override
    protected void onBindSubNodeViewHolder(SubNodeViewHolder holder, FacePartPackageBean parent, FacePartSubItemBean bean) {
        if (bean == null) {
            return;
        }
        holder.thumbIconView.setText(bean.getItemAssetsThumb());

        // Selection is checked by reference against the adapter's selected node, not by id.
        boolean selected = bean == getSelectedSubNode();
        if (selected) {
            holder.selectIcon.setText(ResourceUtils.getString(R.string.icon_selfie_suit_panel_select));
            holder.selectIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));

            holder.selectIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
            holder.selectIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
        } else {
            holder.selectIcon.setText(ResourceUtils.getString(R.string.icon_selfie_package_select));
            holder.selectIcon.setTextColor(ResourceUtils.getColor(R.color.color_1));
            holder.selectIcon.setBackgroundColor(Color.TRANSPARENT);
            holder.selectIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45f);
        }
        // The icon stays visible on an unselected item whose alpha is non-zero. It is hidden only
        // when the item is neither selected nor has any alpha.
        holder.selectIcon.setVisibility(selected ? View.VISIBLE : (bean.getAlpha() != 0) ? View.VISIBLE : View.GONE);

        if (bean.getIntType() == 101
                || bean.getIntType() == 102
                || bean.getIntType() == 103) {

            //关联做特殊处理
            FacePartPackageBean facePartPackageBean = FacePartModelProxy.getInstance().getSlimFacePackageBean(getFacePartSourceType());
            // Among the 101–103 items, only the one recorded as the slim-face package's selection
            // keeps its select icon. The others hide it even when they are the adapter's selected
            // node or have alpha.
            if (facePartPackageBean != null && bean != facePartPackageBean.getSelectSubItemBean()) {
                holder.selectIcon.setVisibility(View.GONE);
            }

            holder.thumbIconView.setTextColor(ResourceUtils.getColor(R.color.white_1));
            if (getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                holder.thumbIconView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_sub_full_bg));
            } else {
                holder.thumbIconView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
            }
            // The early return keeps these items from being restyled with the black text and
            // standard backgrounds below.
            return;
        }
        holder.thumbIconView.setTextColor(ResourceUtils.getColor(R.color.black_1));
        if (getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            holder.thumbIconView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_full_bg));
        } else {
            holder.thumbIconView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_bg));
        }
    }

    /**
     * 创建视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.selfie_camera_face_part_package_item, parent, false);
        return new FoldPackageAdapter.HeadNodeViewHolder(view);
    }

    /**
     * 创建视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.selfie_camera_face_part_sub_item, parent, false);
        return new FoldPackageAdapter.SubNodeViewHolder(view);
    }

    @Override
    public void onDataModelLoadComplete() {
        initData();

        notifyDataSetChanged();
    }

    @Override
    protected void onHeadNodeExpandChange(FacePartPackageBean bean, int position) {
        if (mListener != null) {
            mListener.onHeadNodeExpandChange2(bean, position);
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
    protected void onOpenHeadNode(FacePartPackageBean bean) {
        super.onOpenHeadNode(bean);

        if (bean == null) {
            return;
        }

        // Opening a type-2 package makes its remembered sub item the current selection at once, as
        // though it had been clicked.
        if (bean.getType() == 2) {
            FacePartSubItemBean selectSubItemBean = bean.getSelectSubItemBean();
            // The old selection is read before replaceSelectSubNode. Without this, its row would
            // not be redrawn and would keep the selected styling.
            FoldListView.SubNode selectedSubNode = getSelectedSubNode();
            replaceSelectSubNode(selectSubItemBean);
            notifyItemChanged(getSubNodeAdapterPosition(selectedSubNode));
            notifyItemChanged(getSubNodeAdapterPosition(selectSubItemBean));

            FacePartModelProxy.getInstance().setSelectedSubItem(selectSubItemBean, getFacePartSourceType());
            if (mListener != null) {
                // fromUser and isHeaderClick are both true, which tells the listener this
                // selection came from opening a header.
                mListener.onSubItemSelected(true, selectSubItemBean, true);
            }
        }
    }

    @Override
    protected void onSubItemClick(FacePartPackageBean parent, FacePartSubItemBean bean, boolean isDownloaded, boolean fromUser) {
        // The proxy's selection is updated for every click, before any package handling.
        FacePartModelProxy.getInstance().setSelectedSubItem(bean, getFacePartSourceType());

        if (parent != null && parent.getType() == 2) {

            // In a type-2 package, a 101–103 item is saved through FacePartSpManager and stored as
            // the package's selection, and the package stays open. Any other item closes the
            // package.
            if (bean.getIntType() == 101
                    || bean.getIntType() == 102
                    || bean.getIntType() == 103) {
                FacePartSpManager.setSlimFaceType(bean.getIntType());
                //关联做特殊处理
                parent.setSelectSubItemBean(bean);
            } else {
                closeHead(parent);
            }
        }

        if (mListener != null) {
            // isHeaderClick is false here, which separates this path from the selection made in
            // onOpenHeadNode.
            mListener.onSubItemSelected(fromUser, bean, false);
        }
    }

    @Override
    public void reset() {
        // super.reset runs first. The slim-face selection, alpha values and item availability are
        // then reset through the proxy.
        super.reset();

        //重置小脸选择状态
        FacePartSubItemBean slimFaceBean = FacePartModelProxy.getInstance().resetSlimFaceSelect(getFacePartSourceType());
        // The adapter's selection moves to the package's fresh choice only if it pointed at the
        // bean that resetSlimFaceSelect returned. Any other selection is left as it is.
        if (getSelectedSubNode() == slimFaceBean) {
            FacePartPackageBean slimFacePackageBean = FacePartModelProxy.getInstance().getSlimFacePackageBean(getFacePartSourceType());
            if (slimFacePackageBean != null) {
                replaceSelectSubNode(slimFacePackageBean.getSelectSubItemBean());
            }
        }

        //重置透明度
        FacePartModelProxy.getInstance().resetAlpha(getFacePartSourceType());
        //重置可用性
        FacePartModelProxy.getInstance().resetItemEnable(getFacePartSourceType());
    }

    public void setOnFacePartFoldAdapterListener(FacePartFoldListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the host. No method is called when no listener has been set.
     */
    public interface FacePartFoldListener {
        /**
         * 头节点的点击事件
         */
        void onHeaderClick();

        /**
         * 选中子选项的回调
         *
         * @param subBean  子选项选中的bean
         */
        void onSubItemSelected(boolean fromUser, FacePartSubItemBean subBean, boolean isHeaderClick);

        /**
         * 展开的折叠的节点的回调
         */
        void onHeadNodeExpandChange2(FacePartPackageBean bean, int position);
    }

}
