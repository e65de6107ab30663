package com.melnoto.model;

/**
 * 订单Item
 */
public class OrderItem {

    /**
     * order_id and orderNo are two separate identifiers.
     */
    public String order_id;
    public String num;
    public String orderNo;
}
