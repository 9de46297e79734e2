/*
 * Mutable set of share inputs that the share actions read. The platform, fixed at construction,
 * selects the action in ShareLauncher. requestCode defaults to -1. populate sets text, url,
 * description, title and requestCode in one call, but not the image path, video path or extraText.
 * The actions treat null and empty strings alike, via TextUtils.isEmpty.
 */
package com.renvozo.oxygen.framework.common.share.action;

/**
 * 分享参数
 */
public class ShareParams {
    private String imagePath;
    private String videoPath;

    private String platform;
    /**
     * extraText is set only through setExtraText; the Facebook action uses it as the link title,
     * and the LINE action puts it before the text.
     */
    private String text, extraText;
    private boolean enabled = true;

    /**
     * The Facebook action passes this value as both trailing arguments when decoding the image.
     */
    private int requestCode;
    private String url;

    private String title;
    private String description;

    public ShareParams(String platform) {
        this.platform = platform;
        requestCode = -1;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 组装数据
     */
    public void populate(String text, String url, String description, String title, int requestCode) {
        this.setDescription(description);
        this.setText(text);
        this.setUrl(url);
        this.setTitle(title);
        this.setRequestCode(requestCode);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlatform() {
        return platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getDescription() {
        return description;
    }

    public String getExtraText() {
        return extraText;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
