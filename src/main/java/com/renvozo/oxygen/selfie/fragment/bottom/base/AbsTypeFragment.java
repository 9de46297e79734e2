/*
 * Base for bottom panels that list packages in a horizontal RecyclerView next to a reset button.
 * onViewCreated finds the reset views and the list in the layout from createView, then builds the
 * subclass adapter with the listener given to setTypeListener. It then applies the starting aspect
 * ratio: 1:1 when SelfieLaunchHelper.isFromXunFei is true, and the ratio stored in SelfieSettings
 * otherwise. The refresh methods update the adapter and then recompute the reset button's alpha
 * from isResetEnabled; they return early until the adapter exists. Clicking reset calls
 * onResetSelected only while isResetEnabled holds.
 */
package com.renvozo.oxygen.selfie.fragment.bottom.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.recycler.FastLinearLayoutManager;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter.ItemSelectListener;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;

public abstract class AbsTypeFragment<V extends MvpView, P extends BaseContractPresenter<V>>
        extends AbsBaseSelfieCameraFragment<V, P> implements View.OnClickListener {

    private TextView resetName;
    private IconFontView resetThumb;
    private RecyclerView recyclerView;

    protected View separatorView;
    protected View resetView;
    protected AbsPackageAdapter adapter;
    /**
     * Read only when onViewCreated creates the adapter, so it must be set before then; later calls
     * do not reach an adapter that already exists.
     */
    private ItemSelectListener typeListener;

    /**
     * Ratio chosen at view creation; changeRatioUI takes its own parameter and does not update
     * this field.
     */
    private CameraDelegater.AspectRatioEnum aspectRatioEnum;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    /**
     * Subclasses may inflate another layout, but onViewCreated looks up the reset container, both
     * reset views and the list without null checks. That layout must therefore contain the same
     * ids.
     */
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_type_package_fragment, container, false);
    }

    protected abstract AbsPackageAdapter createAdapter();

    public void refreshSuits(OxygenSuitBean bean) {
        if (adapter == null) {
            return;
        }

        // Rebinds every item; the bean argument itself is not read here.
        adapter.notifyDataSetChanged();
        updateResetAlpha();
    }

    public void onPackageChanged(AbsPackageBean absPackageBean) {
        if (adapter == null) {
            return;
        }

        adapter.notifyItemChange(absPackageBean);
        updateResetAlpha();
    }

    public void setTypeListener(ItemSelectListener typeListener) {
        this.typeListener = typeListener;
    }

    protected abstract void onResetSelected();

    public void onPackageAlphaChanged(AbsPackageBean packageBean) {
        if (adapter == null) {
            return;
        }
        // The adapter applies this package's alpha change, then the reset state is refreshed as
        // for the other updates.
        adapter.onChangeAlphaUp(packageBean);
        updateResetAlpha();
    }

    protected abstract boolean isResetEnabled();

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        super.changeRatioUI(aspectRatioEnum);

        if (adapter != null) {
            adapter.changeRatioUI(aspectRatioEnum);
        }

        // Full screen uses white_1 text and a white_30 separator, and every other ratio uses
        // black_1 text and a black_15 separator.
        if (aspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (resetThumb != null) {
                resetThumb.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }

            if (resetName != null) {
                resetName.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }

            // Setting the separator colour is the last step, so returning early here skips nothing
            // else.
            if (separatorView == null) {
                return;
            }
            separatorView.setBackgroundColor(ResourceUtils.getColor(R.color.white_30));
        } else {
            if (resetThumb != null) {
                resetThumb.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }

            if (resetName != null) {
                resetName.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }

            if (separatorView == null) {
                return;
            }
            separatorView.setBackgroundColor(ResourceUtils.getColor(R.color.black_15));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetView = view.findViewById(R.id.rl_selfie_type_reset);
        resetView.setOnClickListener(this);

        resetThumb = (IconFontView) view.findViewById(R.id.ifv_selfie_reset_thumb);
        resetName = (TextView) view.findViewById(R.id.ifv_selfie_reset_name);
        // On first creation the adapter is still null at this point, so a subclass isResetEnabled
        // that reads it must allow for null.
        updateResetAlpha();
        separatorView = view.findViewById(R.id.v_selfie_type_separator);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_selfie_type_list);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Horizontal list in normal, not reversed, order.
        FastLinearLayoutManager layoutManager = new FastLinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        adapter.setOnTypeListener(typeListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(createItemDecoration());

        if (SelfieLaunchHelper.isFromXunFei()) {
            aspectRatioEnum = CameraDelegater.AspectRatioEnum.RATIO_1_1;
        } else {
            aspectRatioEnum = CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
        }

        // Applies the colours and the adapter's ratio once all views and the adapter exist.
        changeRatioUI(aspectRatioEnum);
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Every item gets 12.5dp on each side, widened to 20dp on the outer edge of the
                // first and the last item, so a single item gets 20dp on both sides.
                outRect.left = DeviceUtil.dip2px(12.5f);
                outRect.right = outRect.left;
                if (position == 0) {
                    outRect.left = DeviceUtil.dip2px(20f);
                }

                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null && position == adapter.getItemCount() - 1) {
                    outRect.right = DeviceUtil.dip2px(20f);
                }
            }
        };
    }

    protected AbsPackageAdapter getAdapter() {
        return adapter;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void updateResetAlpha() {
        // A disabled reset button stays visible but is dimmed to 0.3 alpha.
        float alpha = isResetEnabled() ? 1.0f : 0.3f;

        // No null checks here, so callers must come after onViewCreated has found both views. The
        // refresh methods meet this because adapter is set only later in onViewCreated.
        this.resetThumb.setAlpha(alpha);
        this.resetName.setAlpha(alpha);
    }

    @Override
    public void onClick(View v) {
        // Only the reset container is handled; clicks from any other view using this listener do
        // nothing.
        int id = v.getId();
        if (id == R.id.rl_selfie_type_reset) {
            // 没有可以回置的item, 就不允许用户回置
            if (!isResetEnabled()) {
                return;
            }
            onResetSelected();
        }
    }
}
