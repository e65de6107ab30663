/*
 * Public fields for one item in progress, written and read directly with no accessors. Both
 * deposerType and deposer_type exist as separate fields that nothing keeps in step.
 */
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
     * 状态
     */
    public String status;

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
     * 中奖人参与次数
     */
    public String luck_user_count;

    public String dateRange;

    public String deposerType;

    public String open_time;

    /**
     * Stays 0 unless a caller sets it, which readers cannot tell apart from a real zero.
     */
    public int countdown;

    /** deposer_type */
    public String deposer_type;
    /** deposer_name */
    public String deposer_name;
    /** limit_num */
    public String limit_num;
}
