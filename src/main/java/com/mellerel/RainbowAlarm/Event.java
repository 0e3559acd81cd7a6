package com.mellerel.RainbowAlarm;

/**
 * Holds a display time, or null when there is no time, plus a title.
 */
public class Event{
	String date;
	String event;
	public Event(String date,String event){
		this.date=date;
		this.event=event;
	}
}
