package com.melnoto.model;

/**
 * Dates and period are raw strings with no parsing done here.
 */
public class OrderInfo {

    public String title;

    public String content;

    public String create_time;

    public String period;
}
