/*
 * Base adapter for a FoldListView whose head nodes are packages and whose sub nodes are items of
 * the currently open package. It adds a separator row type (100) for sub-node beans flagged as
 * folder separators, creating and binding those rows itself and passing every other type to the
 * parent adapter. Head, reset-header and sub rows are all colored from mAspectRatio: full screen
 * gets white text and "full" backgrounds, any other ratio gets black text and "1_1" backgrounds.
 * setFoldListView wires spacing plus head, sub-node and expand listeners, which toggle heads and
 * forward events with the open head to abstract hooks. Subclasses finish each row in the typed
 * onBind hooks, which run after the shared styling.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.library.uxkit.widget.foldview.FoldListView.HeadNode;
import com.renvozo.library.uxkit.widget.foldview.FoldListView.Node;
import com.renvozo.library.uxkit.widget.foldview.FoldListView.SubNode;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.circle.CircleBorderTransform;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;

/**
 * 需要注意：目前只支持一个HeadNode的展开
 * 泛型：
 * 1、PackageViewHolder HeadNode对应的View Holder
 * 2、PackageBean HeadNode的数据对应的JavaBean
 * 3、SubItemViewHolder SubNode对应的View Holder
 * 4、SubItemBean SubNode对应的数据的Javabean
 */

public abstract class FoldPackageAdapter<PackageViewHolder extends FoldPackageAdapter.HeadNodeViewHolder, PackageBean extends AbsPackageBean, SubItemViewHolder extends FoldPackageAdapter.SubNodeViewHolder, SubItemBean extends AbsSubNodeBean>
        extends FoldListView.FoldAdapter {
    /**
     * Starts from the ratio SelfieSettings reports as currently applied and is replaced only
     * through changeRatioUI.
     */
    private CameraDelegater.AspectRatioEnum mAspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
    /**
     * Created lazily once and shared by every sub-item thumbnail request, with zero stroke width
     * and color.
     */
    private CircleTransform mCircleTransform;
    /**
     * Null until setFoldListView is given a list; closeHead silently does nothing while it is
     * null.
     */
    private FoldListView mFoldListView;
    //特效分割栏的type.
    private static final int TYPE_OF_FOLDER_SEPARATOR = 100;

    public FoldPackageAdapter(Context context) {
        super(context);
        // Builds the shared transform up front so binding a row never has to create it.
        getCircleTransform();
    }

    private CircleTransform getCircleTransform() {
        if (mCircleTransform == null) {
            mCircleTransform = new CircleTransform(0, 0);
        }
        return mCircleTransform;
    }

    /**
     * 创建特效分割栏布局
     */
    private RecyclerView.ViewHolder onCreateFolderSeparatorViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // only used for layout params.
        return new FolderSeparatorHolder(inflater.inflate(R.layout.selfie_camera_folder_separator_item, parent, false));
    }

    /**
     * Every bind method reads mAspectRatio for colors and backgrounds, so all rows are rebound to
     * pick up the new ratio.
     */
    public void changeRatioUI(CameraDelegater.AspectRatioEnum ratio) {
        mAspectRatio = ratio;
        notifyDataSetChanged();
    }

    protected void closeHead(HeadNode headNode) {
        if (mFoldListView == null) {
            return;
        }

        mFoldListView.collapseHead(headNode);
    }

    /**
     * Horizontal spacing per row: 10dp each side by default, an open head gets 7.5dp on the right
     * so it sits nearer its items, sub nodes get 7.5dp both sides, then the first row is forced to
     * 25dp left and 10dp right and the last row to 25dp right. Example with 5 rows where row 4 is
     * an open head: left 10, right 7.5, then the last-row rule makes right 25.
     */
    protected RecyclerView.ItemDecoration configItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                Node node = null;
                // Any exception from the lookup is logged and the row falls back to the default
                // 10dp spacing below.
                try {
                    node = getNodeDataProxy().getNode(pos);
                } catch (Exception e) {
                    Debug.printStackTrace(e);
                }
                if (node == null) {
                    outRect.left = DeviceUtil.dipToPx(10);
                    outRect.right = DeviceUtil.dipToPx(10);
                    return;
                }
                if (node instanceof HeadNode) {
                    HeadNode headNode = (HeadNode) node;
                    if (!headNode.isOpen) {
                        outRect.left = DeviceUtil.dipToPx(10);
                        outRect.right = DeviceUtil.dipToPx(10);
                    } else {
                        outRect.left = DeviceUtil.dipToPx(10);
                        outRect.right = DeviceUtil.dipToPx(7.5f);
                    }
                } else if (node instanceof SubNode) {
                    outRect.left = DeviceUtil.dipToPx(7.5f);
                    outRect.right = DeviceUtil.dipToPx(7.5f);
                }
                // Edge rules run after the node rules so they override them; a single-row list
                // ends with 25dp on both sides because the last-row check comes second.
                if (pos == 0) {
                    outRect.left = DeviceUtil.dipToPx(25);
                    outRect.right = DeviceUtil.dipToPx(10);
                }

                // The count comes from the attached adapter, so a missing adapter skips only the
                // last-row padding.
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    int count = adapter.getItemCount();
                    if (pos == count - 1) {
                        outRect.right = DeviceUtil.dipToPx(25);
                    }
                }
            }
        };
    }

    /**
     * True only when the target row is a separator (type 100); the base adapter decides what that
     * result means for the scroll.
     */
    @Override
    protected boolean considerScrollJump(int targetPosition) {
        //为分割栏不可滑动
        return getItemViewType(targetPosition) == TYPE_OF_FOLDER_SEPARATOR;
    }

    protected CameraDelegater.AspectRatioEnum getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public int getItemViewType(int position) {
        // The separator check wins over the parent's type and needs the node to be an
        // AbsSubNodeBean whose isFolderSeparator is true.
        Node node = getNodeDataProxy().getNode(position);
        //如果此项为分割栏的话，指定类型.
        if (node instanceof AbsSubNodeBean && ((AbsSubNodeBean) node).isFolderSeparator()) {
            return TYPE_OF_FOLDER_SEPARATOR;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Controls how the reset header looks and whether taps on it reach onHeaderNodeClick.
     */
    protected abstract boolean isShowResetEnable();

    /**
     * 为特效分割栏绑定数据.
     */
    protected void onBindFolderSeparatorViewHolder(RecyclerView.ViewHolder holder, AbsSubNodeBean absSubNodeBean) {
        // Holders of any other class are ignored rather than cast.
        if (!(holder instanceof FolderSeparatorHolder)) {
            return;
        }
        final FolderSeparatorHolder realHolder = (FolderSeparatorHolder) holder;
        // Full screen gets a 30% white line, other ratios a 15% black line.
        if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            realHolder.separatorView.setBackgroundColor(ResourceUtils.getColor(R.color.white_30));
        } else {
            realHolder.separatorView.setBackgroundColor(ResourceUtils.getColor(R.color.black_15));
        }
    }

    @Override
    public void onBindHeadNodeViewHolder(RecyclerView.ViewHolder holder, HeadNode node) {
        // The casts assume the holder is a HeadNodeViewHolder and the node a PackageBean; a null
        // name or thumb view is skipped.
        final HeadNodeViewHolder realHolder = (HeadNodeViewHolder) holder;
        PackageBean bean = (PackageBean) node;

        if (realHolder.nameView != null) {
            realHolder.nameView.setText(bean.getName());
            if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                realHolder.nameView.setTextColor(ResourceUtils.getColor(R.color.white_1));
            } else {
                realHolder.nameView.setTextColor(ResourceUtils.getColor(R.color.black_1));

            }
        }
        if (realHolder.thumbIcon != null) {
            if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                // Open heads always get white icon text on an "open" background and closed heads
                // black text on a plain one; the ratio only picks which background set is used.
                if (bean.isOpen) {
                    realHolder.thumbIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
                    realHolder.thumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_full_open_bg));
                } else {
                    realHolder.thumbIcon.setTextColor(ResourceUtils.getColor(R.color.black_1));
                    realHolder.thumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_full_bg));
                }
            } else {
                if (bean.isOpen) {
                    realHolder.thumbIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
                    realHolder.thumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
                } else {
                    realHolder.thumbIcon.setTextColor(ResourceUtils.getColor(R.color.black_1));
                    realHolder.thumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_bg));
                }
            }
        }
        // The casts select the abstract typed overload, so subclass styling runs after and can
        // override the shared styling.
        onBindHeadNodeViewHolder((PackageViewHolder) realHolder, (PackageBean) bean);
    }

    //更新自己的Item
    protected abstract void onBindHeadNodeViewHolder(PackageViewHolder holder, PackageBean bean);

    @Override
    public void onBindHeaderNodeViewHolder(RecyclerView.ViewHolder holder, FoldListView.HeaderNode node) {
        // The base binding runs first; the reset styling below is applied only to
        // HeadNodeViewHolder holders.
        super.onBindHeaderNodeViewHolder(holder, node);
        if (!(holder instanceof HeadNodeViewHolder)) {
            return;
        }
        final HeadNodeViewHolder realHolder = ((HeadNodeViewHolder) holder);
        // The size is converted to pixels here and passed as COMPLEX_UNIT_PX so the 30dp icon is
        // not scaled a second time.
        realHolder.thumbIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dipToPxFloat(30));
        realHolder.thumbIcon.setText(ResourceUtils.getString(R.string.icon_selfie_reset));
        if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            realHolder.thumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_full_bg));
        } else {
            realHolder.thumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_bg));
        }

        realHolder.nameView.setText(ResourceUtils.getString(R.string.beauty_option_reset));
        if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            realHolder.nameView.setTextColor(ResourceUtils.getColor(R.color.white_1));
        } else {
            realHolder.nameView.setTextColor(ResourceUtils.getColor(R.color.black_1));
        }

        // Disabled state dims the icon to 20% black and the label to half alpha; when enabled the
        // icon text is black in every ratio.
        if (isShowResetEnable()) {
            realHolder.thumbIcon.setTextColor(ResourceUtils.getColor(R.color.black_1));
            realHolder.nameView.setAlpha(1.0f);
        } else {
            realHolder.thumbIcon.setTextColor(ResourceUtils.getColor(R.color.black_20));
            realHolder.nameView.setAlpha(0.5f);
        }
    }

    @Override
    public void onBindSubNodeViewHolder(RecyclerView.ViewHolder holder, SubNode node) {
        // Original items show the icon-font view and hide the thumbnail, other items the reverse,
        // so one of the two is visible when both views exist.
        final SubNodeViewHolder realHolder = (SubNodeViewHolder) holder;
        final AbsSubNodeBean bean = (AbsSubNodeBean) node;
        // The open head is read at bind time and handed to the subclass hook together with the
        // item.
        final AbsPackageBean openHeadNode = (AbsPackageBean) getOpenHeadNode();
        if (realHolder.originalThumbIcon != null) {
            realHolder.originalThumbIcon.setVisibility(bean.isOriginal() ? View.VISIBLE : View.GONE);
            if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                realHolder.originalThumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_full_open_bg));
            } else {
                realHolder.originalThumbIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
            }
        }
        if (realHolder.thumbView != null) {
            // The empty-thumb drawable is used while loading and the shared circle transform crops
            // the asset thumbnail.
            RequestOptions roundedCorners = ImageLoader.getInstance().createRequestOptions(0, R.drawable.selfie_camera_item_empty_thumb_ic).transform(getCircleTransform());
            ImageLoader.getInstance()
                    .displayBitmap(realHolder.thumbView, ImageLoader.assetUri(bean.getItemAssetsThumb()), roundedCorners);
            realHolder.thumbView.setVisibility(bean.isOriginal() ? View.GONE : View.VISIBLE);
        }
        if (realHolder.nameView != null) {
            realHolder.nameView.setText(bean.getItemName());
            if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                realHolder.nameView.setTextColor(ResourceUtils.getColor(R.color.white_1));
            } else {
                realHolder.nameView.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
        }

        // Casts select the typed abstract overload, which runs after the shared thumbnail and name
        // binding.
        onBindSubNodeViewHolder((SubItemViewHolder) realHolder, (PackageBean) openHeadNode, (SubItemBean) bean);
    }

    //更新自己的Item
    protected abstract void onBindSubNodeViewHolder(SubItemViewHolder holder, PackageBean openHeadNode, SubItemBean bean);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Separator rows are bound here and never reach the base class binding.
        if (getItemViewType(position) == TYPE_OF_FOLDER_SEPARATOR) {
            onBindFolderSeparatorViewHolder(holder, (AbsSubNodeBean) getNodeDataProxy().getNode(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderNodeView(LayoutInflater inflater, ViewGroup parent) {
        // The reset header reuses HeadNodeViewHolder, so its layout must provide the thumb icon
        // and name view ids.
        return new HeadNodeViewHolder(inflater.inflate(R.layout.selfie_camera_folder_reset_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //如果是屏幕分割线的话，使用特效分割栏Holder.
        if (viewType == TYPE_OF_FOLDER_SEPARATOR) {
            // Only type 100 is created here; every other view type is built by the base adapter.
            return onCreateFolderSeparatorViewHolder(LayoutInflater.from(parent.getContext()), parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Receives the head reported by getOpenHeadNode rather than the head passed to the expand
     * listener; state is the value FoldListView reports.
     */
    protected abstract void onHeadNodeExpandChange(PackageBean openHeadNode, int state);

    protected void onHeaderNodeClick() { }

    protected void onOpenHeadNode(PackageBean packageBean) { }

    /**
     * isUser and isFirstCall are passed through unchanged from FoldListView's sub-node click.
     */
    protected abstract void onSubItemClick(PackageBean openHeadNode, SubItemBean subNodeBean, boolean isUser, boolean isFirstCall);

    /**
     * Default does nothing; subclasses override it to clear their own state.
     */
    public void reset() { }

    /**
     * The decoration and listeners are attached only for a non-null list, while the reset-header
     * listener is set on this adapter in every case; each call adds one more decoration to the
     * list.
     */
    public void setFoldListView(FoldListView foldListView) {
        mFoldListView = foldListView;
        if (mFoldListView != null) {
            mFoldListView.addItemDecoration(configItemDecoration());
            mFoldListView.setOnHeadNodeClickListener(new FoldListView.OnHeadNodeClickListener() {
                @Override
                public void onHeadNodeClick(RecyclerView.ViewHolder holder, HeadNode headNode) {
                    if (!headNode.isOpen) {//如果当前没有打开
                        // onOpenHeadNode runs before expandHead, so a subclass sees the package
                        // before the list expands it.
                        onOpenHeadNode((PackageBean) headNode);
                        mFoldListView.expandHead(headNode);
                    } else {
                        mFoldListView.collapseHead(headNode);
                    }
                }
            });
            mFoldListView.setOnSubNodeClickListener(new FoldListView.OnSubNodeClickListener() {
                @Override
                public void onSubNodeClick(FoldListView.SubNode subNode, boolean isUser, boolean isFirstCall) {
                    onSubItemClick((PackageBean) getOpenHeadNode(), (SubItemBean) subNode, isUser, isFirstCall);
                }
            });
            mFoldListView.setOnExpandStateListener(new FoldListView.OnExpandStateListener() {
                @Override
                public void onExpandState(HeadNode expandHeadNode, int state) {
                    onHeadNodeExpandChange((PackageBean) getOpenHeadNode(), state);
                }
            });
        }
        setOnHeaderNodeClickListener(new FoldListView.OnHeaderNodeClickListener() {
            @Override
            public void onHeaderNodeClick() {
                // Taps on the reset header are dropped while reset is disabled, matching the
                // dimmed look set during binding.
                if (!isShowResetEnable()) {
                    return;
                }
                FoldPackageAdapter.this.onHeaderNodeClick();
            }
        });
    }

    /**
     * Views are looked up by id in the constructor; a layout without an id leaves that field null,
     * which head binding checks for.
     */
    protected class HeadNodeViewHolder extends RecyclerView.ViewHolder {
        public IconFontView thumbIcon;
        public TextView nameView;
        public View selectView;

        public HeadNodeViewHolder(View itemView) {
            super(itemView);
            thumbIcon = (IconFontView) itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_package_name);
            selectView = itemView.findViewById(R.id.v_selfie_select_ui);
        }
    }

    /**
     * Binding here uses originalThumbIcon, thumbView and nameView; selectIcon and thumbIconView
     * are left to subclasses.
     */
    protected class SubNodeViewHolder extends RecyclerView.ViewHolder {
        public IconFontView originalThumbIcon;
        public ImageView thumbView;
        public TextView nameView;
        public IconFontView selectIcon;
        public IconFontView thumbIconView;

        public SubNodeViewHolder(View itemView) {
            super(itemView);
            originalThumbIcon = (IconFontView) itemView.findViewById(R.id.ifv_selfie_sub_item_original_thumb);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_selfie_sub_item_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_sub_item_name);
            selectIcon = (IconFontView) itemView.findViewById(R.id.v_selfie_select_ui);
            thumbIconView = (IconFontView) itemView.findViewById(R.id.ifv_selfie_sub_item_thmub);
        }
    }

    /**
     * 特效分割栏ViewHolder
     */
    private class FolderSeparatorHolder extends RecyclerView.ViewHolder {
        /**
         * Only its background color is changed, in onBindFolderSeparatorViewHolder.
         */
        public View separatorView;

        public FolderSeparatorHolder(View itemView) {
            super(itemView);
            separatorView = itemView.findViewById(R.id.v_selfie_folder_separator);
        }
    }

    /**
     * Zero stroke width and color are passed to CircleBorderTransform by getCircleTransform.
     */
    private static class CircleTransform extends CircleBorderTransform {
        public CircleTransform(int strokeWidth, int strokeColor) {
            super(strokeWidth, strokeColor);
        }
    }
}
