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
     * 价格
     */
    public String price;
    /**
     * 图片URL
     */
    public String imageUrl;
    /**
     * 描述
     */
    public String description;

    /**
     * 代码
     */
    public String code;

    /**
     * Only name and imageUrl have getters; the other fields are read directly.
     */
    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
