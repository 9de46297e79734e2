/*
 * A SwitchCompat with a setter that changes the checked state without the thumb sliding.
 */
package com.renvozo.oxygen.framework.common.widget.ksw;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * 开关按钮；setCheckedImmediately 切换状态时不播放滑动动画
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        // Must follow setChecked, since it jumps the drawables to the state that call just set.
        jumpDrawablesToCurrentState();
    }
}
