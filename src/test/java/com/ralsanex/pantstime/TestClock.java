package com.ralsanex.pantstime;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The app reads the wall clock; a test picks the local time of day by choosing the default time
 * zone, so that now is hour:minute:05 whatever the real time is.
 */
final class TestClock {
    private static final TimeZone ORIGINAL = TimeZone.getDefault();
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    static void setLocalTime(int hour, int minute) {
        // For 10:30 this gives 37,800,000 + 5,000 = 37,805,000 ms into the day.
        long wanted = TimeUnit.MINUTES.toMillis(hour * 60 + minute) + TimeUnit.SECONDS.toMillis(5);
        // floorMod keeps the offset between 0 and one day, even when the wanted time of day is
        // earlier than the current UTC one.
        long offset = Math.floorMod(wanted - System.currentTimeMillis() % DAY, DAY);
        // The offset stays fixed while real time runs on, so the minute holds for 55 s.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** Today's hour:minute:00.000 on the test's clock. */
    static long today(int hour, int minute) {
        // This uses the default time zone, so it follows setLocalTime.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static void restore() {
        TimeZone.setDefault(ORIGINAL);
    }
}
