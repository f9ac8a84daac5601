/*
 * Reads the current local time from a fresh Calendar on each call and derives values from it:
 * minutes rounded to the nearest quarter, the 12-hour hour, an AM/PM flag, the next boundary on a
 * minute grid, and formatted time strings that follow the device's 24-hour setting. The methods
 * share no state, and only timeStringFormat changes a Calendar it is given.
 */
package com.ralsanex.pantstime;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyTimeUtils {

	public static int getRoundedMinutesToQuarter(){
		Calendar calendar = Calendar.getInstance();
		int mins = calendar.get(Calendar.MINUTE);
		int remainder = mins % 15;
		// Rounds to the nearest quarter: 37 gives remainder 7 and returns 30, while 38 gives
		// remainder 8 and returns 45; values from 53 up return 60.
		if (remainder < 8) return (mins - remainder);
		return (15+(mins-remainder));
		
	}
	public static int getHour(){
		Calendar calendar = Calendar.getInstance();
		// HOUR is the 12-hour field, from 0 to 11, so pair it with isPM.
		return calendar.get(Calendar.HOUR);
		
	}
	
	
	public static boolean isPM(){
		Calendar calendar = Calendar.getInstance();
		return (calendar.get(Calendar.AM_PM) == Calendar.PM);
	}
	
	public static boolean isFullHour(){
		Calendar calendar = Calendar.getInstance();
		return  ((calendar.get(Calendar.MINUTE) == 0) || (calendar.get(Calendar.MINUTE) == 60));
	}
	
	public static Calendar getNextQuarterTime(){
		Calendar calendar = Calendar.getInstance();
		int mins = calendar.get(Calendar.MINUTE);
		int remainder = mins % 15;
		// Always moves forward, even on a boundary: 30 becomes 45. From 45 on, the result is 60,
		// and the lenient Calendar rolls that over to minute 0 of the next hour.
		int roundedMins = mins + (15 - remainder);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, roundedMins);
		
		return calendar;
	}
	
	public static Calendar getNextTimeInterval(int minutes){
		Calendar calendar = Calendar.getInstance();
		int mins = calendar.get(Calendar.MINUTE);
		// minutes must be non-zero, or the modulo throws ArithmeticException.
		int remainder = mins % minutes;
		int roundedMins = mins + (minutes - remainder);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, roundedMins);
		
		return calendar;
	}
	
	public static String timeStringFormat(Context context, Calendar calendar, int hour, int mins){
		SimpleDateFormat fmt; 
		// Overwrites the caller's calendar fields before formatting it.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, mins);
		if (DateFormat.is24HourFormat(context)) {
			 fmt = new SimpleDateFormat("HH:mm");
			
		} else {
			fmt = new SimpleDateFormat("hh:mm aa");
		}
		return fmt.format(calendar.getTime());
		
	}
	
	public static String getTimeText(Context context)
	{	
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int mins = calendar.get(Calendar.MINUTE);
		return MyTimeUtils.timeStringFormat(context, calendar, hour, mins);
	}

	
}
