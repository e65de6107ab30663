package com.melnoto.model;

import java.io.Serializable;

/**
 * 收货地址
 * Serializable so it can travel in an Intent extra ("address", "addess").
 */
public class Address implements Serializable {

    public String name;

    public String phone;

    /**
     * 省
     */
    public String provice;

    /**
     * 市
     */
    public String city;

    /**
     * 区县
     */
    public String area;

    /**
     * 详细地址
     */
    public String address;

    public String address_id;

    /**
     * "1" = 默认地址
     */
    public String type;

    public String provice_id;

    public String city_id;

    public String area_id;
}
