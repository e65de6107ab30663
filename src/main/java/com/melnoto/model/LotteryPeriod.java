package com.melnoto.model;

/**
 * 开奖列表
 */
public class LotteryPeriod {

    public String nper_id;

    /**
     * 名称
     */
    public String name;
    /**
     * 图片路径
     */
    public String index_img;

    /**
     * 创建时间
     */
    public String nper_create_time;

    /**
     * 已经参加的数量
     */
    public String participant_num;
    /**
     * 商品ID
     */
    public String good_id;

    public String imageSrc;

    /**
     * remainNum is the only numeric field; the other counts are strings.
     */
    public int remainNum;

    /**
     * 状态
     */
    public String status;

    public String sumTimes;
    public String minTimes;
    public String unitPrice;
    public String deposerType;

    public String costPrice;
    /**
     * 单价
     */
    public String unit_price;

    public String sum_times;

    /*
     * The fields below are the ones the list parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String init_times;
    /** min_times */
    public String min_times;
    /** deposer_type */
    public String deposer_type;
    /** buy_times */
    public String buy_times;
    /** image_src */
    public String image_src;
    /** progress */
    public String progress;
    /** remain_num */
    public int remain_num;
}
