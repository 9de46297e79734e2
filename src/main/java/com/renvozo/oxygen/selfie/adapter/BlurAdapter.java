/*
 * Binds a list of BlurBean items into rows that show a name, then either a fixed original icon at
 * position 0 or a loaded thumbnail, plus a selection mark and a download indicator, while tracking
 * one selected index. The selection changes in three ways. A row click is checked against
 * OxygenSuitModelProxy readiness and the listener's interceptBlurSelect veto. selectBlur matches a
 * bean by ID. updateList restores the ID and alpha remembered by setSelection. Each path sets
 * selectedPosition before calling OnBlurSelectListener.onBlurSelected, and only updateList passes
 * manual as false. Scrolling does nothing until setRecyclerView has supplied the list view.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.circle.CircleBorderTransform;
import com.renvozo.oxygen.framework.common.widget.recycler.RecyclerViewUtils;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class BlurAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Passes its width and height straight to CircleBorderTransform; the constructor below builds
     * it with 0 for both.
     */
    private static class ThumbTransform extends CircleBorderTransform {
        public ThumbTransform(int width, int height) {
            super(width, height);
        }
    }
    /**
     * Built once in the constructor and shared by every thumbnail load in bindView, so all
     * thumbnails use the same ThumbTransform.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions;

    private List<BlurBean> blurList;

    private Context context;

    /**
     * Starts at 0, which is the row bindView always draws as the original item, so a fresh adapter
     * shows that row as selected.
     */
    private int selectedPosition = 0;

    private RecyclerView recyclerView;

    private OnBlurSelectListener onBlurSelectListener;

    private CameraDelegater.AspectRatioEnum aspectRatio;

    /**
     * This and selectedAlpha are stored by setSelection and used only when updateList next finds a
     * bean with this ID.
     */
    private String selectedId;

    private int selectedAlpha;

    public BlurAdapter(Context context, List<BlurBean> blurList) {

        this.context = context;

        this.blurList = blurList;

        requestOptions = new com.bumptech.glide.request.RequestOptions().transform(new ThumbTransform(0, 0));

    }

    /**
     * Scrolls to the position RecyclerViewUtils.getAdjacentPosition returns for position, not to
     * position itself. It does nothing unless a RecyclerView was set and it uses a
     * LinearLayoutManager, or if that helper returns NO_POSITION. The target is worked out now, so
     * a delayed scroll still goes to the row chosen at call time.
     */
    private void scrollTo(final int position, long delay, final boolean smooth) {

        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final int target = RecyclerViewUtils.getAdjacentPosition(recyclerView, position);

            if (target == RecyclerView.NO_POSITION) {
                return;
            }

            // A positive delay posts the scroll to the view's message queue; zero or a negative
            // delay scrolls at once.
            if (delay > 0) {

                recyclerView.postDelayed(new Runnable() {
                    public void run() {

                        if (smooth) {

                            recyclerView.smoothScrollToPosition(target);

                        } else {
                            recyclerView.scrollToPosition(target);

                        }

                    }
                }, delay);

            } else {

                if (smooth) {

                    recyclerView.smoothScrollToPosition(target);

                } else {

                    recyclerView.scrollToPosition(target);

                }

            }

        }

    }

    /**
     * Every item view gets this adapter as its click listener; onClick finds the holder again
     * through the tag that bindView puts on the view.
     */
    public BlurViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        //加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .selfie_camera_picture_confirm_blur_item, parent, false);

        //点击监听
        view.setOnClickListener(this);

        return new BlurViewHolder(view);

    }

    public OxygenSuitModelProxy.TypeEnum getModelType() {

        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;

    }

    /**
     * Rebinds both the old and the new row, so the old mark is cleared and the new one drawn;
     * moving from 2 to 5 notifies rows 2 and 5. It neither checks bounds nor calls the listener.
     */
    public void setSelectedPosition(int position) {

        final int oldIndex = selectedPosition;

        selectedPosition = position;

        notifyItemChanged(oldIndex);

        notifyItemChanged(selectedPosition);

    }

    public void scrollToCurrent(long delay, boolean smooth) {

        //滚动到指定位置
        scrollTo(selectedPosition, delay, smooth);

    }

    public void setRecyclerView(RecyclerView recyclerView) {

        this.recyclerView = recyclerView;

    }

    /**
     * Selects the row whose bean ID equals blurBean's ID and reports it with manual=true, without
     * scrolling. The loop has no break, so with duplicate IDs the last match wins. With no match
     * or an empty list nothing changes.
     */
    public void selectBlur(BlurBean blurBean) {

        if (blurList != null && blurList.size() != 0) {

            int position = -1;

            for (int i = 0; i < blurList.size(); i++) {

                if (blurList.get(i).getID().equals(blurBean.getID())) {
                    position = i;
                }

            }

            if (position == -1) return;

            setSelectedPosition(position);

            if (onBlurSelectListener != null) {

                onBlurSelectListener.onBlurSelected(position, blurList.get(position), true);

            }

        }

    }

    public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {

        this.aspectRatio = aspectRatio;

    }

    public void setOnBlurSelectListener(OnBlurSelectListener onBlurSelectListener) {

        this.onBlurSelectListener = onBlurSelectListener;

    }

    /**
     * Holders are recycled, so each branch sets every visibility, text and color it depends on
     * rather than trusting what the last binding left.
     */
    public void bindView(BlurViewHolder vh, int position) {

        // onClick reads this tag back to recover the holder from the clicked view.
        vh.itemView.setTag(vh);

        BlurBean blurBean = blurList.get(position);

        if (blurBean.isInternal()) {

            vh.nameView.setText(blurBean.getBlurShowName());

        } else {

            vh.nameView.setText(blurBean.getName());

        }

        // White text for FULL_SCREEN; black for every other ratio, including null when
        // setAspectRatio was never called.
        if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {

            vh.nameView.setTextColor(ResourceUtils.getColor(R.color.white_1));

        } else {

            vh.nameView.setTextColor(ResourceUtils.getColor(R.color.black_1));

        }

        // Position 0 is drawn as the original item by index alone, whatever bean sits there. It
        // shows an icon at 40dip instead of a thumbnail, with white-on-pressed colors when
        // selected and black-on-open otherwise.
        if (position == 0) {  // 显示原图滤镜

            vh.thumbView.setVisibility(View.GONE);
            vh.innerIcon.setVisibility(View.VISIBLE);
            vh.innerIcon.setText(R.string.icon_selfie_beauty_original);
            vh.innerIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            if (selectedPosition == 0) {
                vh.innerIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
                vh.innerIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
            } else {
                vh.innerIcon.setTextColor(ResourceUtils.getColor(R.color.black_1));
                vh.innerIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
            }

        } else {

            vh.thumbView.setVisibility(View.VISIBLE);

            // 显示缩略图
            if (blurBean.getIconUrl() != null) {

                ImageLoader.getInstance().displayBitmap(vh.thumbView,
                                                        blurBean.getIconUrl(),
                                                        requestOptions);

            } else {

                ImageLoader.getInstance().displayBitmap(vh.thumbView,
                                                        ImageLoader.assetUri(blurBean.getItemAssetsThumb()),
                                                        requestOptions);

            }

            // On rows other than 0, innerIcon serves only as the 30dip selection mark and is
            // hidden when the row is not selected.
            if (selectedPosition == position) {

                vh.innerIcon.setText(R.string.icon_selfie_suit_panel_select);
                vh.innerIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                vh.innerIcon.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
                vh.innerIcon.setTextColor(context.getResources().getColor(R.color.white_1));
                vh.innerIcon.setVisibility(View.VISIBLE);

            } else {

                vh.innerIcon.setVisibility(View.GONE);

            }

        }

        // Original beans, internal beans and the selected bean never show a download indicator,
        // and any spinner left by an earlier binding of this holder is stopped. indexOfBlur
        // compares by reference, so only the very bean at selectedPosition matches.
        if (blurBean.isOriginal() || blurBean.isInternal() || getSelectedPosition() == indexOfBlur(blurBean)) {

            vh.undownloadedIcon.setVisibility(View.GONE);
            vh.downloadingLayout.setVisibility(View.GONE);
            Object runningTag = vh.downloadingIcon.getTag();
            if (runningTag instanceof ObjectAnimator) {
                ((ObjectAnimator) runningTag).cancel();
            }
            return;

        }

        // 绑定下载状态
        switch (blurBean.getDownloadState()) {
            case 0:
                vh.undownloadedIcon.setVisibility(View.VISIBLE);
                vh.downloadingLayout.setVisibility(View.GONE);
                Object tag = vh.downloadingIcon.getTag();
                if (tag != null && tag instanceof ObjectAnimator) {
                    ((ObjectAnimator) tag).cancel();
                }
                break;
            case 2:
            case 5:
                vh.undownloadedIcon.setVisibility(View.GONE);
                vh.downloadingLayout.setVisibility(View.VISIBLE);
                tag = vh.downloadingIcon.getTag();
                ObjectAnimator animator = null;
                if (tag != null && tag instanceof ObjectAnimator) {
                    animator = (ObjectAnimator) tag;
                }
                // The animator lives in downloadingIcon's tag, so rebinding reuses one animator
                // per holder instead of stacking new ones. It is a linear 0 to 360 degree rotation
                // every 800 ms that repeats until a later binding cancels it.
                if (animator == null) {
                    animator = ObjectAnimator.ofFloat(vh.downloadingIcon,
                                                      "rotation",
                                                      new float[]{0f, 360f});
                    animator.setDuration(800);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    vh.downloadingIcon.setTag(animator);
                }
                // Not restarting a running animator keeps the rotation from jumping back to 0 on
                // each rebind.
                if (!animator.isRunning()) {
                    animator.start();
                }
                break;
            case 1:
                vh.undownloadedIcon.setVisibility(View.GONE);
                vh.downloadingLayout.setVisibility(View.GONE);
                tag = vh.downloadingIcon.getTag();
                if (tag != null && tag instanceof ObjectAnimator) {
                    ((ObjectAnimator) tag).cancel();
                }
                break;
        }

    }

    /**
     * Only stores the values; nothing is applied or redrawn until updateList.
     */
    public void setSelection(String id, int alpha) {

        selectedId = id;
        selectedAlpha = alpha;

    }

    /**
     * Replaces the list, then finds the first bean whose ID equals selectedId through
     * TextUtils.equals, so two nulls also match. That bean gets the stored alpha and its index
     * becomes selectedPosition. With no match, selectedPosition keeps its old value and the
     * listener receives a null bean. The listener is told with manual=false before the full rebind
     * and scroll.
     */
    public void updateList(List<BlurBean> list) {

        blurList = list;

        BlurBean blurBean = null;

        if (blurList != null) {

            int index = -1;

            for (BlurBean bean : blurList) {
                index++;
                if (TextUtils.equals(bean.getID(), selectedId)) {
                    bean.setAlpha(selectedAlpha);
                    blurBean = bean;
                    selectedPosition = index;
                    break;
                }
            }

        }

        if (onBlurSelectListener != null) {

            onBlurSelectListener.onBlurSelected(selectedPosition, blurBean, false);

        }

        notifyDataSetChanged();
        if (recyclerView != null) {
            // Scrolls straight to selectedPosition, not to the adjacent position that scrollTo
            // would pick.
            recyclerView.smoothScrollToPosition(selectedPosition);
        }

    }

    public int getSelectedPosition() {

        return selectedPosition;

    }

    /**
     * Matches by reference, not by ID, so a separate bean with the same ID returns -1.
     */
    public int indexOfBlur(BlurBean blurBean) {

        if (blurList == null || blurList.isEmpty()) return -1;

        for (int i = 0; i < blurList.size(); i++) {

            if (blurList.get(i) == blurBean) return i;

        }

        return -1;

    }

    /**
     * Writes alpha onto the selected bean only when selectedPosition is a valid index, and
     * triggers no redraw.
     */
    public void setSelectedAlpha(int alpha) {

        if (blurList == null || blurList.isEmpty() ||
                selectedPosition < 0 || selectedPosition >= blurList.size()) {

            return;

        }

        blurList.get(selectedPosition).setAlpha(alpha);

    }

    @Override
    public int getItemCount() {

        return blurList != null ? blurList.size() : 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

        bindView((BlurViewHolder) vh, position);

    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored until OxygenSuitModelProxy reports data ready for the type from
        // getModelType.
        if (!OxygenSuitModelProxy.getInstance().isDataReady(getModelType())) {

            return;

        }

        final BlurViewHolder vh = (BlurViewHolder) v.getTag();

        // getAdapterPosition gives NO_POSITION (-1) while a layout is pending, which the index >=
        // 0 check filters out; clicking the row that is already selected does nothing.
        final int index = vh.getAdapterPosition();

        if (selectedPosition != index && index >= 0) {

            if (blurList == null) {

                return;

            }

            // Without a listener, clicks never change the selection. If interceptBlurSelect
            // returns true, the click is consumed with no change. Otherwise the row is marked,
            // scrolled into view with scrollTo, and only then reported with manual=true.
            if (onBlurSelectListener != null) {

                //外部拦截器判断不成功的前提下
                if (!onBlurSelectListener.interceptBlurSelect(blurList.get(index))) {

                    setSelectedPosition(index);
                    scrollTo(index, 0, true);
                    onBlurSelectListener.onBlurSelected(index, blurList.get(index), true);

                }

            }

        }

    }

    /**
     * Holds the row's views, looked up once from the item layout; downloadingIcon's tag also
     * stores that row's spinner animator.
     */
    public class BlurViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView thumbView;

        private TextView nameView;

        private IconFontView innerIcon;

        private IconFontView downloadingIcon;

        private View downloadingLayout;

        private ImageView undownloadedIcon;

        public BlurViewHolder(View itemView) {
            super(itemView);
            thumbView = (AppCompatImageView) itemView.findViewById(R.id.iv_selfie_confirm_blur_thumnb);
            innerIcon = (IconFontView) itemView.findViewById(R.id.tv_selfie_confirm_blur_inner_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_blur_name);
            downloadingIcon = (IconFontView) itemView.findViewById(R.id.icv_selfie_downloading_ui);
            downloadingLayout = itemView.findViewById(R.id.rl_selfie_downloading_ui);
            undownloadedIcon = (ImageView) itemView.findViewById(R.id.iv_selfie_undownloaded_ui);
        }

    }

    /**
     * interceptBlurSelect is asked only on row clicks, and returning true vetoes the change.
     * onBlurSelected gets manual=true from clicks and selectBlur, and manual=false from
     * updateList, whose bean may be null.
     */
    public interface OnBlurSelectListener {

        boolean interceptBlurSelect(BlurBean blurBean);

        void onBlurSelected(int position, BlurBean blurBean, boolean manual);

    }

}
