package com.renvozo.mtlab.arkernelinterface.core;

import com.renvozo.mtlab.arkernelinterface.core.ParamControl.ARKernelParamControlJNI;

/**
 * Stand-in for one part of an AR effect configuration (native AR engine).
 */
public class ARKernelPartControlInterfaceJNI {

    private final String customName;
    private final int partType;
    private boolean apply;
    private int layer;

    public ARKernelPartControlInterfaceJNI(String customName, int partType) {
        this.customName = customName;
        this.partType = partType;
    }

    public String getCustomName() {
        return customName;
    }

    public int getPartType() {
        return partType;
    }

    public int getGenderType() {
        return 0;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public boolean isApply() {
        return apply;
    }

    public void setPartControlLayer(int layer) {
        this.layer = layer;
    }

    public ARKernelParamControlJNI[] getParamControl() {
        return new ARKernelParamControlJNI[0];
    }
}
