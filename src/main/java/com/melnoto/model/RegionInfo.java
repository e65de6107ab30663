package com.melnoto.model;

/**
 * Province and city are free text with no checks.
 */
public class RegionInfo {

    public String province;
    public String city;
}
