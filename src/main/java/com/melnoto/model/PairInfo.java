/*
 * Mutable key/value string pair; nothing here rejects null values.
 */
package com.melnoto.model;

public class PairInfo {
    public String key;
    public String value;
}
