/*
 * Binds selfie sub-item beans into the selfie_type_item list layout and turns the base adapter's
 * selection hooks into ItemClickListener calls. onBindItem runs the base binding first. It then
 * styles face part beans as icon-font text whose background and colour follow whether the bean is
 * the selected one, and gives non-original atmosphere suit beans a decorated thumbnail plus an
 * indicator for their download state. A spinning animator is kept in the downloading icon's tag,
 * so a recycled holder reuses or cancels it instead of gaining new ones. The listener set through
 * setListener receives selection changes and can also veto clicks before they are handled.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;

/**
 * 类型item列表适配器.
 *
 */
public class TypeItemAdapter extends AbsSubNodeAdapter<AbsSubNodeBean, TypeItemAdapter.SubItemViewHolder>{

    /**
     * Holder for one list item; the constructor fills the view fields inherited from
     * SubNodeViewHolder and adds the three views used only for the download state.
     */
    class SubItemViewHolder extends SubNodeViewHolder {

        private IconFontView downloadingIcon;
        private View downloadingLayout;
        private ImageView undownloadedIcon;

        SubItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ifv_selfie_sub_item_original_thumb);
            thumbView = itemView.findViewById(R.id.iv_selfie_sub_item_thmub);
            titleView = itemView.findViewById(R.id.tv_selfie_sub_item_name);
            checkIcon = itemView.findViewById(R.id.v_selfie_select_ui);
            downloadingIcon = itemView.findViewById(R.id.icv_selfie_downloading_ui);
            downloadingLayout = itemView.findViewById(R.id.rl_selfie_downloading_ui);
            undownloadedIcon = itemView.findViewById(R.id.iv_selfie_undownloaded_ui);
        }

    }

    /**
     * Callbacks supplied by the host; none of them is called while no listener is set.
     */
    public interface ItemClickListener {
        /**
         * Receives onSelectionChanged's arguments unchanged, so isToastIfLocked carries whatever
         * was passed there as isOperatedByUser.
         */
        void onItemClick(boolean isClick, boolean isToastIfLocked, AbsSubNodeBean subItemBean);

        /**
         * Returning true makes isClickBlocked report the click as blocked.
         */
        boolean onPreItemClick(AbsSubNodeBean subItemBean);

        /**
         * Called with the item's root view after its first layout, and only when the adapter's
         * locked flag is set at that moment.
         */
        void startItemViewAnimation(View setAnimationView);
    }

    /**
     * Null until setListener is called; every use below checks for null first.
     */
    private ItemClickListener listener;

    public SubItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_type_item, parent, false);
        return new SubItemViewHolder(itemView);
    }

    @Override
    protected void onBindItem(SubItemViewHolder holder, AbsSubNodeBean bean, int position){
        // The base binding runs first so that the type-specific styling below overrides anything
        // it sets on the same views.
        super.onBindItem(holder, bean, position);
        if(bean instanceof FacePartSubItemBean){
            //原图显示默认图标,缩略图隐藏
            FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean) bean;
            holder.thumbView.setVisibility(View.GONE);
            holder.iconView.setText(facePartSubItemBean.getItemAssetsThumb());
            // Identity comparison: only the exact instance returned by getSelectedBean gets the
            // pressed background and translucent text colour; an equal but different instance is
            // styled as unselected.
            if(bean == getSelectedBean()){
                holder.iconView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
                holder.iconView.setTextColor(ResourceUtils.getColor(R.color.translucent_black_30));
            }else{
                holder.iconView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
                holder.iconView.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
            holder.iconView.setVisibility(View.VISIBLE);
        }

        // The listener removes itself on its first call, so each bind causes at most one animation
        // check, and locked is read when layout happens rather than when the bind runs.
        holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(locked && listener != null){
                    listener.startItemViewAnimation(holder.itemView);
                }
            }
        });

        // Only non-original atmosphere suits get a thumbnail and a download state. Every other
        // bean falls to the final branch, which hides both indicators and stops any spinner left
        // from an earlier bind of this recycled holder.
        if(bean instanceof AtmosphereSuitItemBean &&!bean.isOriginal()){
            AtmosphereSuitItemBean subItemBean = (AtmosphereSuitItemBean)bean;
            //加载缩略图
            if(holder.thumbView!=null &&null!=subItemBean.getIconUrl()){
                // The same loading drawable is passed twice when building the request options, and
                // getDecoration's transform is applied to the loaded image.
                com.bumptech.glide.request.RequestOptions requestOptions = ImageLoader.getInstance().createRequestOptions(R.drawable.selfie_type_item_thumb_loading_ic,R.drawable.selfie_type_item_thumb_loading_ic).transform(getDecoration());
                ImageLoader.getInstance().displayBitmap(holder.thumbView,subItemBean.getIconUrl(), requestOptions);
                holder.thumbView.setVisibility(bean.isOriginal() ? View.GONE : View.VISIBLE);
            }

            // The selected item never shows a download indicator, whatever its download state is.
            if (getSelectedBean() != bean) {
                // States 2 and 5 show the spinner, 1 hides both indicators and 0 shows the
                // not-downloaded icon. Any other value changes nothing, so the views keep whatever
                // the recycled holder last showed.
                switch (subItemBean.getCommonDownloadState()){
                    // 显示下载中的旋转动画
                    case 2:
                    case 5:
                        holder.undownloadedIcon.setVisibility(View.GONE);
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        // Reading the animator back from the tag keeps one animator per icon
                        // across rebinds of the same holder.
                        Object valueAnimatorObj = holder.downloadingIcon.getTag();
                        ObjectAnimator animator = null;
                        if(valueAnimatorObj!=null &&valueAnimatorObj instanceof ObjectAnimator){
                            animator = (ObjectAnimator)valueAnimatorObj;
                        }
                        if(null==animator){
                            // One full turn every 800 ms at constant speed, repeated until it is
                            // cancelled.
                            animator = ObjectAnimator.ofFloat(holder.downloadingIcon, "rotation", 0, 360);
                            animator.setDuration(800);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                            holder.downloadingIcon.setTag(animator);
                        }

                        // Starting only when it is not already running keeps a rebind from
                        // restarting a turn that is under way.
                        if(!animator.isRunning()){
                            animator.start();
                        }

                        break;
                    // 隐藏下载状态
                    case 1:
                        holder.undownloadedIcon.setVisibility(View.GONE);
                        holder.downloadingLayout.setVisibility(View.GONE);
                        // Cancelling is required here because the animator repeats forever and
                        // would keep turning the hidden icon.
                        Object objDown = holder.downloadingIcon.getTag();
                        if(null!=objDown &&objDown instanceof ObjectAnimator){
                            ObjectAnimator animatorDown = (ObjectAnimator)objDown;
                            animatorDown.cancel();
                        }
                        break;
                    // 显示未下载图标
                    case 0:
                        holder.undownloadedIcon.setVisibility(View.VISIBLE);
                        holder.downloadingLayout.setVisibility(View.GONE);
                        Object objUn = holder.downloadingIcon.getTag();
                        if(null!=objUn &&objUn instanceof ObjectAnimator){
                            ObjectAnimator animatorUn = (ObjectAnimator)objUn;
                            animatorUn.cancel();
                        }
                        break;
                }
            }else{
                holder.undownloadedIcon.setVisibility(View.GONE);
                holder.downloadingLayout.setVisibility(View.GONE);
                Object objHide = holder.downloadingIcon.getTag();
                if(objHide instanceof ObjectAnimator){
                    ((ObjectAnimator)objHide).cancel();
                }
            }
        }else{
            holder.undownloadedIcon.setVisibility(View.GONE);
            holder.downloadingLayout.setVisibility(View.GONE);
            Object objHide = holder.downloadingIcon.getTag();
            if(objHide instanceof ObjectAnimator){
                ((ObjectAnimator)objHide).cancel();
            }
        }
    }

    @Override
    protected void onSelectionChanged(boolean isClick, boolean isOperatedByUser, AbsSubNodeBean curSubItemBean) {
        // Forwards the change to the listener; with no listener set, the change is dropped here.
        if (null != listener) {
            listener.onItemClick(isClick, isOperatedByUser, curSubItemBean);
        }
    }

    @Override
    protected boolean isClickBlocked(AbsSubNodeBean clickBean) {
        // With no listener set, clicks are never blocked.
        return null!=listener &&listener.onPreItemClick(clickBean);
    }

    public void selectItem(AbsSubNodeBean bean) {
        // Only calls the listener, reporting a click made by the user; nothing here changes which
        // bean the adapter holds as selected.
        onSelectionChanged(true, true, bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemViewHolder, so both creation paths inflate the same layout.
        return createItemViewHolder(parent, viewType);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
