/*
 * Holds one category identifier string in the public field num.
 */
package com.melnoto.model;

public class CategoryInfo {

    /**
     * id
     */
    public String num;
}
