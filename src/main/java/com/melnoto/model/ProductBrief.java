package com.melnoto.model;

/**
 * 商品概要
 */
public class ProductBrief {

    /**
     * 名称
     */
    public String name;

    /**
     * 图片路径
     */
    public String img_path;

    /**
     * 可选图片列表
     */
    public String pic_list;

    public String nper_id;

    public String deposerType;

    public String costPrice;

    public String totalNum;

    public String marketPrice;

    public String startTime;

    public String points;

    public String remark;

    public String period;

    public String minTimes;

    /**
     * goodsNum is text while count is an int; the class does not link the two.
     */
    public String goodsNum;

    /**
     * 商品状态
     */
    public int status;

    /**
     * 商品数量
     */
    public int count;

    /**
     * 商品价格
     */
    public String unitPrice;


}
