/*
 * Wraps a FoldView and a SeekBar, inflated from the foldview_seek layout into this FrameLayout,
 * and relays SeekBar events together with the sub node currently selected in the fold list. init
 * reads the head and sub widths and the fold flag; onFinishInflate then finds the children, passes
 * those values to the FoldView and hides the seek bar container. Sub nodes that carry a type are
 * modeled by SeekSubNode.
 */
package com.renvozo.library.uxkit.widget.foldview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.renvozo.oxygen.R;

public class FoldWithSeekView extends FrameLayout
{
    private View container;
    private SeekBar seekBar;
    private FoldView foldView;
    private SeekBarShowListener seekBarShowListener;

    private FoldListView.OnSubNodeClickListener subNodeClickListener;
    private FoldListView.FoldAdapter subNodeSelector;

    private int headWidth;
    private int subWidth;
    private boolean canFold = true;

    public FoldWithSeekView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public FoldWithSeekView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated with this view as parent, so its children are attached here
        // before onFinishInflate looks them up.
        View.inflate(context, R.layout.foldview_seek, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FoldView);
        headWidth = a.getDimensionPixelSize(R.styleable.FoldView_FV_HEAD_WIDTH, 0);
        subWidth = a.getDimensionPixelSize(R.styleable.FoldView_FV_SUB_WIDTH, 0);
        canFold = a.getBoolean(R.styleable.FoldView_FV_LIST_CAN_FOLD, true);

        a.recycle();
    }

    public void hideContainer() {
        if (container.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE, so the container keeps its measured size.
            container.setVisibility(View.INVISIBLE);
        }
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        container = findViewById(R.id.fl_seekbar_container);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // These lookups need the layout inflated in init; container, seekBar and foldView stay
        // null until this runs.
        foldView = (FoldView) findViewById(R.id.foldView);

        foldView.configure(headWidth, subWidth, canFold);

        hideContainer();
    }

    public static abstract class SeekSubNode extends FoldListView.SubNode
    {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_SEEK = 16;

        public int type = TYPE_DEFAULT;
    }

    /**
     * Mirrors SeekBar.OnSeekBarChangeListener, with the selected sub node added as the first
     * argument.
     */
    public interface SeekBarChangeListener
    {
        void onProgressChanged2(FoldListView.SubNode subNode, SeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch2(FoldListView.SubNode subNode, SeekBar seekBar);
        void onStopTrackingTouch2(FoldListView.SubNode subNode, SeekBar seekBar);
    }

    /**
     * Must be called after onFinishInflate, since seekBar is assigned there, and after the fold
     * list view has its adapter. It replaces any listener already on the bar. Each callback asks
     * that adapter for the selected sub node.
     */
    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        // The adapter is read once here, so a different adapter set later is not the one the
        // callbacks query; any adapter that is not a FoldAdapter throws ClassCastException.
        subNodeSelector = (FoldListView.FoldAdapter) foldView.getFoldListView().getAdapter();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser)
            {
                // The selected sub node is fetched again on every event, so progress updates
                // follow selection changes made between them.
                listener.onProgressChanged2(subNodeSelector.getSelectedSubNode(), seekBar, i, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                listener.onStartTrackingTouch2(subNodeSelector.getSelectedSubNode(), seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                listener.onStopTrackingTouch2(subNodeSelector.getSelectedSubNode(), seekBar);
            }
        });
    }

    public interface SeekBarShowListener
    {
    }

    public void setOnSeekBarShowListener(SeekBarShowListener listener) {
        this.seekBarShowListener = listener;
    }

    public void setOnSubNodeClickListener(FoldListView.OnSubNodeClickListener l)
    {
        this.subNodeClickListener = l;
        // Stored here and passed on through FoldView to the FoldListView.
        foldView.setOnSubNodeClickListener(l);
    }
}
