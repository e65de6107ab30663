package com.melnoto.model;

/**
 * 区县
 */
public class District {

    private String id;

    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The spinner shows, and the form sends, this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
