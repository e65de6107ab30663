package com.melnoto.model;

/**
 * Dates and status are raw strings with no parsing done here.
 */
public class OrderInfo {

    public String prize_status_id;

    public String status_info;

    public String create_time;

    public String status;
}
