/*
 * Stacks a fold list above an optional title strip in a vertical LinearLayout and keeps the two
 * aligned. init reads the FoldView attributes, builds a FoldListView and a FoldTitleView from the
 * same attribute set, and adds them with sizes and margins taken from those attributes. A scroll
 * listener on the list replays each scroll delta on the title view, and configure pushes the head
 * and sub widths to both children so their node extents match.
 */
package com.renvozo.library.uxkit.widget.foldview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.renvozo.oxygen.R;

public class FoldView extends LinearLayout
{
    private static final String TAG = "FoldView";

    private boolean showTitle;

    private FoldListView listView;
    private FoldTitleView titleView;

    private int listHeight;
    private int titleHeight;
    private int titleMarginTop;
    private boolean canFold = true;
    private boolean headerVisible; // default, false;
    private boolean footerVisible; // default, false;

    private int headWidth;
    private int subWidth;

    private FoldViewLayoutListener layoutListener;
    private HeadNodeOpenListener headNodeOpenListener;

    private int headAnimHeight;

    /**
     * Passing dx and dy to scrollBy moves the titles by exactly the list's scroll, so each title
     * stays over its node.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            titleView.scrollBy(dx, dy);
        }
    };

    public FoldView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public FoldView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        setOrientation(VERTICAL);
        setClipChildren(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FoldView);
        headAnimHeight = a.getDimensionPixelSize(R.styleable.FoldView_FV_LIST_HEAD_ANIM_HEIGHT, 0);
        listHeight = a.getDimensionPixelSize(R.styleable.FoldView_FV_LIST_HEIGHT, 0);
        titleHeight = a.getDimensionPixelSize(R.styleable.FoldView_FV_TITLE_HEIGHT, 0);
        titleMarginTop = a.getDimensionPixelSize(R.styleable.FoldView_FV_TITLE_MARGIN_TOP, 0);
        canFold = a.getBoolean(R.styleable.FoldView_FV_LIST_CAN_FOLD, true);

        headWidth = a.getDimensionPixelSize(R.styleable.FoldView_FV_HEAD_WIDTH, 0);
        subWidth = a.getDimensionPixelSize(R.styleable.FoldView_FV_SUB_WIDTH, 0);
        canFold = a.getBoolean(R.styleable.FoldView_FV_LIST_CAN_FOLD, true);
        headerVisible = a.getBoolean(R.styleable.FoldView_FV_LIST_HEADER_VISIBLE, false);
        footerVisible = a.getBoolean(R.styleable.FoldView_FV_LIST_FOOTER_VISIBLE, false);
        showTitle = a.getBoolean(R.styleable.FoldView_FV_TITLE_VISIBLE, true);

        a.recycle();

        // Passing attrs lets both children read their own styling, such as the title's line and
        // text attributes, from the same XML element.
        listView = new FoldListView(context, attrs);
        titleView = new FoldTitleView(context, attrs);
        titleView.setVisibility(showTitle ? VISIBLE : GONE);

        // Without a title, the list is centered vertically in this layout.
        if (!showTitle) {
            setGravity(Gravity.CENTER_VERTICAL);
        }

        LayoutParams recyclerViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, listHeight);
        // The list is pushed down by headAnimHeight and fixed at listHeight; the title follows
        // titleMarginTop below it.
        recyclerViewParams.topMargin = headAnimHeight;
        listView.setId(R.id.foldview_recyclerview);
        listView.addOnScrollListener(scrollListener);
        // addViewInLayout attaches the children without requesting a layout while construction is
        // still under way; the list goes at index 0 and the title at index 1.
        addViewInLayout(listView, 0, recyclerViewParams);

        LayoutParams titleViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        titleViewParams.topMargin = titleMarginTop;
        titleView.setId(R.id.foldview_titleview);
        addViewInLayout(titleView, 1, titleViewParams);
    }

    /**
     * Valid any time after init, since both children exist from then on; it updates the list and
     * the title together so their node extents match.
     */
    public void configure(int headWidth, int subWidth, boolean canFold)
    {
        this.canFold = canFold;
        titleView.setWidths(headWidth, subWidth);
        listView.setWidths(headWidth, subWidth);
        listView.setCanFold(canFold);
    }

    public FoldListView getFoldListView() {
        return listView;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Applies the XML widths and fold flag once inflation finishes, so views built from
        // layouts are configured without any caller.
        configure(headWidth, subWidth, canFold);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The listener fires only when this view's bounds changed, not on every layout pass.
        if (changed && layoutListener != null) {
            layoutListener.onLayoutComplete();
        }
    }

    public interface FoldViewLayoutListener
    {
        void onLayoutComplete();
    }

    public void setOnFoldViewLayoutListener(FoldViewLayoutListener listener) {
        this.layoutListener = listener;
    }

    public interface HeadNodeOpenListener
    {
    }

    public void setOnHeadNodeOpenListener(HeadNodeOpenListener listener) {
        this.headNodeOpenListener = listener;
    }

    public void setOnSubNodeClickListener(final FoldListView.OnSubNodeClickListener l)
    {
        listView.setOnSubNodeClickListener(l);
    }

    public void setShowTitle(boolean b) {
        showTitle = b;
    }
}
