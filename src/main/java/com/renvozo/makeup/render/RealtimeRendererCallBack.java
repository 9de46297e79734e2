/*
 * Routes three kinds of renderer events to optional listeners registered through the public
 * setters. The private dispatch methods have no caller in this class, and the @Keep annotation
 * keeps the class from being removed or renamed by code shrinking. Each dispatch method does
 * nothing when its listener is unset.
 */
package com.renvozo.makeup.render;

import android.support.annotation.Keep;

@Keep
public class RealtimeRendererCallBack {

    private ListenerInputInfoKeyCallback inputInfoKeyCallback;
    private ListenerCurrentEffectTriggerCallback currentEffectTriggerCallback;
    private ListenerArReadyCallBack arReadyCallback;

    private void inputInfoKeyCallback(Object renderer, String input) {
        if(inputInfoKeyCallback != null) {
            // String.split drops trailing empty pieces, so "a;;b;" becomes ["a", "", "b"] and
            // "a;b" becomes two entries.
            String[] inputParts = input.split(";");
            inputInfoKeyCallback.inputInfoKeyCallback(renderer, inputParts);
        }
    }

    private void currentEffectTriggerCallback(Object effect) {
        if(currentEffectTriggerCallback !=null) {
            currentEffectTriggerCallback.currentEffectTriggerCallback(effect);
        }
    }

    private void arRendererReady(Object renderer, boolean isReady) {
        if(arReadyCallback !=null) {
            arReadyCallback.arRendererReadyCallback(renderer, isReady);
        }
    }

    public interface ListenerCurrentEffectTriggerCallback {
        void currentEffectTriggerCallback(Object effect);
    }

    public interface ListenerInputInfoKeyCallback {
        void inputInfoKeyCallback(Object renderer, String[] input);
    }


    public interface ListenerArReadyCallBack {
        void arRendererReadyCallback(Object renderer, boolean isReady);
    }

    public void setListenerInputInfoKeyCallback(ListenerInputInfoKeyCallback listenerInputInfoKeyCallback) {
        this.inputInfoKeyCallback = listenerInputInfoKeyCallback;
    }

    public void setListenerCurrentEffectTriggerCallback(ListenerCurrentEffectTriggerCallback listenerCurrentEffectTriggerCallback) {
        this.currentEffectTriggerCallback = listenerCurrentEffectTriggerCallback;
    }

    /**
     * Stores the ready listener used by arRendererReady, despite the setter's name.
     */
    public void setListenerRendererCallBack(ListenerArReadyCallBack listenerArReadyCallback) {
        this.arReadyCallback = listenerArReadyCallback;
    }
}
