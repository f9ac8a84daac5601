package com.ralsanex.pantstime.myControllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsanex.pantstime.myServices.MyNotifierService;
import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

import java.util.Calendar;

public class MyAlarmController {

	private Context context;

	/**
	 * The same request code and intent are used for setting and cancelling, so cancel reaches the
	 * PendingIntent that set created.
	 */
	public static final int REQUEST_CODE = 0;

	public MyAlarmController(Context context) {
		this.context = context;
	}

	/*
	 * Setting of Alarms
	 * 
	 */
	/**
	 * Returns the Intent for the Notify service.
	 */
	private static PendingIntent getPendingIntentNotifyService(Context context) {
		// Sets up service via intents
		Intent serviceIntent = new Intent(context, MyNotifierService.class);
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this service instead of
		// creating a second one.
		return PendingIntent.getService(context, REQUEST_CODE, serviceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/*
	 * Public methods for setting, resetting and cancelling alarms. Also a method
	 * to get the next notification time.
	 */
	
	/**
	 * Sets the repeating alarm that triggers the service that checks whether a notification triggers 
	 */
	public static void setRepeatingAlarm(Context context) {

		PendingIntent alarmIntent = getPendingIntentNotifyService(context);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Setting of interval
		int minsInterval = getInterval(context);
		
		// First trigger lands on the next interval boundary, so notifications line up with the
		// clock rather than with when the alarm was set.
		long triggerTime = MyTimeUtils.getNextTimeInterval(minsInterval)
				.getTimeInMillis();
		
		long secondsBetweenEach = MyTimeUtils.getMinsInMillis(minsInterval);

		// RTC does not wake the device; a due alarm fires at the next wake-up.
		alarmManager.setRepeating(AlarmManager.RTC, triggerTime,
				secondsBetweenEach, alarmIntent);

		// Save info to shared prefs, that alarm is on
		MyPrefs.savePrefsBoolean(context, "ALARM_SET", true);

		Log.v("pantstime", "Repeating alarm set.");
	}
	
	/**
	 * Own pattern defaults to 10 minutes, the standard one to 15; the same value sets both first
	 * trigger and repeat period.
	 */
	private static int getInterval(Context context) {
		// which settings to use 
		boolean ownPattern = MyPrefs.getPrefsBoolean(context,
				"OWN_PATTERN", false);
		
		int minsInterval;
		if (ownPattern) {
			minsInterval = MyPrefs.getPrefsInt(context, MyConfig.OWN_INTERVAL, MyConfig.OWN_INTERVAL_DEFAULT);
		} else {
			minsInterval = MyPrefs.getPrefsInt(context, MyConfig.INTERVAL, MyConfig.INTERVAL_DEFAULT);
		}
		return minsInterval;
	}

	/**
	 * Cancel first so a changed interval replaces the old alarm instead of running beside it.
	 */
	public static void resetAlarm(Context context) {
		// cancel alarm if existing
		cancelRepeatingAlarm(context);
		//set alarm again
		setRepeatingAlarm(context);
	}

	public static void cancelRepeatingAlarm(Context context) {

		PendingIntent alarmIntent = getPendingIntentNotifyService(context);

		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		alarm.cancel(alarmIntent);

		// Save info to shared prefs, that alarm is off
		MyPrefs.savePrefsBoolean(context, "ALARM_SET", false);

		Log.v("pantstime", "Repeating alarm cancelled.");

	}

	/**
	 * Returns -1 when no alarm is set or the current time is outside the active window.
	 */
	public static long getNextNotificationTime(Context context) {
		long nextAlarmMillis;
		// check if alarm is set and active (if not, send -1)
		if (MyPrefs.getPrefsBoolean(context, "ALARM_SET", false) && !isPaused(context)) {
			// have the next notification time ready
			int minsInterval = getInterval(context);
			nextAlarmMillis = MyTimeUtils.getNextTimeInterval(minsInterval)
					.getTimeInMillis();
		} else {
			nextAlarmMillis = -1;
		}
		return nextAlarmMillis;
	}
	
	/**
	 * True when now lies outside the activation window; with the window check disabled it is never
	 * paused.
	 */
	public static boolean isPaused(Context context) {
		boolean pause = false;
		boolean usePauseTime;
		
		usePauseTime = MyPrefs.getPrefsBoolean(context,
				"USE_DISABLE_TIMES", true);
		if (!usePauseTime) {
			pause = false;
		} else {
			int startHour = MyPrefs.getPrefsInt(context,
					MyConfig.ACTIVATION_HOUR,
					MyConfig.ACTIVATION_HOUR_DEFAULT);
			int startMin = MyPrefs.getPrefsInt(context,
					MyConfig.ACTIVATION_MINUTE,
					MyConfig.ACTIVATION_MINUTE_DEFAULT);
			Calendar starttime = Calendar.getInstance();
			starttime.set(Calendar.HOUR_OF_DAY, startHour);
			starttime.set(Calendar.MINUTE, startMin);
			// we add seconds to avoid same start and stop!
			starttime.set(Calendar.SECOND, 1);
			int endHour = MyPrefs.getPrefsInt(context,
					MyConfig.DEACTIVATION_HOUR,
					MyConfig.DEACTIVATION_HOUR_DEFAULT);
			int endMin = MyPrefs.getPrefsInt(context,
					MyConfig.DEACTIVATION_MINUTE,
					MyConfig.DEACTIVATION_MINUTE_DEFAULT);
			Calendar stoptime = Calendar.getInstance();
			stoptime.set(Calendar.HOUR_OF_DAY, endHour);
			stoptime.set(Calendar.MINUTE, endMin);
			
			// we add seconds to avoid same start and stop!
			stoptime.set(Calendar.SECOND, 2);
			
			Calendar now = Calendar.getInstance();
			// Ten seconds ahead keeps an alarm firing just before the window start counted inside
			// it.
			now.add(Calendar.SECOND, 10);
			
			// A window like 22:00 to 07:00 crosses midnight: before the stop time it began the
			// day before, after it the stop is moved to the next day.
			if (starttime.after(stoptime)) {
				if (now.before(stoptime)) {
					starttime.add(Calendar.DATE, -1);
				} else {
					//add one day to stoptime!
					stoptime.add(Calendar.DATE, 1);
				}
			}
			
			if( now.after(starttime) && now.before(stoptime) )
			{
				pause = false;
			} else {
				pause = true;
			}

		}
		
		
		
		return pause;
	}
	

}
