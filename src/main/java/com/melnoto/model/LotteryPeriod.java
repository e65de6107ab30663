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
     * 总数量
     */
    public String totalNum;

    /**
     * 已经参加的数量
     */
    public String joinNum;
    /**
     * 已经售出的数量
     */
    public String soldNum;

    public String imageSrc;

    /**
     * remainNum is the only numeric field; the other counts are strings.
     */
    public int remainNum;

    /**
     * 周期
     */
    public String period;

    public String sumTimes;
    public String minTimes;
    public String unitPrice;
    public String deposerType;

    public String costPrice;
    /**
     * 物品的市场价格
     */
    public String marketPrice;

    public String buyNum;

    /*
     * The fields below are the ones the list parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String cost;
    /** min_times */
    public String originalPrice;
    /** deposer_type */
    public String totalAmount;
    /** buy_times */
    public String startTime;
    /** image_src */
    public String endTime;
    /** progress */
    public String status;
    /** remain_num */
    public int count;
}
