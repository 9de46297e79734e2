package com.renvozo.mtlab.arkernelinterface.core.ParamControl;

/**
 * Stand-in for a string parameter of an AR part (native AR engine): it keeps its value.
 */
public class ARKernelParamStringControlJNI extends ARKernelParamControlJNI {

    private String value;

    public ARKernelParamStringControlJNI(int paramFlag, int paramType) {
        super(paramFlag, paramType);
    }

    public void setCurrentValue(String value) {
        this.value = value;
    }

    public String getStringKey() {
        return String.valueOf(getParamFlag());
    }
}
