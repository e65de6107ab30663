package com.melnoto.model;

/**
 * 确认订单汇总
 */
public class CartSummary {

    /**
     * 总价
     */
    public String money;

    /**
     * 清单条数
     */
    public int number;
}
