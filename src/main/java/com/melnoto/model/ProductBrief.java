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

    /*
     * The fields below are the ones the parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String goodsSold;
    /** unit_price */
    public String goodsMarket;
    /** min_times */
    public String goodsMin;
    /** status */
    public String goodsPeriod;
    /** deposer_type */
    public String goodsTotal;
    /** nper_create_time */
    public String goodsPrice;
    /** open_time */
    public String goodsType;
    /** deposer_name */
    public String goodsPoints;
    /** participant_record */
    public String goodsCost;
    /** countdown, in seconds */
    public int goodsCount;
    /** code_list */
    public String goodsRemark;
    /** code_list_num */
    public int goodsStatus;
}
