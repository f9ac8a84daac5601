package com.ralsanex.pantstime.myCalendar;

/**
 * A calendar event found by MyCalendarLookup: its title and start time in milliseconds.
 */
public class MyCalendarEvent {

	private final String title;
	private final long startTime;

	/**
	 * Both fields are final. The title is stored as given, with no null check.
	 */
	public MyCalendarEvent(String title, long startTime) {
		this.title = title;
		this.startTime = startTime;
	}

	public String getTitle() {
		return title;
	}

	public long getStartTime() {
		return startTime;
	}
}
