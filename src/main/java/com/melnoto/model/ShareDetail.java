/*
 * Plain holder for one share post's detail, with public fields and no behaviour. Every field, ids
 * and counts such as join_num included, is kept as text.
 */
package com.melnoto.model;

/**
 * 晒单详情
 */
public class ShareDetail {

    public String share_id;

    public String order_id;

    public String nper_id;

    public String goods_id;

    public String uid;

    /**
     * 用户昵称 (nick_name)
     */
    public String username;

    public String title;

    /**
     * 图片列表 (JSON array text)
     */
    public String pic_list;

    public String content;

    public String luck_num;

    public String create_time;

    public String goods_name;

    public String user_face;

    public String join_num;

    public String open_time;
}
