/*
 * Holds the four text fields of an ad share (title, description, image URL, link) as a
 * serializable value set once through the constructor. Each getter turns both null and the literal
 * text "null" into an empty string, so callers never receive either.
 */
package com.renvozo.oxygen.ad.bean;

import java.io.Serializable;

public class AdShareDataBean implements Serializable {

    private String mShareTitle;
    private String mShareDescription;
    private String mShareImageUrl;
    private String mShareLink;
    /**
     * Arguments are stored exactly as given; the cleanup happens only when a getter reads them.
     */
    public AdShareDataBean(String shareTitle, String shareDescription, String shareImageUrl, String shareLink) {
        mShareTitle = shareTitle;
        mShareDescription = shareDescription;
        mShareImageUrl = shareImageUrl;
        mShareLink = shareLink;
    }

    public String getShareDescription() {
        return mShareDescription == null || "null".equals(mShareDescription) ? "" : mShareDescription;
    }

    public String getShareImageUrl() {
        return mShareImageUrl == null || "null".equals(mShareImageUrl) ? "" : mShareImageUrl;
    }

    public String getShareLink() {
        return mShareLink == null || "null".equals(mShareLink) ? "" : mShareLink;
    }

    public String getShareTitle() {
        return mShareTitle == null || "null".equals(mShareTitle) ? "" : mShareTitle;
    }
}
