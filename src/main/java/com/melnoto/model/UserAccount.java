/*
 * Public string fields for a user name, goods name, creation time and nper_id.
 */
package com.melnoto.model;

public class UserAccount {

    /**
     * 用户名
     */
    public String username;
    /**
     * 商品名称
     */
    public String goods_name;
    /**
     * 创建日期
     */
    public String create_time;

    /**
     * 期号ID
     */
    public String nper_id;
}
