package com.melnoto.model;

/**
 * 进行中的item
 */
public class RunningItem {

    public String nper_id;
    /**
     * 名称
     */
    public String name;

    /**
     * 索引图片
     */
    public String index_img;
    /**
     * 周期数量
     */
    public String period;

    public String imageSrc;

    public String startTime;
    /**
     * 中奖号码
     */
    public String luck_num;
    /**
     * 中奖人的昵称
     */
    public String winnerName;
    /**
     * 额外的信息
     */
    public String extra;

    /**
     * dateRange and open_time are both preformatted text.
     */
    public String dateRange;

    public String deposerType;

    public String open_time;

    public int count;

    /** deposer_type */
    public String totalAmount;
    /** deposer_name */
    public String soldNum;
    /** limit_num */
    public String remark;
}
