package com.melleria.base.utils;

/**
 * Blank checks for String arguments. Blank means null, empty or only whitespace.
 */
public class PreCheck {

    /**
     * True when any value is blank (or no values are given). The text "null" is not blank here.
     */
    public static boolean isAnyBlank(String... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isAnyBlank, but the text "null" (any case), as String.valueOf(null) gives, also counts
     * as blank.
     */
    public static boolean isAnyBlankOrNull(String... values) {
        if (isAnyBlank(values)) {
            return true;
        }
        for (String value : values) {
            if ("null".equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlank(String... values) {
        return !isAnyBlank(values);
    }
}
