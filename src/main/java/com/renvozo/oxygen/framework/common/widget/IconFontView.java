/*
 * Shows icon-font glyphs in a TextView and swaps the glyph string as the view's pressed, selected,
 * focused and enabled states change. Each refreshDrawableState rebuilds the list of current
 * states, then updateText picks a string resource. It looks first in a map set from code through
 * setStateListText, then in single-state entries parsed from XML attributes in initAttributes. If
 * neither lookup yields a positive resource id, the existing text stays.
 */
package com.renvozo.oxygen.framework.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标类字体 view
 */

@SuppressLint("AppCompatCustomView")
public class IconFontView extends TextView {

    /**
     * Map set from code. When it is non-null and finds a match, it takes precedence over the
     * XML-derived stateTextMap.
     */
    @Nullable
    private StateTextMap stateListText;

    /**
     * Built once from XML attributes; each entry holds exactly one state.
     */
    private final StateTextMap stateTextMap = new StateTextMap();
    /**
     * Holds one state from each of the four pairs, rebuilt on every refreshDrawableState.
     */
    private final List<StateEnum> currentStates = new ArrayList<>();

    public IconFontView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public IconFontView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public IconFontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * XML entries are scanned in attribute order, and the first whose state appears in
     * currentStates wins. Example: with entries PRESSED->a and SELECTED->b and current states
     * UNPRESSED, SELECTED, UNFOCUSED and ENABLED, PRESSED finds no match and SELECTED does, so b
     * is shown.
     */
    private void updateText() {
        if (applyStateListText()) {
            return;
        }
        int txtRes = 0;
        for (StateTextMap.StateTextEntry entry : this.stateTextMap.entries) {
            // Every entry here comes from initAttributes with a one-element array, so index 0
            // always exists.
            StateEnum state = entry.getStates()[0]; // 目前只支持单个 state 的图标字体切换
            for (StateEnum currentState : this.currentStates) {
                if (state == currentState) {
                    txtRes = entry.getTextRes();
                    break;
                }
            }
            // A zero id, from an attribute that is not a resource, counts as no match, and the
            // scan moves on to the next entry.
            if (txtRes > 0) {
                break;
            }
        }
        if (txtRes > 0) {
            setText(txtRes);
        }
    }

    //初始化属性
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        setIncludeFontPadding(false);
        Typeface typeface = TypefaceManager.getInstance(context).getTypeface();
        setTypeface(typeface);

        // 设置居中
        TypedArray gravityAttr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        // An XML gravity is honoured; CENTER applies only when none is given.
        setGravity(gravityAttr.getInt(0, Gravity.CENTER));
        gravityAttr.recycle();

        // 初始化自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconFontView);
        // getIndexCount and getIndex visit only the attributes actually set, so states left
        // unspecified add no entry.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attrIndex = typedArray.getIndex(i);
            int txt = typedArray.getResourceId(attrIndex, 0);
            StateEnum state = null;
            if (attrIndex == R.styleable.IconFontView_pressed_text) {
                state = StateEnum.PRESSED;
            }

            if (attrIndex == R.styleable.IconFontView_unpressed_text) {
                state = StateEnum.UNPRESSED;
            }

            if (attrIndex == R.styleable.IconFontView_selected_text) {
                state = StateEnum.SELECTED;
            }

            if (attrIndex == R.styleable.IconFontView_unselected_text) {
                state = StateEnum.UNSELECTED;
            }

            if (attrIndex == R.styleable.IconFontView_focused_text) {
                state = StateEnum.FOCUSED;
            }

            if (attrIndex == R.styleable.IconFontView_unfocused_text) {
                state = StateEnum.UNFOCUSED;
            }

            if (attrIndex == R.styleable.IconFontView_enabled_text) {
                state = StateEnum.ENABLED;
            }

            if (attrIndex == R.styleable.IconFontView_disabled_text) {
                state = StateEnum.DISABLED;
            }

            // Attributes other than the eight state texts leave state null and are skipped.
            if (state != null) {
                this.stateTextMap.addState(new StateEnum[]{state}, txt);
            }
        }
        typedArray.recycle();
    }

    /**
     * 设置 state list text mapping,会替换掉从 xml 解析所得的 mapping
     *
     * @param stateTextMap state list text mapping
     */
    public void setStateListText(@Nullable StateTextMap stateTextMap) {
        // Replaces any earlier map rather than merging with it, and null returns to XML-only
        // lookup. If refreshDrawableState has not run yet, currentStates is empty, and only an
        // entry with no states can match.
        this.stateListText = stateTextMap;
        updateText();
    }

    /**
     * 应用 state list text, 注意:会替换掉 xml 解析所得的 mapping 中相同 state
     *
     * @return 是否应用有效的text
     */
    private boolean applyStateListText() {
        if (this.stateListText == null) {
            return false;
        }
        int txtRes = this.stateListText.findTextResource(this.currentStates);
        // A miss returns false so that updateText falls back to the XML map.
        if (txtRes <= 0) {
            return false;
        }

        setText(txtRes);

        return true;
    }

    /**
     * 根据当前状态更新状态列表
     */
    private void updateCurrentStates() {
        // Exactly one state of each pair is added, so the list always holds four entries.
        this.currentStates.clear();

        //是否被按下
        if (isPressed()) {
            this.currentStates.add(StateEnum.PRESSED);
        } else {
            this.currentStates.add(StateEnum.UNPRESSED);
        }

        //是否被选中
        if (isSelected()) {
            this.currentStates.add(StateEnum.SELECTED);
        } else {
            this.currentStates.add(StateEnum.UNSELECTED);
        }

        if (isFocused()) {
            this.currentStates.add(StateEnum.FOCUSED);
        } else {
            this.currentStates.add(StateEnum.UNFOCUSED);
        }

        //是否可用
        if (isEnabled()) {
            this.currentStates.add(StateEnum.ENABLED);
        } else {
            this.currentStates.add(StateEnum.DISABLED);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // States must be rebuilt before updateText, which reads currentStates.
        updateCurrentStates();
        updateText();
    }

    /**
     * An ordered list of state combinations mapped to text resources. Lookup returns the first
     * entry whose states all appear in the current list, so an earlier, broader entry shadows a
     * later, more specific one.
     */
    public static class StateTextMap {

        private final List<StateTextEntry> entries = new ArrayList<>();

        @StringRes
        private int findTextResource(@NonNull List<StateEnum> currentStates) {
            // Example: entries [PRESSED, SELECTED]->a and [SELECTED]->b with current states
            // UNPRESSED and SELECTED. The first entry fails on PRESSED and breaks out; the second
            // matches at i=0, which is its last index, and returns b.
            for (StateTextEntry entry : this.entries) {
                StateEnum[] states = entry.getStates();
                // special case for when no states are listed
                if (states.length == 0) {
                    // An entry with no states matches anything, so entries after it are never
                    // reached.
                    return entry.textRes;
                }
                // for each state, make sure that we match
                for (int i = 0; i < states.length; i++) {
                    StateEnum state = states[i];
                    boolean matches = false;
                    for (StateEnum currentState : currentStates) {
                        if (state == currentState) {
                            matches = true;
                            break;
                        }
                    }
                    // we cannot match, bail!
                    if (!matches) {
                        break;
                    }
                    // we have matched all, record the pattern
                    if (i == states.length - 1) {
                        // Reached only when every earlier state matched, because any mismatch
                        // breaks out first.
                        return entry.getTextRes();
                    }
                }
            }
            // Zero means no match; the caller then keeps the current text or falls back to the XML
            // map.
            return 0;
        }

        public void addState(@NonNull IconFontView.StateEnum[] states, @StringRes int txtRes) {
            // Entries are appended, so insertion order is lookup priority. The array is stored as
            // passed, not copied.
            this.entries.add(new StateTextEntry(states, txtRes));
        }

        private class StateTextEntry {

            @NonNull
            private StateEnum[] states;

            @StringRes
            private int textRes;

            private StateTextEntry(@NonNull StateEnum[] states, int textRes) {
                this.states = states;
                this.textRes = textRes;
            }

            @NonNull
            private StateEnum[] getStates() {
                return this.states;
            }

            private int getTextRes() {
                return this.textRes;
            }
        }
    }

    /**
     * Each view state is split into a present and an absent constant, so text can be tied to a
     * state being off.
     */
    public enum StateEnum {
        PRESSED,
        UNPRESSED,
        SELECTED,
        UNSELECTED,
        FOCUSED,
        UNFOCUSED,
        ENABLED,
        DISABLED,
    }
}
