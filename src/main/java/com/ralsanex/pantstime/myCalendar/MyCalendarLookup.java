/*
 * Queries the Android calendar provider for events whose start falls between now and a given
 * number of hours ahead, and returns the earliest one as a MyCalendarEvent holding its title and
 * start time, or null when the window holds no event.
 */
package com.ralsanex.pantstime.myCalendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;

public class MyCalendarLookup {
	
	private static String[] projection= new String[] {
	    CalendarContract.Events.CALENDAR_ID,
	    CalendarContract.Events.TITLE,
	    CalendarContract.Events.DTSTART,
	    CalendarContract.Events.DTEND
	};
	
	private static Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");
	
	
	public static MyCalendarEvent lookup(Context context, int hours){
		
		
		// Calendar: Start searching at current time
        Calendar beginTime = Calendar.getInstance();
        long startMillis = beginTime.getTimeInMillis();
		
        // Calendar: Stop searching at given time
        Calendar endTime = Calendar.getInstance();
        // Calendar is lenient by default, so an hour past 23 rolls into the next day; for example,
        // 22:00 plus 3 hours gives 01:00 tomorrow.
        endTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY)+hours);
        long endMillis = endTime.getTimeInMillis();
        String selection =  "(( " + CalendarContract.Events.DTSTART + " >= " + startMillis + " ) AND ( " +  CalendarContract.Events.DTSTART + " <= " + endMillis+ " ))";
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, projection,selection, null, null);
		// Seeding with the window end lets any row qualify; because the test is <=, the later of
		// two rows with equal start times wins.
		long minStart=endMillis;
		String title=null;
		if(cursor.moveToFirst()){
			do{
			// Column indexes follow the projection order: 1 is TITLE and 2 is DTSTART.
			String localTitle = cursor.getString(1);
			long localStart = cursor.getLong(2);
			if(localStart<=minStart){
				minStart = localStart;
				title = localTitle;
			}
			}while(cursor.moveToNext());
			
		}
		cursor.close();
		MyCalendarEvent event = null;
		if (title != null)
		{
			event= new MyCalendarEvent(title, minStart);
		}
		return event; // returns null if no event in given time
	}

}
