package com.melnoto.model;

/**
 * 订单Item
 */
public class OrderItem {

    /**
     * order_id identifies the order; pay_time is its payment time in milliseconds.
     */
    public String order_id;
    public String num;
    public String pay_time;
}
