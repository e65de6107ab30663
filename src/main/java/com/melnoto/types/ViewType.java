/*
 * Enum with four constants; reordering changes their ordinal values.
 */
package com.melnoto.types;

public enum ViewType {
    MODEL, DETAILED, FRIENDS, REGIST
}
