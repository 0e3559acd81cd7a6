/*
 * Gathers today's events from the device calendar and, when logged in, from Facebook, and turns
 * them into a sentence. load queries calendar instances from now to 23:59:59 today synchronously,
 * then starts an asynchronous Graph "/me/events" request whose callback appends to the same events
 * list later. getPhrase sorts that list in place and formats whatever has arrived so far, so late
 * Facebook results show only on a later call.
 */
package com.mellerel.RainbowAlarm;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoEvents extends Info {
	public InfoEvents(Activity act,Context c){
		this.activity=act;
		this.c = c;
	}
	ArrayList<Event> events;
	Context c;

	Activity activity;
	Activity getActivity() {
		return activity;
	}

	@Override
	public void load() {
		Time t = new Time();
		t.setToNow();
		long dtStart = t.toMillis(false);
		// Time.set takes second, minute, hour first, so this moves t to 23:59:59 of the same day.
		t.set(59, 59, 23,t.monthDay,t.month,t.year);
		long dtEnd = t.toMillis(false);
		// Construct the query with the desired date range.
		Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		// Calendar Instances queries take the begin and end times in milliseconds as two appended
		// path segments.
		ContentUris.appendId(eventsUriBuilder, dtStart);
		ContentUris.appendId(eventsUriBuilder, dtEnd);
		Uri eventsUri = eventsUriBuilder.build();

		// Submit the query
		String[] COLS={"title", "dtstart","dtend", "allDay"};
		@SuppressWarnings("deprecation")
		Cursor cursor =  getActivity().getApplicationContext().getContentResolver().query(eventsUri,COLS,null,null,CalendarContract.Instances.DTSTART + " ASC");
		events = new ArrayList<Event>();
		Time now = new Time();
		now.setToNow();
		while (cursor.moveToNext()) {
			String title = cursor.getString(0);
			long start =  cursor.getLong(1);
			Calendar ct = Calendar.getInstance();
			ct.setTimeInMillis(start);
			int h = ct.get(Calendar.HOUR_OF_DAY);
			int m = ct.get(Calendar.MINUTE);
			// time is minutes since midnight (9:30 → 570). An event that has already started gets
			// a null display time, so getPhrase treats it as untimed.
			events.add(new Event(start<now.toMillis(false)?null:PrettyHour.hourToString(c,h,m,true),title,h*60+m));
		}
		cursor.close();
		getProfileInformation();
	}

	@Override
	public String getPhrase() {
		// Untimed events are taken out before sorting by start time, and are added back at the end.
		LinkedList<Event> senzaOrario=new LinkedList<Event>();
		for(Event e : events)
			if(e.date==null)
				senzaOrario.add(e);
		for(Event e : senzaOrario)
			events.remove(e);
		Collections.sort(events,new Comparator<Event>() {
			@Override
			public int compare(Event lhs,Event rhs) {

				// Times fall within 0–1439, so the difference cannot overflow.
				return lhs.time-rhs.time;
			}
		});
		// Untimed events go back in their original relative order, after all timed ones.
		events.addAll(senzaOrario);
		String t;
		if(events.size()==0)
			t = c.getResources().getString(R.string.noEvents);
		else{
			// Timed entries read title + events2 + time; untimed ones read just the title. Each
			// ends with ".\n".
			t = c.getResources().getString(R.string.events1);
			for(Event e : events)
				if(e.date!=null)
					t+=e.event+c.getResources().getString(R.string.events2)+e.date+".\n";
				else
					t += e.event+".\n";
		}
		return t;
	}

	public void getProfileInformation() {       
		if(MainActivity.isLoggedIn())
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new Request(Session.getActiveSession(),"/me/events",null,HttpMethod.GET,new Request.Callback() {
						public void onCompleted(Response response) {
							try {
								String json = response.getGraphObject().getInnerJSONObject().toString();
								Log.e("events json"," "+json);
								JSONObject eventsjson = new JSONObject(json);
								JSONArray eventi = eventsjson.getJSONArray("data");
								int me_month = Calendar.getInstance().get(Calendar.MONTH)+1;
								int me_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
								for(int i=0;i<eventi.length();i++){
									JSONObject evento = eventi.getJSONObject(i);
									String name = evento.getString("name");
									String date = evento.getString("start_time");
									// A value shaped like year-month-dayThour:minute... splits
									// into [year, month, day, hour, minute, ...]. A date-only
									// value yields three parts, so temp[3] throws and the inner
									// catch adds the event as untimed.
									String[] temp = date.split("[-:T]");
									int day = Integer.parseInt(temp[2]);
									int month = Integer.parseInt(temp[1]);
									try{
										int hour = Integer.parseInt(temp[3]);
										int minutes = Integer.parseInt(temp[4]);
										if(day==me_day&&month==me_month)
											events.add(new Event(PrettyHour.hourToString(c,hour,minutes,true),name,hour*60+minutes));
										
									}catch(Exception ee){
										// Events without a time of day
										if(day==me_day&&month==me_month)
											events.add(new Event(null,name,0));
									}

								}

							} catch (Exception e) { e.printStackTrace();}
						}
					}
							).executeAsync();
				}
			});
	}
}
