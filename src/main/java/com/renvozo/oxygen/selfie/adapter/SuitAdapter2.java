/*
 * Binds OxygenSuitBean rows on top of SingleSelectAdapter and routes the base hooks bindItem,
 * isItemIntercepted and isItemSeparator to this class. Separator rows get only a background chosen
 * by aspect ratio. Rows the listener marks as original get a fixed icon and a grey palette. Other
 * suits get their UI color, a selection divider and a download indicator. While
 * AdConfigUtil.isBeforeDeadline holds, colors may come from MakeupConfig.colorMap and valid IDs
 * get a gradient name and bell art. selectSuit is the selection path: it records downloaded suits
 * in OxygenSuitModelProxy and passes each change to the SuitSelectListener.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.IOxygenItem;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.util.AdConfigUtil;
import com.renvozo.oxygen.selfie.widget.ColorGradientTextView;

import java.util.List;

public class SuitAdapter2 extends SingleSelectAdapter<OxygenSuitBean, SuitAdapter2.SuitViewHolder> {

    /**
     * 圣诞节
     */
    private int gradientStartColor = ResourceUtils.getColor(R.color.selfie_christmas_suit_translucent_color_1);
    /**
     * Both gradient ends are read from resources once per adapter instance and applied only inside
     * the holiday block of bindSuitView.
     */
    private int gradientEndColor = ResourceUtils.getColor(R.color.selfie_christmas_suit_translucent_color_2);

    public SuitAdapter2(List<OxygenSuitBean> items) {
        super(items);
    }

    /**
     * View type 1 gets the separator layout and a SeparatorViewHolder, and any other type gets the
     * suit layout; which positions report 1 is decided by the base class's getItemViewType.
     */
    public SuitViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_camera_suit_separator_item, parent, false);
            return new SeparatorViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_camera_suit_item, parent, false);
            return new SuitViewHolder(view);
        }

    }

    /**
     * Calls the base class's bindItem, not the override below that routes back here, so there is
     * no recursion. Separator rows stop after their background. Every other row runs the original
     * or normal branch, then the holiday block.
     */
    protected void bindSuitView(final SuitViewHolder vh, OxygenSuitBean suitBean, int position) {

        super.bindItem(vh, suitBean, position);

        // 绑定拍摄比例
        if (vh instanceof SeparatorViewHolder) {

            // Album mode and every ratio other than full screen share the 1:1 separator
            // background; only non-album full screen uses the full background.
            if (getSuitType() == OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM
                    || aspectRatio != CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                final SeparatorViewHolder holder = (SeparatorViewHolder) vh;
                holder.separatorView.setBackgroundResource(R.drawable.selfie_suit_separator_1_1_bg);
            } else {
                final SeparatorViewHolder holder = (SeparatorViewHolder) vh;
                holder.separatorView.setBackgroundResource(R.drawable.selfie_suit_separator_full_bg);
            }

            return;
        }

        // Both download indicators start hidden on every non-separator binding, so any state the
        // branches below don't handle ends with neither shown.
        vh.undownloadIcon.setVisibility(View.GONE);
        vh.downloadingLayout.setVisibility(View.GONE);
        Object tag = vh.downloadingIcon.getTag();
        // The spinner is stopped here only for original and internal suits, which never reach the
        // download-state code; other suits stop or keep it in that code.
        if ((isItemIntercepted(suitBean) || suitBean.getIsInternal()) && tag instanceof ObjectAnimator) {
            ((ObjectAnimator) tag).cancel();
        }

        //非分隔条
        if (isItemIntercepted(suitBean)) {

            // Original suits, those the listener's isOriginal accepts, have no thumbnail or select
            // mark and always show the divider at full opacity.
            vh.thumbImage.setVisibility(View.GONE);
            vh.selectMark.setVisibility(View.GONE);
            vh.divider.setVisibility(View.VISIBLE);
            vh.divider.setAlpha(1.0f);
            vh.originalFillBg.setVisibility(View.VISIBLE);
            vh.originalIcon.setVisibility(View.VISIBLE);
            // Selection is checked by reference against the base class's selected item.
            if (getSelectedItem() == suitBean) {
                vh.originalIcon.setTextColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_text_selected));
                vh.originalIcon.setText(ResourceUtils.getString(R.string.icon_selfie_suit_panel_original_selected));
                vh.originalIcon.setBackgroundColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_text_bg_selected));
            } else {
                vh.originalIcon.setTextColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_text_unselected));
                vh.originalIcon.setText(ResourceUtils.getString(R.string.icon_selfie_suit_panel_original));
                vh.originalIcon.setBackgroundColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_text_bg_unselected));
            }
            // Four palettes: full screen or another ratio, each selected or not. Between ratios
            // only the fill and divider colors differ; selected full screen uses a black_65 fill
            // with a white_15 divider, while selected at another ratio uses black_60 with
            // white_45.
            if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                if (getSelectedItem() == suitBean) {

                    vh.nameBg.setBackgroundColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_selected));
                    vh.filmStyleIcon.setTextColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_selected));
                    vh.originalFillBg.setBackgroundColor(ResourceUtils.getColor(R.color.black_65));
                    vh.divider.setBackgroundColor(ResourceUtils.getColor(R.color.white_15));

                } else {
                    vh.nameBg.setBackgroundColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_unselected));
                    vh.filmStyleIcon.setTextColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_unselected));
                    vh.originalFillBg.setBackgroundColor(ResourceUtils.getColor(R.color.black_40));

                    vh.divider.setBackgroundColor(ResourceUtils.getColor(R.color.white_15));
                }
            } else {
                if (getSelectedItem() == suitBean) {

                    vh.nameBg.setBackgroundColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_selected));
                    vh.filmStyleIcon.setTextColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_selected));
                    vh.originalFillBg.setBackgroundColor(ResourceUtils.getColor(R.color.black_60));

                    vh.divider.setBackgroundColor(ResourceUtils.getColor(R.color.white_45));
                } else {
                    vh.nameBg.setBackgroundColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_unselected));
                    vh.filmStyleIcon.setTextColor(ResourceUtils.getColor(R.color.selfie_original_suit_item_bg_unselected));
                    vh.originalFillBg.setBackgroundColor(ResourceUtils.getColor(R.color.black_25));

                    vh.divider.setBackgroundColor(ResourceUtils.getColor(R.color.white_35));
                }
            }
        } else {  // 非“原图”

            // Internal suits skip all download handling and keep the hidden indicators set
            // earlier.
            if (!suitBean.getIsInternal()) {
                // 非内建的套装要进行下载状态的处理
                if (suitBean.getCommonDownloadState() == 1 || getSelectedItem() == suitBean) {
                    vh.undownloadIcon.setVisibility(View.GONE);
                    vh.downloadingLayout.setVisibility(View.GONE);
                    tag = vh.downloadingIcon.getTag();
                    if (tag != null && tag instanceof ObjectAnimator) {
                        ((ObjectAnimator) tag).cancel();
                    }
                } else if (suitBean.getCommonDownloadState() == 2
                        || suitBean.getCommonDownloadState() == 5) {
                    vh.undownloadIcon.setVisibility(View.GONE);
                    vh.downloadingLayout.setVisibility(View.VISIBLE);
                    tag = vh.downloadingIcon.getTag();
                    ObjectAnimator animator = null;
                    if (tag != null && tag instanceof ObjectAnimator) {
                        animator = (ObjectAnimator) tag;
                    }
                    // One rotation animator per holder, kept in downloadingIcon's tag. It turns
                    // linearly from 0 to 360 degrees every 800 ms and repeats until a later
                    // binding cancels it; the isRunning check stops a rebind from restarting it.
                    if (animator == null) {
                        animator = ObjectAnimator.ofFloat(vh.downloadingIcon, "rotation",
                                                          new float[]{0f, 360f});
                        animator.setDuration(800);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        vh.downloadingIcon.setTag(animator);
                    }
                    if (!animator.isRunning()) {
                        animator.start();
                    }
                } else if (suitBean.getCommonDownloadState() == 0) {
                    vh.undownloadIcon.setVisibility(View.VISIBLE);
                    vh.downloadingLayout.setVisibility(View.GONE);
                    tag = vh.downloadingIcon.getTag();
                    if (tag != null && tag instanceof ObjectAnimator) {
                        ((ObjectAnimator) tag).cancel();
                    }
                }
            }

            // Undoes what the original branch may have set on a recycled holder.
            vh.thumbImage.setVisibility(View.VISIBLE);
            vh.divider.setVisibility(View.VISIBLE);
            vh.originalIcon.setVisibility(View.GONE);
            vh.originalFillBg.setVisibility(View.GONE);

            // 分割线颜色和透明度
            vh.divider.setAlpha(0.75f);

            // Starts from the suit's own UI color. During the holiday period, a non-null colorMap
            // entry for this ID replaces it. The result tints the thumbnail background, name
            // background, film-style icon and divider alike.
            int color = suitBean.getUIColor();

            // 圣诞节活动期间
            if (AdConfigUtil.isBeforeDeadline()) {
                if (MakeupConfig.colorMap.get(suitBean.getId()) != null) {
                    color = MakeupConfig.colorMap.get(suitBean.getId());
                }
            }

            // 套装预览图的背景颜色
            vh.thumbImage.setBackgroundColor(color);

            // 套装名和选中状态背景颜色
            vh.nameBg.setBackgroundColor(color);

            vh.filmStyleIcon.setTextColor(color);

            // The divider was made visible earlier but stays only for the selected suit, so for
            // non-original rows it alone marks the selection.
            vh.divider.setBackgroundColor(color);

            // 以分割线的显示为选中状态的展现
            if (getSelectedItem() == suitBean) {
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.divider.setVisibility(View.GONE);
            }

            // showSelected only swaps the select mark's glyph; its visibility is not set here.
            if (showSelected) {
                ((IconFontView) vh.selectMark).setText(ResourceUtils.getString(R.string.icon_selfie_suit_panel_original_selected));
            } else {
                ((IconFontView) vh.selectMark).setText(ResourceUtils.getString(R.string.icon_selfie_suit_panel_select));
            }
        }

        //圣诞节活动时
        if (AdConfigUtil.isBeforeDeadline()) {
            //设置颜色值
            ((ColorGradientTextView) vh.nameText).setGradientColors(gradientStartColor, gradientEndColor);

            //设置底色
            if (MakeupConfig.isValidId(suitBean.getId())) {
                ((ColorGradientTextView) vh.nameText).setGradient(true);
                // This block runs for original and normal suits alike, but only while
                // AdConfigUtil.isBeforeDeadline holds. Outside that period the gradient, bell
                // image and shine stay as last bound. The casts require nameText to be a
                // ColorGradientTextView in the suit layout.
                vh.nameBg.setImageResource(R.drawable.selfie_suit_name_christmas_bell);
                vh.bottomShine.setVisibility(View.VISIBLE);

            } else {
                ((ColorGradientTextView) vh.nameText).setGradient(false);
                // All three are cleared for IDs that are not valid, because holders are recycled
                // between valid and other IDs.
                vh.nameBg.setImageBitmap(null);
                vh.bottomShine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes effect only at the next binding; no notify is issued.
     */
    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
    }

    /**
     * Does nothing when the proxy already holds this exact bean for the suit type. A downloaded
     * suit is stored as the proxy's selection at once; one not yet downloaded is not, though the
     * listener is told in both cases. Both flags pass through unchanged.
     */
    public void selectSuit(boolean useInterceptor, boolean triggerUser, OxygenSuitBean suitBean) {

        if (OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType()) != suitBean) {

            if (suitBean.isDownloaded()) {
                OxygenSuitModelProxy.getInstance().setSelectBean(suitBean, getSuitType());
            }

            if (listener != null) {
                listener.onItemSelected(useInterceptor, triggerUser, suitBean);
            }

        }

    }

    @Override
    public void selectItem(boolean useInterceptor, boolean triggerUser, OxygenSuitBean item) {
        // Base-class selection entry point; all selection goes through selectSuit.
        selectSuit(useInterceptor, triggerUser, (OxygenSuitBean) item);
    }

    public void setListener(SuitSelectListener listener) {
        this.listener = listener;
    }


    /**
     * With no listener, no suit is treated as original.
     */
    protected boolean interceptSelect(OxygenSuitBean oxygenSuitBean) {
        if (listener != null) {
            return listener.isOriginal(oxygenSuitBean);
        }
        return false;
    }

    /**
     * Picks the separator background in bindSuitView and the proxy slot that selectSuit reads and
     * writes.
     */
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected boolean isSeparator(OxygenSuitBean suitBean) {
        // A null bean is never treated as a separator.
        return suitBean == null ? false : suitBean.isSeparator();
    }

    @Override
    protected void bindItem(SuitViewHolder h, OxygenSuitBean d, int pos) {
        // This and the next two overrides adapt the base-class hooks to this class's methods.
        bindSuitView((SuitViewHolder) h, (OxygenSuitBean) d, pos);
    }

    @Override
    protected boolean isItemIntercepted(OxygenSuitBean d) {
        return interceptSelect((OxygenSuitBean) d);
    }

    @Override
    protected boolean isItemSeparator(OxygenSuitBean d) {
        return isSeparator((OxygenSuitBean) d);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * thumbImage, nameText, selectMark and divider are fields of the base ItemViewHolder assigned
     * here. divider is the selection background view, and selectMark and nameText are later cast
     * to IconFontView and ColorGradientTextView.
     */
    public class SuitViewHolder extends ItemViewHolder {

        private View originalFillBg;

        private IconFontView filmStyleIcon;

        private IconFontView originalIcon;

        private ImageView bottomShine;

        private ImageView nameBg;

        private ImageView undownloadIcon;

        private IconFontView downloadingIcon;

        private View downloadingLayout;

        public SuitViewHolder(View itemView) {

            super(itemView);

            originalFillBg = itemView.
                    findViewById(R.id.view_selfie_original_fill_bg);
            thumbImage = (ImageView) itemView.
                    findViewById(R.id.tv_selfie_suit_thumb);
            nameText = (TextView) itemView.
                    findViewById(R.id.tv_selfie_suit_name);
            selectMark = itemView.
                    findViewById(R.id.rl_selfie_suit_select_ui);
            divider = itemView.
                    findViewById(R.id
                                          .rl_selfie_suit_select_ui_bg);
            filmStyleIcon = (IconFontView) itemView.findViewById(R.id.ifv_selfie_film_style);
            originalIcon = (IconFontView) itemView.findViewById(R.id.ifv_selfie_original);
            nameBg = (ImageView) itemView.findViewById(R.id.iv_selfie_suit_name_bg);
            bottomShine = (ImageView) itemView.findViewById(R.id.iv_selfie_bottom_shine);
            undownloadIcon = (ImageView) itemView.findViewById(R.id.iv_selfie_undownload_ui);
            downloadingIcon = (IconFontView) itemView.findViewById(R.id.icv_selfie_downloading_ui);
            downloadingLayout = itemView.findViewById(R.id.rl_selfie_downloading_ui);

        }

    }

    /**
     * Runs all the SuitViewHolder lookups on the separator layout too. Any ID absent there gives a
     * null view, which bindSuitView never touches because separator rows return early.
     */
    public class SeparatorViewHolder extends SuitViewHolder {

        private View separatorView;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            separatorView = itemView.findViewById(R.id.rl_selfie_suit_separator);
        }
    }

    /**
     * Adds nothing of its own; isOriginal and onItemSelected, used in this class, come from
     * SelectionCallback.
     */
    public interface SuitSelectListener extends SelectionCallback<OxygenSuitBean> {
    }

    /**
     * Read by interceptSelect and selectSuit; set through setListener.
     */
    protected SuitSelectListener listener;

    private boolean showSelected = false;

    /**
     * Taken from the ratio currently saved in SelfieSettings when the adapter is created.
     */
    private CameraDelegater.AspectRatioEnum aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());

    /**
     * Rebinds only position 0 and rows whose ID is exactly "separator"; other rows pick up the new
     * ratio the next time they bind. The loop compares IDs rather than calling isSeparator.
     */
    public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
        this.aspectRatio = aspectRatio;
        notifyItemChanged(0);
        List<OxygenSuitBean> list = getItems();
        if (list == null || list.isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
            OxygenSuitBean item = list.get(i);
            if ("separator".equals(item.getId())) {
                notifyItemChanged(i);
            }
        }
    }
}
