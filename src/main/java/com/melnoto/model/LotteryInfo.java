package com.melnoto.model;

/**
 * Mixes snake_case and camelCase names, so each field name must match its source key exactly.
 */
public class LotteryInfo {

    public String user_face;
    public String nickname;

    public String period;
    public String open_time;
    public String luck_num;
    public String address;

    public String nper_id;

    public String num;

    public String winnerName;
    public String luckUserId;

    /** reg_ip */
    public String userId;
}
