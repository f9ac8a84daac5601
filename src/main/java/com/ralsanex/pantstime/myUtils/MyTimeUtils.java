package com.ralsanex.pantstime.myUtils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MyTimeUtils {


    /**
     * returns current minutes rounded to the quarter
     */
    public static int getRoundedMinutesToQuarter(){
        int minutes = Calendar.getInstance().get(Calendar.MINUTE);
        // Example: minute 37 gives a remainder of 7, which rounds down to 30; minute 38 gives 8,
        // which rounds up to 45. Minute 53 returns 60, which is not a valid minute value.
        int diff = minutes%15;
        if (diff <8){
            return minutes-diff;
        }else{
            return 15-diff+minutes;
        }
    }
    public static int getHour(){
        // HOUR is the 12-hour clock value 0 to 11; use isPM to tell morning from afternoon.
        return Calendar.getInstance().get(Calendar.HOUR);
    }
    public static boolean isPM(){
        return Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM;
    }

    public static boolean isFullHour(){
        Calendar c = Calendar.getInstance();
        // MINUTE never reaches 60, so only the 0 check can match.
        return c.get(Calendar.MINUTE) == 0 || c.get(Calendar.MINUTE) == 60;
    }

    // returns the next trigger time in the future, rounded to next quarter:
    // if its currently 03:03 it will return a call for 03:15,
    // if it's 03:13 it will return 03:15 as well!!
    public static Calendar getNextQuarterTime(){
        Calendar cal = Calendar.getInstance();
        int minutes = cal.get(Calendar.MINUTE);
        // Always advances by at least one minute and at most 15: minute 45 gives 60, and
        // Calendar's lenient set rolls that into the next hour.
        int diff = (15-minutes%15);
        minutes +=diff;
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MINUTE, minutes);
        return cal;
    }

    public static Calendar getNextTimeInterval(int minuteInterval){
        Calendar cal = Calendar.getInstance();
        int minutes = cal.get(Calendar.MINUTE);
        // Same rounding as getNextQuarterTime with any step: with an interval of 10, minute 23
        // gives 30. An interval of 0 throws ArithmeticException.
        int diff = (minuteInterval-minutes%minuteInterval);
        minutes +=diff;
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MINUTE, minutes);
        return cal;
    }

    public static long getMinsInMillis(int mins){
        return TimeUnit.MINUTES.toMillis(mins);
    }

    public static String timeStringFormat(Context context, Calendar time, int hour, int min){
        // Overwrites the caller's Calendar; only the hour and minute of the passed instance
        // change.
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, min);
        SimpleDateFormat sdf;

        // Follows the device's 12/24-hour setting.
        if(DateFormat.is24HourFormat(context)) sdf = new SimpleDateFormat("HH:mm");
        else sdf = new SimpleDateFormat("hh:mm aa");

        return sdf.format(time.getTime());
    }

    public static String timeStringFormat(Context context, int hour, int min){
        return timeStringFormat(context, Calendar.getInstance(), hour, min);
    }

    public static String timeStringFormat(Context context, long timeInMillis){
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(timeInMillis);
        return timeStringFormat(context, timeCal, timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE));
    }

    public static String getTimeText(Context context){
        Calendar time = Calendar.getInstance();
        return timeStringFormat(context, time, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    public static String getTimeUntilEventText(long triggerTime, Context context){
        Calendar cNow = Calendar.getInstance();
        long nowInMillis = cNow.getTimeInMillis();

        long diffInMillis = triggerTime - nowInMillis;
        // Example: a difference of 5,400,000 ms gives "1 : 30". The minutes are zero-padded, so
        // 65 minutes shows as "1 : 05".
        long hours = TimeUnit.MILLISECONDS.toHours(diffInMillis);
        String hrs = String.format("%d", hours);
        diffInMillis -= TimeUnit.HOURS.toMillis(hours);
        long mins = TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
        String strMins = String.format("%02d", mins);

        return hrs+" : "+strMins;
    }

    public static boolean isNowAfter(Context context, int hour, int minutes){
        Calendar cOther = Calendar.getInstance();
        // Seconds are kept from the current time, so at exactly hour:minute the result depends on
        // the current second.
        cOther.set(Calendar.HOUR_OF_DAY, hour);
        cOther.set(Calendar.MINUTE, minutes);

        Calendar cNow = Calendar.getInstance();
        return cNow.after(cOther);
    }

    /**
     * Takes a future event in Millis and returns minutes and seconds below 1 hour.
     *
     * @param triggerTime Time of the future event in milliseconds
     */
    public static String getMinutesSecondsToEvent(Context context, long triggerTime) {
        long diffInMillis = triggerTime - System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // Formats the difference as if it were a date in UTC, so the result wraps every hour;
        // 90 seconds gives "01:30".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(diffInMillis));
    }

}
