/*
 * Public string fields for one banner entry, filled and read directly. Counts such as soldNum,
 * join_num and participant_num stay text, so callers parse them before any arithmetic.
 */
package com.melnoto.model;

public class BannerItem {

    public String nper_id;
    /**
     * 名称
     */
    public String name;

    /**
     * 图片路径
     */
    public String img_path;
    /**
     * 索引图片
     */
    public String index_img;

    /**
     * 商品ID
     */
    public String good_id;

    /**
     * sumTimes and sum_times are separate fields; nothing here copies one into the other, so a
     * reader must use whichever field its writer filled.
     */
    public String sumTimes;
    /**
     * 卖出的数量
     */
    public String soldNum;

    /**
     * 中奖人参与次数
     */
    public String win_join_num;

    /**
     * 状态
     */
    public String status;


    /**
     * 中奖人ID
     */
    public String luck_uid;

    /**
     * 领取用户昵称
     */
    public String winnerName;

    public String join_num;

    /**
     * 已参与人次 (participant_num)
     */
    public String participant_num;

    /**
     * 总需人次 (sum_times)
     */
    public String sum_times;
}
