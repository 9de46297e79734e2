package com.renvozo.oxygen.selfie.util;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The tip shown over the preview when the suit or filter changes: a name and a word, which fade
 * in, stay and fade out.
 */
public class TipAnimator {

    private static final long FADE_MS = 200;
    private static final long SHOW_MS = 1200;

    private static TextView nameView;
    private static View dividerView;
    private static TextView tipView;

    private static final Map<View, Runnable> pendingFades = new HashMap<>();

    public static void bindViews(TextView name, View divider, TextView tip) {
        nameView = name;
        dividerView = divider;
        tipView = tip;
    }

    /**
     * @param animate fade the tip in and out; otherwise it shows and hides at once
     */
    public static void show(String name, String tip, boolean animate) {
        if (nameView == null || tipView == null) {
            return;
        }
        nameView.setText(name);
        tipView.setText(tip);
        for (View view : new View[]{nameView, dividerView, tipView}) {
            if (view == null) {
                continue;
            }
            view.animate().cancel();
            view.setVisibility(View.VISIBLE);
            view.setAlpha(animate ? 0f : 1f);
            view.animate().alpha(1f).setDuration(animate ? FADE_MS : 0).withEndAction(null).start();
            final View shown = view;
            view.animate().setStartDelay(0);
            Runnable fadeOut = new Runnable() {
                @Override
                public void run() {
                    shown.animate().alpha(0f).setDuration(FADE_MS).start();
                }
            };
            view.removeCallbacks(pendingFades.put(view, fadeOut));
            view.postDelayed(fadeOut, SHOW_MS);
        }
    }

    /**
     * Keeps the tip over the middle of the preview rect.
     */
    public static void applyRect(Rect previewRect) {
        if (nameView == null || previewRect == null || previewRect.isEmpty()) {
            return;
        }
        View parent = (View) nameView.getParent();
        if (parent != null) {
            parent.setTranslationY(previewRect.centerY() - parent.getHeight() / 2f - parent.getTop());
        }
    }

    public static void reset() {
        for (View view : new View[]{nameView, dividerView, tipView}) {
            if (view != null) {
                view.animate().cancel();
                view.setVisibility(View.GONE);
            }
        }
        pendingFades.clear();
        nameView = null;
        dividerView = null;
        tipView = null;
    }
}
