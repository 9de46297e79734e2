/*
 * Holds one feedback message and turns it into request parameters. Callers set content and
 * contact, call collectDeviceInfo, and ChatFeedbackApi.submitFeedback then sends what toParams
 * returns. Nothing checks that order, so any field not yet set is passed on as null.
 */
package com.renvozo.oxygen.common.api;

import android.os.Build;

import com.renvozo.oxygen.framework.common.api.ApiParams;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

/**
 * One feedback message with the user's contact and the device it was sent from.
 */
public class FeedbackInfo {

    private String content;
    private String contact;
    private String model;
    private String osVersion;
    private String appVersion;

    public void collectDeviceInfo() {
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        appVersion = AppEnvironment.getInstance().getVersionName();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * The keys are content, contact, model, os_version and version. The method is package-private
     * because the request class in this package builds the parameters.
     */
    ApiParams toParams() {
        ApiParams params = new ApiParams();
        params.put("content", content);
        params.put("contact", contact);
        params.put("model", model);
        params.put("os_version", osVersion);
        params.put("version", appVersion);
        return params;
    }
}
