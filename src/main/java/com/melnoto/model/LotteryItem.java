package com.melnoto.model;

/**
 * 开奖列表
 */
public class LotteryItem {

    public String nper_id;
    public String name;
    public String index_img;
    public String totalNum;
    public String joinNum;
    public String soldNum;
    public String startTime;
    /**
     * dateRange is preformatted text and is not split into start and end.
     */
    public String dateRange;

    public int remainNum;

    /**
     * 周期
     */
    public String period;

    public String sumTimes;
    public String minTimes;
    public String unitPrice;
    public String deposerType;

    /**
     * 物品的总价
     */
    public String costPrice;
    /**
     * 物品的市场价格
     */
    public String marketPrice;

    public String luck_num;

    public String buyNum;

    public String imageSrc;

    public String open_time;

    /*
     * The fields below are the ones the list parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String cost;
    /** min_times */
    public String originalPrice;
    /** deposer_type */
    public String totalAmount;
    /** deposer_name */
    public String price;
    /** image_src */
    public String endTime;
    /** progress */
    public String status;
    /** remain_num */
    public int count;
    /** limit_num */
    public String remark;
}
