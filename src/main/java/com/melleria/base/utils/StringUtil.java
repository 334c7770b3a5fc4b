/*
 * Converts any object to text with String.valueOf, mapping null to empty.
 */
package com.melleria.base.utils;

public class StringUtil {

    /**
     * Null-safe toString: null gives "".
     */
    public static String getString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
