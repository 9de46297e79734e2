package com.renvozo.mtlab.arkernelinterface.core.ParamControl;

/**
 * Stand-in for a parameter of an AR part (native AR engine).
 */
public class ARKernelParamControlJNI {

    private final int paramFlag;
    private final int paramType;

    public ARKernelParamControlJNI(int paramFlag, int paramType) {
        this.paramFlag = paramFlag;
        this.paramType = paramType;
    }

    public int getParamFlag() {
        return paramFlag;
    }

    public int getParamType() {
        return paramType;
    }

    public void dispatch() {
    }
}
