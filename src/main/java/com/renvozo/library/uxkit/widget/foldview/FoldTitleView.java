/*
 * Draws section titles for a horizontal fold list: for each open head node it paints the node's
 * name centered across that node's horizontal extent, with a line on either side. FoldTitleView is
 * a ViewGroup holding one InnerTitleView that does all the drawing; styling and the head and sub
 * extents come from the FoldView attributes in init and can be replaced through setWidths, which
 * FoldView.configure also calls. measureNode gives each node's extent, and onDraw walks the nodes
 * left to right, adding up those extents.
 */
package com.renvozo.library.uxkit.widget.foldview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.oxygen.R;

import java.util.ArrayList;

public class FoldTitleView extends ViewGroup
{
    private static final String TAG = "FoldTitleView";

    private InnerTitleView titleView;
    /**
     * -1 means no content width is known, in which case onLayout gives the inner view zero size.
     */
    private int contentWidth;

    private int headWidth;
    private int subWidth;

    public FoldTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public FoldTitleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        titleView = new InnerTitleView(context);
        addViewInLayout(titleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentWidth = -1;
        // A text size default of 0 defers sizing to InnerTitleView.onSizeChanged, which derives it
        // from the view height.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FoldView);
        int titleLineMargin = a.getDimensionPixelSize(R.styleable.FoldView_FV_TITLE_LINE_MARGIN, 3);
        int titleTextMargin = a.getDimensionPixelSize(R.styleable.FoldView_FV_TITLE_TEXT_MARGIN, 3);
        int titleLineColor = a.getColor(R.styleable.FoldView_FV_TITLE_LINE_COLOR, Color.WHITE);
        float lineWidth = a.getDimension(R.styleable.FoldView_FV_TITLE_LINE_WIDTH, 1);
        int titleTextColor = a.getColor(R.styleable.FoldView_FV_TITLE_TEXT_COLOR, Color.WHITE);
        float titleTextSize = a.getDimension(R.styleable.FoldView_FV_TITLE_TEXT_SIZE, 0);

        headWidth = a.getDimensionPixelSize(R.styleable.FoldView_FV_HEAD_WIDTH, 0);
        subWidth = a.getDimensionPixelSize(R.styleable.FoldView_FV_SUB_WIDTH, 0);

        a.recycle();

        titleView.setStyle(titleTextColor, titleTextSize, titleTextMargin,
                           titleLineColor, titleLineMargin, lineWidth);
        // The inner view calls these extents heights, but they are the horizontal head and sub
        // widths.
        titleView.headHeight = headWidth;
        titleView.subHeight = subWidth;
    }

    /**
     * Sets the head and sub extents used to measure each title.
     * @param headWidth
     * @param subWidth
     */
    public void setWidths(int headWidth, int subWidth)
    {
        this.headWidth = headWidth;
        this.subWidth = subWidth;
        titleView.headHeight = headWidth;
        titleView.subHeight = subWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (contentWidth == -1) {
            titleView.layout(0, 0, 0, 0);
            return;
        }
        titleView.layout(0, 0, contentWidth, getMeasuredHeight());
    }

    private static class InnerTitleView extends View
    {
        /**
         * Nodes to draw, in left-to-right order, starting at startOffset.
         */
        private ArrayList<? extends TitleHeadNode> nodes;
        private int lineMargin = 0;
        private int textMargin = 0;
        private int lineColor = Color.WHITE;
        private int textColor = Color.WHITE;

        private float lineWidth = 1;
        private float textSize;
        private int headHeight;

        private int subHeight;
        private float baseline;

        private TextPaint textPaint = new TextPaint();
        private Paint linePaint;

        private int startOffset;

        public InnerTitleView(Context context)
        {
            super(context);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);

            linePaint = new Paint();
            linePaint.setAntiAlias(true);
        }

        /**
         * Returns a node's horizontal extent: headHeight if the head is visible plus subHeight per
         * sub node when open; e.g. head 40 and sub 30, visible and open with 3 sub nodes gives
         * 130, visible and closed gives 40.
         */
        public int measureNode(FoldListView.HeadNode node)
        {
            int height = 0;
            if (node.isVisible) {
                height += headHeight;
            }
            if (node.isOpen) {
                int nodeCount = node.subNodes.size();
                for (int i = 0; i < nodeCount; ++i) {
                    height += subHeight;
                }
            }
            return height;
        }

        public void setStyle(int textColor, float textSize, int textMargin,
                             int lineColor, int lineMargin, float lineWidth)
        {
            this.lineMargin = lineMargin;
            this.lineColor = lineColor;
            this.textSize = textSize;
            this.lineWidth = lineWidth;
            this.textMargin = textMargin;
            this.textColor = textColor;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            int offset = startOffset;
            if (nodes != null) {
                int size = nodes.size();
                for (int i = 0; i < size; ++i) {
                    TitleHeadNode node = nodes.get(i);

                    int nodeHeight = measureNode(node);
                    // Closed nodes draw nothing but still advance offset, so later titles land at
                    // the right x.
                    if (node.isOpen == false) {
                        offset += nodeHeight;
                    } else {
                        int nodeWidth = nodeHeight;
                        int startX = offset;
                        // When shouldCalculate is false and the head is visible, the title spans
                        // only the sub nodes, starting after the head extent.
                        if (node.shouldCalculate == false && node.isVisible) {
                            nodeWidth -= headHeight;
                            startX += headHeight;
                        }

                        String title = node.getName();
                        float textWidth = textPaint.measureText(title);

                        // The lines sit at the vertical middle of the view, while the text uses
                        // the baseline field set in onSizeChanged.
                        int baseline = (int) (getHeight() / 2f);
                        float textCenterX = startX + nodeWidth / 2f;

                        // A text colour of 0 uses the view's textColor.
                        if (node.mTextColor != 0) {
                            textPaint.setColor(node.mTextColor);
                        } else {
                            textPaint.setColor(textColor);
                        }
                        canvas.drawText(title, textCenterX, this.baseline, textPaint);

                        if (node.mLineColor != 0) {
                            linePaint.setColor(node.mLineColor);
                        } else {
                            linePaint.setColor(lineColor);
                        }
                        linePaint.setStrokeWidth(lineWidth);
                        // Each line gets half of what remains after the text and both margins on
                        // both sides; e.g. width 200, text 40 and margins of 3 give length 74, a
                        // left line from 3 to 77 and a right one from 123 to 197, leaving 3 px on
                        // either side of the text at 80 to 120.
                        float length = (nodeWidth - textWidth - lineMargin - lineMargin - textMargin - textMargin) / 2;
                        canvas.drawLine(startX + lineMargin, baseline, startX + lineMargin + length, baseline, linePaint);

                        canvas.drawLine(startX + textWidth + lineMargin + textMargin + textMargin + length, baseline,
                                        startX + nodeWidth - lineMargin, baseline, linePaint);

                        offset += nodeHeight;
                    }
                }
            }

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            // With no configured text size the text takes three quarters of the height, e.g. 30
            // for a height of 40.
            if (textSize <= 0) {
                textSize = h / 4f * 3;
            }
            textPaint.setTextSize(textSize);

            textPaint.setColor(textColor);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Places the baseline so the span from font top to bottom is centered vertically; h /
            // 2 is integer division.
            baseline = h / 2 + (fm.bottom - fm.top) / 2 - fm.bottom;
        }
    }

    /**
     * Head node with a title name, optional per-node colors and a flag for whether the title also
     * spans the head.
     */
    public static abstract class TitleHeadNode extends FoldListView.HeadNode
    {
        public String name;

        public String getName() {
            return name;
        }
        /**
         * 0: same color as lineColor, which is set in FoldView
         * otherwise: the color to use
         */
        public int mLineColor = 0;
        public int mTextColor = 0;

        /**
         * When true, the title is centered across the whole node, including a visible head.
         */
        public boolean shouldCalculate = false;
    }


}
