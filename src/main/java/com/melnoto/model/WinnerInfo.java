package com.melnoto.model;

/**
 * Has both uid and luckUserId; the comments separate the receiving user from the winning user.
 */
public class WinnerInfo {

    public String userId;

    /**
     * 幸运号码
     */
    public String luckyCode;

    /**
     * 参与周期
     */
    public String cycle;

    /**
     * 领取用户头像
     */
    public String user_face;

    /**
     * 领取用户id
     */
    public String uid;

    /**
     * 中奖用户id
     */
    public String luckUserId;

    /**
     * 虚拟币金额
     */
    public String money;

    /**
     * 中奖用户昵称
     */
    public String nickname;

    /**
     * 中奖订单
     */
    public String orderNo;

    /**
     * 参与人次 (count)
     */
    public String period;
}
