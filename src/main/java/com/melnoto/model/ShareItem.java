package com.melnoto.model;

/**
 * 晒单列表项
 * complete "1" = 已晒单 (full share), "0" = 未晒单 (goods only).
 */
public class ShareItem {

    public String share_id;

    public String complete;

    public String goods_id;

    public String nper_id;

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

    public String create_time;

    public String goods_name;

    public String img_src;

    public String user_face;
}
