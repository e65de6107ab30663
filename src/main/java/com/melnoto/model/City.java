/*
 * Holds one city and its districts, filled through setters. toString gives the name, so a spinner
 * adapter over City objects shows the name.
 */
package com.melnoto.model;

import java.util.List;

/**
 * 市，含所辖区县
 */
public class City {

    private String id;

    private String name;

    private List<District> districts;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<District> getDistricts() {
        return districts;
    }

    public void setDistricts(List<District> districts) {
        this.districts = districts;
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
