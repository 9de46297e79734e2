/*
 * Drives a splash page inflated from a ViewStub, made of a background image view that animates
 * between four preloaded bitmaps and a horizontal list of four suits parsed from inline JSON.
 * After 3000 ms a main-thread task advances the selection, then repeats every 1800 ms. Each change
 * goes through onItemSelected, which picks the bitmap by suit ID and starts the view's animation;
 * the view's animation-start callback then installs that bitmap. A selection with apply set, skip,
 * or try-now removes the pending task, and skip and try-now also notify the listener and
 * statistics.
 */
package com.renvozo.oxygen.selfie.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.widget.AiRealtimeFilterImageView;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.common.widget.recycler.FastLinearLayoutManager;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.adapter.SuitAdapter;
import com.renvozo.oxygen.selfie.adapter.SuitAdapter2;

import java.util.List;

public class SelfieMovieSplashHelper
        implements View.OnClickListener, AiRealtimeFilterImageView.AnimationCallback, SuitAdapter2.SuitSelectListener {

    private SplashListener listener;
    private View splashPage;

    private AiRealtimeFilterImageView bgImageView;
    private RecyclerView suitList;
    private SuitAdapter suitAdapter;

    public interface SplashListener {
        void onSplashSkipped();

        void onMovieSplashDone();
    }

    /**
     * Indexed 0 to 3 in the same order as the suit IDs "0", "039", "040" and "041"; onItemSelected
     * relies on that order to pick a background.
     */
    private Bitmap[] suitBitmaps;

    /**
     * Set in onItemSelected and applied to the view only when its animation starts.
     */
    private Bitmap currentBitmap;

    private Handler handler;

    /**
     * Last selected suit; switchSuit steps from it and onItemSelected compares against it to get
     * the direction.
     */
    private OxygenSuitBean selectedSuit;
    private Runnable autoSwitchTask = new SuitAutoSwitchTask();

    public SelfieMovieSplashHelper(ViewStub splashContainer, SplashListener listener) {
        this.listener = listener;
        initView(splashContainer);
    }

    private void initView(ViewStub viewStub) {
        // Without a stub nothing is inflated, and every view field, the handler included, stays
        // null.
        if (viewStub == null) {
            return;
        }
        final View splashRoot = viewStub.inflate();
        splashPage = splashRoot.findViewById(R.id.rl_selfie_movie_splash_page);
        // On tall screens the title is moved down to 16% of the screen height (2340 px gives 374
        // px) and the try-now button sits 35 dp above the bottom.
        if (DeviceUtil.isTallScreen()) {
            TextView tvTitle = (TextView) splashPage.findViewById(R.id.tv_selfie_movie_title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            layoutParams.topMargin = (int) (DeviceUtil.getScreenHeight() * 0.16f);
            tvTitle.setLayoutParams(layoutParams);

            TextView tvTryNow = (TextView) splashPage.findViewById(R.id.tv_selfie_try_now);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTryNow.getLayoutParams();
            params.bottomMargin = DeviceUtil.dip2px(35.0f);
            tvTryNow.setLayoutParams(params);

        }
        splashRoot.findViewById(R.id.ll_selfie_skip).setOnClickListener(this);
        splashRoot.findViewById(R.id.tv_selfie_try_now).setOnClickListener(this);

        bgImageView = (AiRealtimeFilterImageView) splashPage.findViewById(R.id.iv_selfie_bg);
        bgImageView.setAnimationCallback(this);

        Resources resources = splashPage.getResources();
        // Decoded once here and kept for the helper's lifetime; the order must match the ID
        // mapping in onItemSelected.
        suitBitmaps = new Bitmap[] {
                BitmapFactory.decodeResource(resources, R.drawable.selfie_movie_splash_none_bg),
                BitmapFactory.decodeResource(resources, R.drawable.selfie_movie_splash_1_bg),
                BitmapFactory.decodeResource(resources, R.drawable.selfie_movie_splash_2_bg),
                BitmapFactory.decodeResource(resources, R.drawable.selfie_movie_splash_3_bg)
        };
        bgImageView.setEffectiveBitmap(suitBitmaps[0]);

        suitList = (RecyclerView) splashRoot.findViewById(R.id.rv_selfie_suit_list);
        RecyclerView.ItemAnimator animator = suitList.getItemAnimator();
        // Change animations are turned off so the notifyItemChanged calls in switchSuit rebind the
        // two rows without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        FastLinearLayoutManager lm = new FastLinearLayoutManager(splashRoot.getContext(), LinearLayoutManager.HORIZONTAL, false);
        suitList.setLayoutManager(lm);
        // Each item gets 12.5 dp on both sides, giving 25 dp between neighbours, except that the
        // first item has no left offset and the last has no right offset.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 留前后间距
                outRect.left = DeviceUtil.dip2px(12.5f);
                outRect.right = DeviceUtil.dip2px(12.5f);
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = DeviceUtil.dip2px(0.0f);
                }
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null && position == adapter.getItemCount() - 1) {
                    outRect.right = DeviceUtil.dip2px(0.0f);
                }
            }
        };
        suitList.addItemDecoration(itemDecoration);

        // This local list of beans shadows the RecyclerView field, which is why the lines below
        // use this.suitList for the view.
        List<OxygenSuitBean> suitList = loadSuitList();
        suitAdapter = new SuitAdapter(suitList);
        suitAdapter.setRecyclerView(this.suitList);
        // The first parsed suit starts selected, matching suitBitmaps[0], which is already set as
        // the initial background.
        selectedSuit = suitList.get(0);
        suitAdapter.setSelectedItem(selectedSuit);
        suitAdapter.setShowSelected(true);
        suitAdapter.setListener(this);
        this.suitList.setAdapter(suitAdapter);
        // The first switch runs 3000 ms after the list is set, on the handler that later
        // reschedules it, so skip, try-now and a chosen suit remove it before it has run too.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(autoSwitchTask, 3000);

        BeautyStatistics.reportMaterialPopupShowWelcome();
    }

    /**
     * Parses the fixed JSON array of four suits; a parse exception is logged and null is returned.
     */
    private List<OxygenSuitBean> loadSuitList() {
        List<OxygenSuitBean> arrayList = null;
        try {
            arrayList = GsonProvider.getInstance().getGson().fromJson(
                    "[{\"ID\":\"0\",\"isPure\":true,\"lang_data\":[{\"lang_key\":\"en\",\"name\":\"None\"},{\"lang_key\":\"zh\",\"name\":\"无\"},{\"lang_key\":\"tw\",\"name\":\"無\"},{\"lang_key\":\"jp\",\"name\":\"無\"},{\"lang_key\":\"kor\",\"name\":\"없음\"}],\"color\":\"#D3B381\"},{\"ID\":\"039\",\"isPure\":false,\"isTexture\":true,\"lang_data\":[{\"lang_key\":\"en\",\"name\":\"Citrus I\"},{\"lang_key\":\"zh\",\"name\":\"裸茶系 I\"},{\"lang_key\":\"tw\",\"name\":\"裸茶系 I\"},{\"lang_key\":\"jp\",\"name\":\"柑橘系 I\"},{\"lang_key\":\"ko\",\"name\":\"시트러스 계열 I\"}],\"color\":\"#9DCDD7\"},{\"ID\":\"040\",\"isPure\":false,\"isTexture\":true,\"lang_data\":[{\"lang_key\":\"en\",\"name\":\"Citrus II\"},{\"lang_key\":\"zh\",\"name\":\"裸茶系 II\"},{\"lang_key\":\"tw\",\"name\":\"裸茶系 II\"},{\"lang_key\":\"jp\",\"name\":\"柑橘系 II\"},{\"lang_key\":\"ko\",\"name\":\"시트러스 계열 II\"}],\"color\":\"#8BC1CB\"},{\"ID\":\"041\",\"isPure\":false,\"isTexture\":true,\"lang_data\":[{\"lang_key\":\"en\",\"name\":\"Citrus III\"},{\"lang_key\":\"zh\",\"name\":\"裸茶系 III\"},{\"lang_key\":\"tw\",\"name\":\"裸茶系 III\"},{\"lang_key\":\"jp\",\"name\":\"柑橘系 III\"},{\"lang_key\":\"ko\",\"name\":\"시트러스 계열 III\"}],\"color\":\"#7BBCC8\"}]",
                    new TypeToken<List<OxygenSuitBean>>() {
                    }.getType());
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
        }
        return arrayList;
    }

    @Override
    public void onAnimationStart() {
        // Installs the bitmap chosen by the last onItemSelected at the moment the view starts its
        // transition.
        bgImageView.setEffectiveBitmap(currentBitmap);
    }

    @Override
    public void onAnimationEnd() {

    }

    /**
     * Moves the selection one step and wraps forward through the modulo: with 4 items at index 3,
     * next gives 4 % 4 = 0. It refreshes both rows and forwards to onItemSelected with apply false
     * and fromUser true, so the background animates but the auto-switch stays scheduled and no
     * statistic is sent.
     */
    public void switchSuit(boolean next) {
        if (selectedSuit == null) {
            return;
        }
        int index = suitAdapter.indexOf(selectedSuit);
        int newIndex = next ? index + 1 : index - 1;
        newIndex %= suitAdapter.getItemCount();
        OxygenSuitBean newSuitBean = (OxygenSuitBean) suitAdapter.getItem(newIndex);
        if (newSuitBean == null) {
            return;
        }
        suitAdapter.setSelectedItem(newSuitBean);
        suitAdapter.notifyItemChanged(index);
        suitAdapter.notifyItemChanged(newIndex);
        onItemSelected(false, true, newSuitBean);
    }

    public View getSplashPage() {
        return splashPage;
    }

    @Override
    public void onClick(View v) {
        String label = "";
        // Only the skip and try-now views are handled; any other id returns before statistics are
        // reported.
        switch (v.getId()) {
            case R.id.ll_selfie_skip:
                // The handler is null when no splash was inflated.
                if (handler != null) {
                    handler.removeCallbacks(autoSwitchTask);
                }
                if (listener != null) {
                    listener.onSplashSkipped();
                }
                label = "跳过";
                break;
            case R.id.tv_selfie_try_now:
                if (handler != null) {
                    handler.removeCallbacks(autoSwitchTask);
                }
                if (listener != null) {
                    listener.onMovieSplashDone();
                }
                label = "立即体验";
                break;
            default:
                return;
        }
        BeautyStatistics.reportMaterialPopupClickWelcome(label);
    }

    @Override
    public void onItemSelected(boolean apply, boolean fromUser, OxygenSuitBean selectedBean) {
        // Selections not flagged as coming from the user are ignored, which leaves the background
        // and selectedSuit unchanged.
        if (!fromUser) {
            return;
        }
        // An applied selection stops the auto-cycling; switchSuit passes apply false, so the auto
        // task never cancels itself.
        if (apply) {
            if (handler != null) {
                handler.removeCallbacks(autoSwitchTask);
            }
        }
        if (selectedBean == null || suitAdapter == null) {
            return;
        }
        int newPosition = suitAdapter.indexOf(selectedBean);
        int oldPosition = suitAdapter.indexOf(selectedSuit);
        // The direction comes from comparing the adapter positions of the new and previous suit
        // and is passed to startAnimation.
        boolean toRight = newPosition > oldPosition;
        int index = -1;
        // The current background becomes the view's original bitmap before animating, so the
        // transition runs from it to currentBitmap.
        bgImageView.setOriginalBitmap(bgImageView.getEffectiveBitmap());
        // An ID outside the four known ones keeps the previous currentBitmap and leaves index at
        // -1, so nothing is reported.
        if ("0".equals(selectedBean.getId())) {
            currentBitmap = suitBitmaps[0];
            index = 0;
        } else if ("039".equals(selectedBean.getId())) {
            currentBitmap = suitBitmaps[1];
            index = 1;
        } else if ("040".equals(selectedBean.getId())) {
            currentBitmap = suitBitmaps[2];
            index = 2;
        } else if ("041".equals(selectedBean.getId())) {
            currentBitmap = suitBitmaps[3];
            index = 3;
        }
        // The reported number is one-based: ID "040" maps to index 2 and reports "3".
        if (apply && index > -1) {
            BeautyStatistics.reportMaterialPopupNum(String.valueOf(index + 1));
        }
        bgImageView.startAnimation(toRight);
        // Updated only after the position comparison above, which needs the previous suit.
        selectedSuit = selectedBean;
    }

    @Override
    public boolean isOriginal(OxygenSuitBean suitBean) {
        return true;
    }

    /**
     * Advances to the next suit and reposts itself on the same handler every 1800 ms until
     * removeCallbacks removes it.
     */
    private class SuitAutoSwitchTask implements Runnable {
        @Override
        public void run() {
            switchSuit(true);
            handler.postDelayed(autoSwitchTask, 1800);
        }
    }
}
