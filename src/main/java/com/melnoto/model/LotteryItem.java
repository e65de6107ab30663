package com.melnoto.model;

/**
 * 开奖列表
 */
public class LotteryItem {

    public String nper_id;
    public String name;
    public String index_img;
    public String nper_create_time;
    public String participant_num;
    public String good_id;
    public String buy_times;
    /**
     * dateRange is preformatted text and is not split into start and end.
     */
    public String dateRange;

    public int remainNum;

    /**
     * 状态
     */
    public String status;

    public String sumTimes;
    public String minTimes;
    public String unitPrice;
    public String deposerType;

    /**
     * 物品的总价
     */
    public String costPrice;
    /**
     * 单价
     */
    public String unit_price;

    public String luck_num;

    public String sum_times;

    public String imageSrc;

    public String open_time;

    /*
     * The fields below are the ones the list parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String init_times;
    /** min_times */
    public String min_times;
    /** deposer_type */
    public String deposer_type;
    /** deposer_name */
    public String deposer_name;
    /** image_src */
    public String image_src;
    /** progress */
    public String progress;
    /** remain_num */
    public int remain_num;
    /** limit_num */
    public String limit_num;
}
