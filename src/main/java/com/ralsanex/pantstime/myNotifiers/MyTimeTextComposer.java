package com.ralsanex.pantstime.myNotifiers;

import android.content.Context;
import android.content.res.Resources;

import com.ralsanex.pantstime.R;
import com.ralsanex.pantstime.myCalendar.MyCalendarEvent;
import com.ralsanex.pantstime.myCalendar.MyCalendarLookup;
import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyTimeTextComposer {

	/**
	 * Composes text to be spelled by text to speech engine
	 * 
	 * @param context
	 * @param locale
	 */
	public static String composeText(Context context, Locale locale) {
		// Each part is guarded separately so a failure in time text still lets the event text
		// through, and vice versa; may return empty.
		String composedText = "";
		try {
			// get text by time, calendar or both
			
			//1. basic time
			//should basic time be spoken?
			boolean isSpeakTime = MyPrefs.getPrefsBoolean(context,"SPEAK_ENABLED", true);
			if(isSpeakTime){
				// get time text (e.g. 14:15)
				composedText = composedText + MyTimeUtils.getTimeText(context) + " : ";	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 2. most urgent event
			// should we look up by calendar
			boolean isSpeakCalendar = MyPrefs.getPrefsBoolean(context,
					"CALENDAR_ENABLED", true);
			if (isSpeakCalendar) {	
				// Looks only 10 hours ahead for the next event.
				MyCalendarEvent nextEvent = MyCalendarLookup.lookup(context, MyConfig.CALENDAR_LOOKUP_AHEAD_INTERVAL);
				// if an event is found, construct phrase
				if (nextEvent != null) {
					//compose the event text to translated text
					composedText = composedText + composeTimeToEventText(context, nextEvent, locale);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return composedText;
	}

	/**
	 * Composes a single sentence for the timetoevent-text. E.g. event: Movies in 2h and 10 min.
	 * @param context
	 * @param nextEvent
	 * @param locale
	 */
	private static String composeTimeToEventText(Context context,
			MyCalendarEvent nextEvent, Locale locale) {
		String eventText = "";

		// translation texts
		Resources res = context.getResources();
		String and = res.getString(R.string.and); // "and"
		String in = res.getString(R.string.in); // "in"
		String appointment = res.getString(R.string.appointment); // "Appointment"
		String inOneHour = res.getString(R.string.inOneHour); // "in one hour"
		String oneMinute = res.getString(R.string.OneMinute); // "one minute"
		String inXHours = res.getString(R.string.inXHours); // "in X hours"
		String XMinutes = res.getString(R.string.XMinutes); // "X minutes"

		// event title
		String title = nextEvent.getTitle();
		// A null title would throw here; the caller's catch then drops the event text.
		title = title.trim();
		// no title given
		if (title.equals("")) {
			title = appointment;
		}

		// Title followed by separator, e.g. "Movies : in 2 hours and 10 minutes".
		eventText = eventText + title + " : ";

		// time to event
		// event time: time left is calculated from event time and current time
		long currentMs = System.currentTimeMillis();
		long timeLeftMs = nextEvent.getStartTime() - currentMs;
		//get hours and minutes left for the event
		long timeToEventInHours = TimeUnit.MILLISECONDS.toHours(timeLeftMs);
		// Minutes after whole hours, e.g. 2 h 9 min 30 s gives 2 hours and 9 minutes, then 10
		// after the increment.
		long timeToEventInMinutes = TimeUnit.MILLISECONDS.toMinutes(timeLeftMs
				- TimeUnit.HOURS.toMillis(timeToEventInHours));
		// toMinutes truncates, thus 0,5 becomes 0;
		// add 1 so that a started minute still counts as one minute
		timeToEventInMinutes++;
		// A started 60th minute makes a full hour, not "60 minutes"
		if (timeToEventInMinutes == 60) {
			timeToEventInHours++;
			timeToEventInMinutes = 0;
		}

		// timetoevent text
		// event starts now
		if (timeToEventInHours == 0 && timeToEventInMinutes == 0) {
			// Unreachable after the increment, as minutes are at least 1; it would drop the title
			// too.
			eventText = "";
			// in 0 hours and 15 minutes
		} else if (timeToEventInHours == 0 && timeToEventInMinutes > 0) {
			// Under an hour, e.g. 14 min 20 s gives "in 15 minutes".
			eventText = eventText + in + " ";
			// in 1 hour and...
		} else if (timeToEventInHours == 1) {
			eventText = eventText + inOneHour + " ";
			// in 2 hours and...
		} else {
			eventText = eventText + setX(inXHours, timeToEventInHours) + " ";
		}

		if (timeToEventInMinutes > 0) {
			if (timeToEventInHours > 0) {
				eventText = eventText + and + " ";
			}
			if (timeToEventInMinutes == 1) {
				eventText = eventText + oneMinute;
			} else {
				eventText = eventText
						+ setX(XMinutes, timeToEventInMinutes);
			}
		}

		return eventText;
	}

	/**
	 * Puts the number wherever "X" appears in the template, e.g. "in X hours" with 3 gives "in 3
	 * hours".
	 */
	private static String setX(String template, long number) {
		return template.replace("X", "" + number);
	}

}
