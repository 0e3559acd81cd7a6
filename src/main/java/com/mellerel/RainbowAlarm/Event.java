package com.mellerel.RainbowAlarm;

/**
 * Holds a display time, or null when there is no time, plus a title and the start's minute of the day.
 */
public class Event{
	String date;
	String event;
	int time;
	public Event(String date,String event,int time){
		this.date=date;
		this.event=event;
		this.time=time;
	}
}
