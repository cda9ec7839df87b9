/*
 * Plain holder for the values SharePopupWindow reads when it builds a share: title, text, target
 * URL, image URL and app name. Each setter just stores its value and checks nothing.
 */
package com.social.share.widget;

/**
 * 要分享的内容：标题、文字、链接、图片地址和应用名
 */
public class ShareContent {

    private String title;
    private String text;
    private String targetUrl;
    private String imageUrl;
    private String appName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Alias of setTargetUrl; both write the same field.
     */
    public void setUrl(String url) {
        setTargetUrl(url);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
