package com.melnoto.model;

import java.io.Serializable;

/**
 * 订单支付信息
 * Serializable so it can travel in the "payment" extra.
 */
public class OrderPayInfo implements Serializable {

    /**
     * 余额
     */
    public String money;

    public String order_id;

    public String pay_type;

    /**
     * 总价
     */
    public int total_pice;

    /**
     * 订单号
     */
    public String order_num;
}
