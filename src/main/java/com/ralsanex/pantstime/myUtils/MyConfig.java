/*
 * Defines the preference keys read and written through MyPrefs and the value returned for each key
 * when nothing has been stored yet. Keys and defaults pair by name, such as INTERVAL with
 * INTERVAL_DEFAULT.
 */
package com.ralsanex.pantstime.myUtils;

/**
 * Holds configuration values and their default values
 */
public class MyConfig {

    public static final String SPEAK_ENABLED = "SPEAK_ENABLED", USE_DISABLE_TIMES ="USE_DISABLE_TIMES",
            BEEP_ENABLED= "BEEP_ENABLED", VIBE_ENABLED = "VIBE_ENABLED", ALARM_SET = "ALARM_SET",
            INTERVAL = "INTERVAL", OWN_PATTERN = "OWN_PATTERN", OWN_INTERVAL = "OWN_INTERVAL",
            PAUSED = "PAUSED", CALENDAR_ENABLED = "CALENDAR_ENABLED",
            VOLUME = "VOLUME", BEEP_AMOUNT = "BEEP_AMOUNT";

    public static final boolean SPEAK_ENABLED_DEFAULT = true,VIBE_ENABLED_DEFAULT = false,
            USE_DISABLE_TIMES_DEFAULT = true, BEEP_ENABLED_DEFAULT = true, ALARM_SET_DEFAULT = false,
            OWN_PATTERN_DEFAULT = false, PAUSED_DEFAULT = false, CALENDAR_ENABLED_DEFAULT = true;

    public static final int INTERVAL_DEFAULT = 15, OWN_INTERVAL_DEFAULT = 10, VOLUME_DEFAULT = 50, BEEP_AMOUNT_DEFAULT = 2;

    /**
     * A fixed value with no matching preference key.
     */
    public static final int CALENDAR_LOOKUP_AHEAD_INTERVAL =10;

    /**
     * Unlike the fields above, these keys and their defaults are not final, so any code can
     * reassign them at runtime.
     */
    public static String ACTIVATION_HOUR="ACTIVATION_HOUR", ACTIVATION_MINUTE = "ACTIVATION_MINUTE",
            DEACTIVATION_HOUR = "DEACTIVATION_HOUR", DEACTIVATION_MINUTE = "DEACTIVATION_MINUTE";

    public static int ACTIVATION_HOUR_DEFAULT = 8, ACTIVATION_MINUTE_DEFAULT = 30,
                        DEACTIVATION_HOUR_DEFAULT = 22, DEACTIVATION_MINUTE_DEFAULT = 0;

}
