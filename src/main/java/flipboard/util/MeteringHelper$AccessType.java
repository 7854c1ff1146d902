/*
 * Declared from least to most access, so ordinal() rises with access.
 */
package flipboard.util;

/**
 * How much of a metered article the user may read: all of it (FULL), all of it counting one read
 * against the period's quota (COUNTED), or none (NONE, quota used up).
 */
public enum MeteringHelper$AccessType {
    NONE, COUNTED, FULL
}
