/*
 * Holds a single item identifier as text, with no validation.
 */
package com.melnoto.model;

public class ItemInfo {
    /**
     * 商品ID
     */
    public String itemId;
}
