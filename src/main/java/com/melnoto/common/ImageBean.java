package com.melnoto.common;

/**
 * One goods image, by its URL (the detail carousel and the buy popup).
 */
public class ImageBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
