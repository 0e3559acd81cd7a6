/*
 * Groups an activity, an AlarmManager and a PendingIntent as private fields, with a constructor
 * taking an activity.
 */
package com.mellerel.RainbowAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;

public class MyAlarm {

	private Activity activity;
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	
	public MyAlarm(Activity activity) {
	}
	
}
