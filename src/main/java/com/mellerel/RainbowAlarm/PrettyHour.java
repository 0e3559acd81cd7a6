/*
 * Turns an hour and minute into a speech-style phrase. It gives the 12-hour number, or the una
 * string for one, then the and string with the minute when the minute is non-zero, and optionally
 * a part-of-day word taken from the 24-hour value. For example, h=13, m=5 with mattinasera gives
 * una, and, 5, then afternoon.
 */
package com.mellerel.RainbowAlarm;

import android.content.Context;

import java.util.Calendar;

public class PrettyHour {
	static public String hourToString(Context context, int h, int m, boolean mattinasera) {
		int hour12 = h;
		// Only 13 to 23 are reduced; 0 stays 0 and 12 stays 12.
		if(h >=13)
			hour12 = h - 12;
		String result = "" + (hour12 != 1 ? hour12 : context.getString(R.string.una));
		if (m != 0) {
			result = result + context.getString(R.string.and) + m;
		}
		if (mattinasera) {
			// Bands on the 24-hour value: 0–3 night, 4–11 morning, 12–17 afternoon, 18 and later
			// evening.
			if (h<4)
				result = result + context.getString(R.string.night);
			else if (h<12)
				result = result + context.getString(R.string.morning);
			else if (h<18)
				result = result + context.getString(R.string.afternoon);
			else
				result = result + context.getString(R.string.evening);
		}
		return result;
	}
	
	static public String hourToString(Context context, Calendar cal, boolean mattinasera) {
		return hourToString(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), mattinasera);
	}
}
