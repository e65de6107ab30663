/*
 * Enum with three constants; reordering changes their ordinal values.
 */
package com.melnoto.types;

public enum RecordAction {
    ADD, EXPERSSIVE, RECORD
}
