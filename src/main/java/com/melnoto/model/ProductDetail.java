package com.melnoto.model;

/**
 * Only status is an int; every count and price is a string that callers must parse.
 */
public class ProductDetail {

    /**
     * 状态
     */
    public int status;

    public String nper_id;
    /**
     * 卖出物品
     */
    public String soldNum;
    /**
     * 总物品数
     */
    public String totalNum;
    /**
     * 商品名称
     */
    public String name;

    /**
     * 图片列表
     */
    public String pic_list;

    /**
     * 单价
     */
    public String unitPrice;

    /**
     * 成本
     */
    public String costPrice;

    /**
     * 市场价
     */
    public String marketPrice;

    /**
     * 图片路径
     */
    public String img_path;

    /**
     * 期号
     */
    public String period;

    public String sumTimes;

    public String minTimes;

    public String deposerType;

    public String startTime;

    public String points;

    public String remark;

    /*
     * The fields below are the ones the parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String cost;
    /** min_times */
    public String originalPrice;
    /** deposer_type */
    public String totalAmount;
    /** sum_times */
    public String buyNum;
    /** deposer_name */
    public String shareTitle;
    /** participant_record */
    public String shareContent;
    /** participant_num */
    public String shareImage;
}
