package com.melnoto.model;

/**
 * The class does not restrict which linkType values are allowed.
 */
public class LinkInfo {

    public String url;

    /**
     * 链接类型
     */
    public String linkType;
    public String title;
    public String subtitle;
}
