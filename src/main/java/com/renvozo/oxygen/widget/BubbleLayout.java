/*
 * Draws a rounded bubble with a triangular pointer on one side behind its children, using a
 * horizontal gradient fill and a drop shadow, and reports touches that land outside that shape.
 * Styled attributes are read once in the constructor. updatePadding keeps children clear of the
 * pointer, and buildPath turns size, padding and pointer settings into the outline. The outline is
 * rebuilt on each size change and inside the overridden invalidate and postInvalidate, so setters
 * that only store a value take effect on the next of those calls. Pointer and shadow settings plus
 * the computed geometry are kept in a Bundle across state saving.
 */
package com.renvozo.oxygen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.R;

/**
 * 气泡布局
 *
 */

public class BubbleLayout extends FrameLayout
{
    /**
     * Edges of the bubble body (the rectangle without the pointer) in view pixels; buildPath
     * recomputes them on every call.
     */
    private int bottom;
    private int bubbleColor;
    private int bubbleRadius;
    /**
     * Reused on each ACTION_DOWN to test whether the touch lies inside the current outline.
     */
    private Region clipRegion = new Region();
    private EdgeClickListener edgeClickListener;
    /**
     * Last size passed to onSizeChanged; buildPath derives every edge from it, so an outline built
     * before the first size change is based on zero.
     */
    private int height;
    private int left;
    private LookEnum look;
    private int lookLength;
    /**
     * Offset of the pointer's start, measured from the view's left edge for TOP/BOTTOM and from
     * its top edge for LEFT/RIGHT; buildPath clamps it to the body.
     */
    private int lookPosition;
    private int lookWidth;
    /**
     * Gap between the view edge and the body on every side; child padding is twice this.
     */
    private int padding;
    private Paint paint;
    private Path path;
    private int right;
    private int shadowColor;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;
    private int top;
    private int width;

    public interface EdgeClickListener
    {
        void onEdgeClick();
    }

    public enum LookEnum
    {
        LEFT(1),
        TOP(2),
        RIGHT(3),
        BOTTOM(4);
        
        int value;

        /**
         * Values 1 to 4 map in declaration order; any other value falls back to BOTTOM.
         */
        public static LookEnum getType(int value)
        {
            switch(value)
            {
                case 1:
                    return LEFT;
                case 2:
                    return TOP;
                case 3:
                    return RIGHT;
                case 4:
                    return BOTTOM;
                default:
                    return BOTTOM;
            }
        }
        LookEnum(int value)
        {
            this.value = value;
        }
    }

    public BubbleLayout(Context context)
    {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setLayerType(1, null);
        // A FrameLayout skips onDraw unless this flag is cleared, and the bubble is painted there.
        setWillNotDraw(false);
        // Must run before updatePadding, which reads look, padding and lookLength.
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout, defStyle, 0));
        paint = new Paint(5);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
        updatePadding();
    }

    private void readAttributes(TypedArray ta)
    {
        // The indices are positions in the BubbleLayout styleable array; an unknown look value
        // becomes BOTTOM through getType.
        look = LookEnum.getType(ta.getInt(3, LookEnum.BOTTOM.value));
        lookPosition = ta.getDimensionPixelOffset(5, 0);
        lookWidth = ta.getDimensionPixelOffset(6, DeviceUtil.dpToPx(getContext(), 17.0f));
        lookLength = ta.getDimensionPixelOffset(4, DeviceUtil.dpToPx(getContext(), 17.0f));
        shadowRadius = ta.getDimensionPixelOffset(8, DeviceUtil.dpToPx(getContext(), 3.3f));
        shadowX = ta.getDimensionPixelOffset(9, DeviceUtil.dpToPx(getContext(), 1.0f));
        shadowY = ta.getDimensionPixelOffset(10, DeviceUtil.dpToPx(getContext(), 1.0f));
        bubbleRadius = ta.getDimensionPixelOffset(2, DeviceUtil.dpToPx(getContext(), 7.0f));
        padding = ta.getDimensionPixelOffset(1, DeviceUtil.dpToPx(getContext(), 8.0f));
        shadowColor = ta.getColor(7, -7829368);
        bubbleColor = ta.getColor(0, -1);
        // Recycled here, so the array must not be used after this method.
        ta.recycle();
    }

    private void buildPath()
    {
        // Every corner of the path, pointer tip included, is rounded with bubbleRadius, and the
        // shadow is set from the current shadow fields.
        paint.setPathEffect(new CornerPathEffect((float)this.bubbleRadius));
        paint.setShadowLayer((float)this.shadowRadius, (float)this.shadowX, (float)this.shadowY, this.shadowColor);
        // The body is inset by padding on all sides and by lookLength on the pointer's side.
        // Example: width 200, height 100, padding 8, lookLength 17 and look BOTTOM give left 8,
        // top 8, right 192, bottom 75.
        this.left = this.padding + (this.look == LookEnum.LEFT ? this.lookLength : 0);
        this.top = this.padding + (this.look == LookEnum.TOP ? this.lookLength : 0);
        this.right = (this.width - this.padding) - (this.look == LookEnum.RIGHT ? this.lookLength : 0);
        this.bottom = (this.height - this.padding) - (this.look == LookEnum.BOTTOM ? this.lookLength : 0);
        int color0 = Color.parseColor("#F46351");
        int color1 = Color.parseColor("#FE9273");

        // The gradient runs horizontally from the middle to the right edge, and CLAMP fills the
        // left half with the first color. The integer division rounds the start down for odd
        // widths.
        LinearGradient startToEndDiagonalGradient = new LinearGradient(this.width/2, 0, this.width, 0, new int[] { color0, color1 }, null,Shader.TileMode.CLAMP);

        paint.setShader(startToEndDiagonalGradient);
        // Cleared before each rebuild so outlines do not pile up.
        path.reset();

        // Vertical start of a LEFT/RIGHT pointer. If lookPosition plus lookLength passes bottom,
        // it is pulled back to bottom minus lookWidth, and it never rises above padding. With
        // bottom 75, lookLength 17 and lookWidth 17, lookPosition 70 becomes 58 and lookPosition 0
        // becomes 8.
        int lookPositionMin = this.padding;
        int lookPositionY = this.lookPosition;
        if (lookPositionY + this.lookLength > this.bottom)
        {
            lookPositionY = this.bottom - this.lookWidth;
        }
        if (lookPositionY > this.padding)
        {
            lookPositionMin = lookPositionY;
        }
        // Same clamping done horizontally against right, giving the start x of a TOP/BOTTOM
        // pointer.
        int lookPositionX = this.lookPosition;
        int lookPositionMax = this.padding;
        if (lookPositionX + this.lookLength > this.right)
        {
            lookPositionX = this.right - this.lookWidth;
        }
        if (lookPositionX > this.padding)
        {
            lookPositionMax = lookPositionX;
        }
        // Each case starts at the pointer base on the body edge, goes out lookLength to a tip half
        // a lookWidth along, returns to the edge, then traces the body corners; close joins the
        // last corner to the start.
        switch (look)
        {
            case BOTTOM:
                this.path.moveTo((float)lookPositionMax, (float)this.bottom);
                this.path.rLineTo((float)(this.lookWidth / 2), (float)this.lookLength);
                this.path.rLineTo((float)(this.lookWidth / 2), (float) -this.lookLength);
                this.path.lineTo((float)this.right, (float)this.bottom);
                this.path.lineTo((float)this.right, (float)this.top);
                this.path.lineTo((float)this.left, (float)this.top);
                this.path.lineTo((float)this.left, (float)this.bottom);
                break;
            case TOP:
                this.path.moveTo((float)lookPositionMax, (float)this.top);
                this.path.rLineTo((float)(this.lookWidth / 2), (float) -this.lookLength);
                this.path.rLineTo((float)(this.lookWidth / 2), (float)this.lookLength);
                this.path.lineTo((float)this.right, (float)this.top);
                this.path.lineTo((float)this.right, (float)this.bottom);
                this.path.lineTo((float)this.left, (float)this.bottom);
                this.path.lineTo((float)this.left, (float)this.top);
                break;
            case LEFT:
                this.path.moveTo((float)this.left, (float)lookPositionMin);
                this.path.rLineTo((float) -this.lookLength, (float)(this.lookWidth / 2));
                this.path.rLineTo((float)this.lookLength, (float)(this.lookWidth / 2));
                this.path.lineTo((float)this.left, (float)this.bottom);
                this.path.lineTo((float)this.right, (float)this.bottom);
                this.path.lineTo((float)this.right, (float)this.top);
                this.path.lineTo((float)this.left, (float)this.top);
                break;
            case RIGHT:
                this.path.moveTo((float)this.right, (float)lookPositionMin);
                this.path.rLineTo((float)this.lookLength, (float)(this.lookWidth / 2));
                this.path.rLineTo((float) -this.lookLength, (float)(this.lookWidth / 2));
                this.path.lineTo((float)this.right, (float)this.bottom);
                this.path.lineTo((float)this.left, (float)this.bottom);
                this.path.lineTo((float)this.left, (float)this.top);
                this.path.lineTo((float)this.right, (float)this.top);
                break;
        }
        this.path.close();
    }

    public void updatePadding()
    {
        // Children are inset by twice padding on every side, plus lookLength on the pointer's
        // side. With padding 8 and lookLength 17 on BOTTOM, that is 16, 16, 16 and 33.
        int p = this.padding * 2;
        switch (look)
        {
        case BOTTOM:
            setPadding(p, p, p, this.lookLength + p);
            break;
        case TOP:
            setPadding(p, this.lookLength + p, p, p);
            break;
        case LEFT:
            setPadding(this.lookLength + p, p, p, p);
            break;
        case RIGHT:
            setPadding(p, p, this.lookLength + p, p);
            break;
        default:
            break;
        }
    }

    public int getBubbleColor()
    {
        return this.bubbleColor;
    }

    public int getBubbleRadius()
    {
        return this.bubbleRadius;
    }

    public LookEnum getLook()
    {
        return this.look;
    }

    public int getLookLength()
    {
        return this.lookLength;
    }

    public int getLookPosition()
    {
        return this.lookPosition;
    }

    public int getLookWidth()
    {
        return this.lookWidth;
    }

    /**
     * Returns the live Paint and Path used for drawing, so changes show on the next draw; each
     * buildPath overwrites the path effect, shadow, shader and outline.
     */
    public Paint getPaint()
    {
        return this.paint;
    }

    public Path getPath()
    {
        return this.path;
    }

    public int getShadowColor()
    {
        return this.shadowColor;
    }

    public int getShadowRadius()
    {
        return this.shadowRadius;
    }

    public int getShadowX()
    {
        return this.shadowX;
    }

    public int getShadowY()
    {
        return this.shadowY;
    }

    /**
     * buildPath runs synchronously on the caller's thread before the redraw is requested.
     */
    @Override
    public void invalidate()
    {
        buildPath();
        super.invalidate();
    }

    /**
     * super.onDraw runs first, and a ViewGroup draws its children after onDraw, so the bubble sits
     * behind the child views.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * Keys must match onSaveInstanceState. The outline is not rebuilt here; the next buildPath
     * recomputes left, top, right and bottom from the restored width and height. look, padding and
     * bubble color are not in the saved state, so they keep their current values.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle)state;
            this.lookPosition = bundle.getInt("mLookPosition");
            this.lookWidth = bundle.getInt("mLookWidth");
            this.lookLength = bundle.getInt("mLookLength");
            this.shadowColor = bundle.getInt("mShadowColor");
            this.shadowRadius = bundle.getInt("mShadowRadius");
            this.shadowX = bundle.getInt("mShadowX");
            this.shadowY = bundle.getInt("mShadowY");
            this.bubbleRadius = bundle.getInt("mBubbleRadius");
            this.width = bundle.getInt("mWidth");
            this.height = bundle.getInt("mHeight");
            this.left = bundle.getInt("mLeft");
            this.top = bundle.getInt("mTop");
            this.right = bundle.getInt("mRight");
            this.bottom = bundle.getInt("mBottom");
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The superclass state is nested under "instanceState" so that onRestoreInstanceState can
        // hand exactly that object back to super.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("mLookPosition", this.lookPosition);
        bundle.putInt("mLookWidth", this.lookWidth);
        bundle.putInt("mLookLength", this.lookLength);
        bundle.putInt("mShadowColor", this.shadowColor);
        bundle.putInt("mShadowRadius", this.shadowRadius);
        bundle.putInt("mShadowX", this.shadowX);
        bundle.putInt("mShadowY", this.shadowY);
        bundle.putInt("mBubbleRadius", this.bubbleRadius);
        bundle.putInt("mWidth", this.width);
        bundle.putInt("mHeight", this.height);
        bundle.putInt("mLeft", this.left);
        bundle.putInt("mTop", this.top);
        bundle.putInt("mRight", this.right);
        bundle.putInt("mBottom", this.bottom);
        return bundle;
    }

    /**
     * Runs after layout with the new size; the outline is rebuilt directly here rather than
     * through invalidate.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        buildPath();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        // getAction is compared without masking, so only the first finger's down matches, and a
        // second finger's pointer-down is ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            RectF rectF = new RectF();
            this.path.computeBounds(rectF, true);
            // The region is rebuilt from the current path on every down and bounded by the path's
            // bounds cast to int, so it follows any change to the outline.
            this.clipRegion.setPath(this.path, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
            // A touch in the padding or shadow margin outside the bubble calls the listener. The
            // event still goes to super, so normal click handling continues.
            if (this.edgeClickListener != null && !this.clipRegion.contains((int)event.getX(), (int)event.getY()))
            {
                this.edgeClickListener.onEdgeClick();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void postInvalidate()
    {
        // buildPath runs on whichever thread calls this; only the redraw itself is posted.
        buildPath();
        super.postInvalidate();
    }

    public void setBubbleColor(int bubbleColor)
    {
        this.bubbleColor = bubbleColor;
    }

    public void setBubbleRadius(int bubbleRadius)
    {
        this.bubbleRadius = bubbleRadius;
    }

    /**
     * Passing null makes updatePadding throw NullPointerException when it switches on look. The
     * outline changes only on the next invalidate, postInvalidate or size change.
     */
    public void setLook(LookEnum look)
    {
        this.look = look;
        updatePadding();
    }

    /**
     * Refreshes child padding for the new length; as with setLook, the outline waits for the next
     * rebuild.
     */
    public void setLookLength(int lookLength)
    {
        this.lookLength = lookLength;
        updatePadding();
    }

    /**
     * Only stored; like the shadow and width setters, it takes effect on the next rebuild.
     */
    public void setLookPosition(int lookPosition)
    {
        this.lookPosition = lookPosition;
    }

    public void setLookWidth(int lookWidth)
    {
        this.lookWidth = lookWidth;
    }

    public void setOnClickEdgeListener(EdgeClickListener listener)
    {
        this.edgeClickListener = listener;
    }

    public void setShadowColor(int shadowColor)
    {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(int shadowRadius)
    {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowX(int shadowX)
    {
        this.shadowX = shadowX;
    }

    public void setShadowY(int shadowY)
    {
        this.shadowY = shadowY;
    }
}
