/*
 * Custom view that draws a selection marker on an album thumbnail. In plain mode it draws the
 * checked or unchecked drawable according to the checked flag. In countable mode it draws the
 * checked drawable with the selection number on top, or the unchecked drawable when the number is
 * Integer.MIN_VALUE, the value SelectionManager.getSelectedIndex returns for unselected items.
 * Drawables come from XML attributes or fall back to defaults and are centred in onSizeChanged;
 * startBounceAnimation plays a scale pulse.
 */
package com.renvozo.myxj.album2.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.interpolator.ElasticOutInterpolator;

public class CheckView extends View{


    private static final String tag=CheckView.class.getSimpleName();
    private boolean enabled=true;

    /**
     * 是否有顺序
     */
    private boolean countable;
    private boolean checked;

    /**
     * Read only in countable mode: a 1-based position, or Integer.MIN_VALUE for unselected.
     */
    private int checkedNum;
    private Drawable checkDrawable;
    private Drawable unCheckDrawable;
    /*
     checker下文本的画笔
     */
    private TextPaint textPaint;
    /**
     * Display density, used to size the number text at 12 dp.
     */
    private float density;
    /*
    动画效果
     */
    private AnimatorSet animatorSet;

    public CheckView(Context context) {
        super(context);
        initAttributes(context,null);
    }

    public CheckView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    /**
     * Places the drawable at its intrinsic size, centred in the view; for example, a width of 60
     * and an intrinsic width of 40 give an offset of 10 and horizontal bounds from 10 to 50.
     */
    private void centerDrawable(int width, int height, Drawable drawable){
        int intrinsicWidth=drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int offsetX=(width-intrinsicWidth)/2;
        int offsetY=(height-intrinsicHeight)/2;
        drawable.setBounds(offsetX,offsetY,offsetX+intrinsicWidth,offsetY+intrinsicHeight);
    }

    /**
     * Attributes missing from XML, or a null attrs from the one-argument constructor, fall back to
     * the default select and unselect drawables.
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs){
        density = context.getResources().getDisplayMetrics().density;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckView);
        checkDrawable=ta.getDrawable(R.styleable.CheckView_check_drawable);
        if(checkDrawable==null){
            checkDrawable = ResourceUtils.getDrawable(R.drawable.album_thumb_check_select_bg);
        }
        unCheckDrawable=ta.getDrawable(R.styleable.CheckView_un_check_drawable);
        if(unCheckDrawable==null){
            unCheckDrawable = ResourceUtils.getDrawable(R.drawable.album_thumb_check_un_select_bg);
        }
        ta.recycle();
    }

    /**
     * Created lazily, on the first draw that shows a number.
     */
    private void initPaint(){
        if(textPaint==null){
            textPaint=new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(12*density);
        }
    }

    /**
     * 缩放动画效果
     */
    public void startBounceAnimation(){
        // Built once and reused, so repeated calls do not allocate; the scale runs 1.0 to 1.3 and
        // back to 1.0 over 1000 ms.
        if(animatorSet==null){
            animatorSet=new AnimatorSet();
            ObjectAnimator scaleX=ObjectAnimator.ofFloat(this,"scaleX",1.0f,1.3f,1.0f);
            ObjectAnimator scaleY=ObjectAnimator.ofFloat(this,"scaleY",1.0f,1.3f,1.0f);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new ElasticOutInterpolator(0.4f));
            animatorSet.playTogether(scaleX,scaleY);
        }
        // A tap during a running pulse is ignored rather than restarting the pulse.
        if(!animatorSet.isRunning()){
            animatorSet.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable checker;
        if(countable){
            if(checkedNum!=Integer.MIN_VALUE){
                initPaint();
                String drawString=String.valueOf(checkedNum);
                // Because ascent is negative, (height - descent - ascent) / 2 centres the glyphs
                // vertically; for example, height 40, ascent -11 and descent 3 give a baseline of
                // 24.
                int offsetX= (int) ((getWidth()-textPaint.measureText(drawString))/2);
                int offsetY= (int) (getHeight()-textPaint.descent()-textPaint.ascent())/2;
                /*
                 0、选择状态，显示数字
                 1、非选择状态显示默认
                 */
                checker=checkDrawable;
                checker.draw(canvas);
                canvas.drawText(drawString,offsetX,offsetY,textPaint);
            }else{
                checker=unCheckDrawable;
                checker.draw(canvas);
            }
        }else{
            /*
              根据选中的状态显示不同
             */
            if(checked){
                checker=checkDrawable;
            }else{
                checker=unCheckDrawable;
            }
            checker.draw(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw draws at the bounds set here and does not set them itself.
        centerDrawable(w,h,checkDrawable);
        centerDrawable(w,h,unCheckDrawable);
    }

    /**
     * 设置图片的选中状态
     */
    public void setChecked(boolean checked){
        // Only warns in countable mode; the flag is still stored, but onDraw ignores it in that
        // mode.
        if(countable){
            Debug.warn(tag, "CheckView is countable, call setCheckedNum() instead.");
        }
        this.checked=checked;
        invalidate();
    }

    /***
     *设置选中后状态的提醒顺
     * @param checkedNum 状态顺序
     */

    public void setCheckedNum(int checkedNum){
        if(!countable)
            Debug.warn(tag, "CheckView is not countable, call setChecked() instead.");
        // Integer.MIN_VALUE is the accepted unselected marker; other values of 0 or below only log
        // a warning and are still stored.
        if(checkedNum!=Integer.MIN_VALUE && checkedNum<=0)
            Debug.warn(tag, "checked num can't be negative.");
        this.checkedNum=checkedNum;
        invalidate();
    }

    /**
     * Does not invalidate, so the new mode appears on the next redraw, such as after setChecked or
     * setCheckedNum.
     */
    public void setCountable(boolean countable){
        this.countable=countable;
    }

    @Override
    public void setEnabled(boolean enabled){
        // Keeps its own flag and redraws only when the value changes.
        if(this.enabled!=enabled){
            this.enabled=enabled;
            invalidate();
        }
    }
}
