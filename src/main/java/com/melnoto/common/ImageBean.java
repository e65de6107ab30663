package com.melnoto.common;

/**
 * One image of the goods-detail carousel.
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
