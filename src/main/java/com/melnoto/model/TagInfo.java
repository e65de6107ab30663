/*
 * Holds a single tag string set directly by callers.
 */
package com.melnoto.model;

public class TagInfo {

    public String tag;
}
