package com.melnoto.config;

/**
 * One goods image, by its URL.
 */
public class PhotoItem {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
