/*
 * Holds one notice text string, null until a caller assigns it.
 */
package com.melnoto.model;

public class NoticeInfo {
    public String text;
}
