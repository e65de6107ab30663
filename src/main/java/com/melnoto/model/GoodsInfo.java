package com.melnoto.model;

/**
 * 商品信息
 */
public class GoodsInfo {

    /**
     * 名称
     */
    public String name;
    /**
     * 图片URL
     */
    public String src;
    /**
     * 链接
     */
    public String link;
    /**
     * 排序
     */
    public String sort;

    /**
     * 描述
     */
    public String desc;

    /**
     * Only name and link have getters; the other fields are read directly.
     */
    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
