package com.melnoto.config;

/**
 * One home carousel item: image URL, content, type ("1" goods, "2" web page, "3" search) and title.
 */
public class BannerItem {

    private String url;
    private String content;
    private String type;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
