/*
 * Formats today's date together with sunrise and sunset times for a fixed location. load computes
 * the date as dd/MM/yyyy and uses the sunrise-sunset library in the default time zone, then
 * getPhrase fills the R.string.data template. Calling getPhrase before load passes null values
 * into the template.
 */
package com.mellerel.RainbowAlarm;

import android.content.Context;
import android.location.Location;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class InfoData extends Info {

	double lat;
	double lon;
	Context c;
	String data;
	String[] feste;
	String sorge;
	String tramonta;
	public InfoData(Location loc,Context c){
		this.lat=loc.getLatitude();
		this.lon=loc.getLongitude();
		this.c = c;
	}
	@Override
	public void load() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
		Calendar cal= Calendar.getInstance(); 
		data = dateFormat.format(cal.getTime());
		
		// The library's Location takes coordinates as strings, so the doubles are concatenated
		// with "".
		SunriseSunsetCalculator calc = new SunriseSunsetCalculator(new com.luckycatlabs.sunrisesunset.dto.Location(lat+"",lon+""), TimeZone.getDefault());
		sorge = PrettyHour.hourToString(c, calc.getOfficialSunriseCalendarForDate(Calendar.getInstance()),false);
		tramonta = PrettyHour.hourToString(c, calc.getOfficialSunsetCalendarForDate(Calendar.getInstance()),false);
		
	}

	@Override
	public String getPhrase() {
		
		return String.format(c.getResources().getString(R.string.data),data,sorge,tramonta);
	}

}
