package com.renvozo.mtlab.arkernelinterface.core.ParamControl;

/**
 * Stand-in for a check parameter of an AR part (native AR engine): it keeps its value.
 */
public class ARKernelParamCheckControlJNI extends ARKernelParamControlJNI {

    private boolean value;

    public ARKernelParamCheckControlJNI(int paramFlag, int paramType) {
        super(paramFlag, paramType);
    }

    public void setCurrentValue(boolean value) {
        this.value = value;
    }
}
