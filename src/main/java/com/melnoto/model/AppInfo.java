/*
 * Plain holder for payment time, platform, price and status strings.
 */
package com.melnoto.model;

public class AppInfo {

    public String pay_time;

    public String plat_form;

    public String price;

    public String pay_status;
}
