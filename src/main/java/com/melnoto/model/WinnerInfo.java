package com.melnoto.model;

/**
 * Has both uid and user_pic; the comments separate the receiving user from the winning user.
 */
public class WinnerInfo {

    public String reg_ip;

    /**
     * 用户ID
     */
    public String id;

    /**
     * 用户昵称
     */
    public String nick_name;

    /**
     * 领取用户头像
     */
    public String user_face;

    /**
     * 领取用户id
     */
    public String uid;

    /**
     * 用户头像
     */
    public String user_pic;

    /**
     * 虚拟币金额
     */
    public String money;

    /**
     * 中奖用户昵称
     */
    public String nickname;

    /**
     * 参与时间
     */
    public String pay_time;

    /**
     * 参与人次 (count)
     */
    public String count;
}
