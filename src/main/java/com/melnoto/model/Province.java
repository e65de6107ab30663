/*
 * Holds one province and its cities, filled through setters. toString gives the name, so a spinner
 * adapter over Province objects shows it.
 */
package com.melnoto.model;

import java.util.List;

/**
 * 省，含所辖城市
 */
public class Province {

    private String id;

    private String name;

    private List<City> cities;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    /**
     * The spinner shows, and the form sends, this text.
     */
    @Override
    public String toString() {
        // Gives null when setName was never called.
        return name;
    }
}
