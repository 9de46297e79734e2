/*
 * Keeps one process-wide flow type, NORMAL until set, reached through getInstance; callers switch
 * it when entering another flow and resetFlowType puts it back to NORMAL.
 */
package com.renvozo.oxygen.framework.selfie.helper;

/**
 * 记录当前所处的流程类型，比如H5拍照流程
 */

public class SelfieFlowHelper {

    public enum FlowTypeEnum {NORMAL, H5_POST_IMAGE}

    private FlowTypeEnum flowType = FlowTypeEnum.NORMAL;

    private static volatile SelfieFlowHelper instance;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static synchronized SelfieFlowHelper getInstance() {
        if (instance == null) {
            synchronized (SelfieFlowHelper.class) {
                if (instance == null) {
                    instance = new SelfieFlowHelper();
                }
            }
        }
        return instance;
    }

    public void setFlowType(FlowTypeEnum flowType) {
        this.flowType = flowType;
    }

    public FlowTypeEnum getFlowType() {
        return flowType;
    }

    public void resetFlowType() {
        this.flowType = FlowTypeEnum.NORMAL;
    }
}
