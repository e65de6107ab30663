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
     * good_id is text while count is an int; the class does not link the two.
     */
    public String good_id;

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
    public String init_times;
    /** unit_price */
    public String unit_price;
    /** min_times */
    public String min_times;
    /** status */
    public String nper_status;
    /** deposer_type */
    public String deposer_type;
    /** nper_create_time */
    public String nper_create_time;
    /** open_time */
    public String open_time;
    /** deposer_name */
    public String deposer_name;
    /** participant_record */
    public String participant_record;
    /** countdown, in seconds */
    public int countdown;
    /** code_list */
    public String code_list;
    /** code_list_num */
    public int code_list_num;
}
