package com.melnoto.model;

/**
 * create_time is kept as the received string, with no date parsing.
 */
public class UserAccount {

    /**
     * 用户名
     */
    public String username;
    /**
     * 电话
     */
    public String phone;
    /**
     * 创建日期
     */
    public String create_time;

    /**
     * 头像
     */
    public String avatar;
}
