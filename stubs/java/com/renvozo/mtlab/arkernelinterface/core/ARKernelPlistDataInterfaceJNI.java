package com.renvozo.mtlab.arkernelinterface.core;

/**
 * Stand-in for a parsed AR effect configuration (native AR engine): it has no parts and no
 * background music; it keeps its layer and whether it is applied.
 */
public class ARKernelPlistDataInterfaceJNI {

    private final String path;
    private int layer;
    private boolean apply;

    ARKernelPlistDataInterfaceJNI(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public boolean isApply() {
        return apply;
    }

    public ARKernelPartControlInterfaceJNI[] getPartControl() {
        return new ARKernelPartControlInterfaceJNI[0];
    }

    public boolean prepare() {
        return true;
    }

    public void resetState() {
    }

    public boolean hasBGM() {
        return false;
    }

    public void playBGM() {
    }

    public void replayBGM() {
    }

    public void stopBGM() {
    }

    public boolean isSpecialFacelift() {
        return false;
    }

    public boolean isSpecialMakeup() {
        return false;
    }
}
