package com.renvozo.mtlab.arkernelinterface.core.ParamControl;

/**
 * Stand-in for a slider parameter of an AR part (native AR engine): it keeps its value.
 */
public class ARKernelParamSliderControlJNI extends ARKernelParamControlJNI {

    private float value;

    public ARKernelParamSliderControlJNI(int paramFlag, int paramType) {
        super(paramFlag, paramType);
    }

    public void setCurrentValue(float value) {
        this.value = value;
    }

    public String getSliderKey() {
        return String.valueOf(getParamFlag());
    }
}
