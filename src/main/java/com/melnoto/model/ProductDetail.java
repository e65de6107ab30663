package com.melnoto.model;

/**
 * Only code_list_num is an int; every count and price is a string that callers must parse.
 */
public class ProductDetail {

    /**
     * 号码个数
     */
    public int code_list_num;

    public String nper_id;
    /**
     * 商品ID
     */
    public String good_id;
    /**
     * 创建时间
     */
    public String nper_create_time;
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
     * 单价
     */
    public String unit_price;

    /**
     * 图片路径
     */
    public String img_path;

    /**
     * 状态
     */
    public String status;

    public String sumTimes;

    public String minTimes;

    public String deposerType;

    public String startTime;

    public String points;

    public String code_list;

    /*
     * The fields below are the ones the parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String init_times;
    /** min_times */
    public String min_times;
    /** deposer_type */
    public String deposer_type;
    /** sum_times */
    public String sum_times;
    /** deposer_name */
    public String deposer_name;
    /** participant_record */
    public String participant_record;
    /** participant_num */
    public String participant_num;
}
