package com.melleria.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Formats the date in the device time zone with the given pattern.
     */
    public static String getTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Compact day text "yyyyMMdd", e.g. 20240131; part of the hashed cookie text.
     */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }
}
