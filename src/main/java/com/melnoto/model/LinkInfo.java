package com.melnoto.model;

/**
 * The class does not restrict which version values are allowed.
 */
public class LinkInfo {

    public String url;

    /**
     * 版本号
     */
    public String version;
    public String desc;
    public String code;
}
