/*
 * Public string fields for one draw result and its winner, all text and set directly by callers.
 */
package com.melnoto.model;

public class LotteryInfo {

    public String user_face;
    public String nickname;

    public String status;
    public String open_time;
    public String luck_num;
    public String luck_uid;

    public String nper_id;

    public String num;

    public String winnerName;
    public String user_pic;

    /** reg_ip */
    public String reg_ip;
}
