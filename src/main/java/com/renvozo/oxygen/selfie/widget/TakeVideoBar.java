package com.renvozo.oxygen.selfie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.oxygen.selfie.video.VideoDisc;

import java.util.ArrayList;

/**
 * The recorded segments of a video under the shutter: a bar up to the end of the last finished
 * segment, with a gap mark at each segment's end (the disc's slips, already in pixels).
 */
public class TakeVideoBar extends View {

    private final Paint barPaint = new Paint();
    private final Paint slipPaint = new Paint();
    private ArrayList<Float> slips;

    public TakeVideoBar(Context context) {
        this(context, null);
    }

    public TakeVideoBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.RED);
        slipPaint.setColor(Color.WHITE);
    }

    public void setData(VideoDisc videoDisc) {
        slips = videoDisc == null ? null : videoDisc.getSlips();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (slips == null || slips.isEmpty()) {
            return;
        }
        canvas.drawRect(0, 0, slips.get(slips.size() - 1), getHeight(), barPaint);
        for (Float slip : slips) {
            canvas.drawRect(slip, 0, slip + 4, getHeight(), slipPaint);
        }
    }
}
