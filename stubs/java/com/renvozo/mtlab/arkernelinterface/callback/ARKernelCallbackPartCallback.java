package com.renvozo.mtlab.arkernelinterface.callback;

/**
 * Stand-in for the AR kernel's custom-part callback (native AR engine): the host draws the parts
 * it creates.
 */
public interface ARKernelCallbackPartCallback {

    long createInstanceCallback();

    void destroyInstanceCallback(long instanceId);

    boolean prepareCallback(long instanceId);

    boolean readConfigCallback(long instanceId, String configFilePath);

    int drawFrameCallback(long instanceId, int textureTarget, int textureId, int inputWidth, int inputHeight, int targetTextureId, int status);
}
