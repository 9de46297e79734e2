/*
 * Image view that holds one TranslationAnimationLayer. Every constructor registers the layer with
 * the layer manager, and this class then forwards bitmap, callback and animation calls to it. All
 * drawing and animation happen inside the layer; this class only exposes it to callers.
 */
package com.renvozo.oxygen.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;

public class AiRealtimeFilterImageView extends AbsLayerContainer {
    private TranslationAnimationLayer translationLayer;

    public AiRealtimeFilterImageView(Context context) {
        super(context);
        initLayer(getContext(), null);
    }

    public AiRealtimeFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer(getContext(), attrs);
    }

    public AiRealtimeFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer(getContext(), attrs);
    }

    protected void initLayer(Context context, AttributeSet attr) {
        // 初始化效果图动画layer
        translationLayer = new TranslationAnimationLayer(this);
        getLayerManager().addLayer("TAG_TRANSLATION_ANIMATION_LAYER", translationLayer);
    }

    public void startAnimation(boolean forward) {
        // Posting runs the start on the UI thread after work already queued there. The layer
        // ignores the start if it has no bitmap, no size yet, or is already animating.
        post(new Runnable() {
            @Override
            public void run() {
                translationLayer.startAnimation(forward);
            }
        });
    }

    /**
     * Returns the bitmap last passed to setEffectiveBitmap, or null if none has been set.
     */
    public Bitmap getEffectiveBitmap() {
        if (translationLayer == null) {
            return null;
        }
        return translationLayer.getBitmap();
    }

    public void setAnimationCallback(AnimationCallback callback) {
        translationLayer.setCallback(callback);
    }

    public void setEffectiveBitmap(final Bitmap newBitmap) {
        if (translationLayer == null) {
            return;
        }
        translationLayer.setBitmap(newBitmap);
    }

    public void setOriginalBitmap(final Bitmap originalBitmap) {
        if (translationLayer == null) {
            return;
        }
        translationLayer.setOriginalBitmap(originalBitmap);
    }

    /**
     * Handed to the layer, which calls onAnimationStart from its animator's start listener and
     * onAnimationEnd from its end listener.
     */
    public interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
