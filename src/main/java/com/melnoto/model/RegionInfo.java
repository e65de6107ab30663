package com.melnoto.model;

/**
 * The logistics company and number are free text with no checks.
 */
public class RegionInfo {

    public String logistics_company;
    public String logistics_number;
}
