/*
 * Shared string constants: two locale codes, the alarm-time preference key prefix, and prayer
 * keys.
 */
package com.sylarex.utils;

public class Definition {

    public static final String LOCALE_HE = "he";
    public static final String LOCALE_ENG = "en";
    public static final String ALARM_TIME_FOR = "alarm_time_for_";
    public static final String PRAYER_ID = "prayer_id";
    public static final String PRAYER_TITLE = "prayer_title";
}
