/*
 * Builds a weather sentence for a location from two forecast fetches made through Jsoup, each
 * blocking for up to 5 seconds. The daily forecast's first entry supplies the description, minimum
 * and maximum temperature, and humidity. The 3-hourly forecast is split by getHourlyInfo into
 * today's alternating rainy and dry intervals, and some interval patterns add a note on when rain
 * starts, stops or falls. getPhrase returns the stored result, or an empty string if load never
 * produced one.
 */
package com.mellerel.RainbowAlarm;

import android.content.Context;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class InfoMeteo extends Info {
	public InfoMeteo(Location loc,Context context){
		this.lat=loc.getLatitude();
		this.lon=loc.getLongitude();
		this.context = context;
	}

	double lat;
	double lon;
	String meteo;
	Context context;
	public void load() {
		String url;

		// No units parameter is sent, so temperatures come back in Kelvin; the text language
		// follows the device locale.
		url = "http://api.openweathermap.org/data/2.5/forecast/daily?lat="+lat+"&lon="+lon+"&lang="+Locale.getDefault().getLanguage();
		String json = this.getDocument(url);

		double min=0, max=0, hum=0;
		String desc = "";

		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray prev = jsonObj.getJSONArray("list");
			if(prev.length()!=0){
				JSONObject cur = prev.getJSONObject(0);

				// Subtracting 273.15 converts Kelvin to Celsius, e.g. 293.15 → 20.0.
				min = cur.getJSONObject("temp").getDouble("min")-273.15;
				max = cur.getJSONObject("temp").getDouble("max")-273.15;
				hum = cur.getDouble("humidity");
				desc = cur.getJSONArray("weather").getJSONObject(0).getString("description");

				// The int casts truncate toward zero: 20.9 → 20, -0.5 → 0.
				meteo = String.format(context.getResources().getString(R.string.meteo),desc+"",(int)min+"",(int)max+"",(int)hum+"");
				
				LinkedList<Stendi> stendi = getHourlyInfo();
				for(Stendi s : stendi){
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(s.start*1000L);
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());
					dateFormat.format(c.getTime()).toString();
					c.setTimeInMillis(s.end*1000L);
					dateFormat.format(c.getTime()).toString();

				}
				// Two intervals mean a single change today, at the end of the first one; that
				// interval's go flag decides whether the change is reported as a start or a stop.
				if(stendi!=null&&stendi.size()==2){
					String d;
					Calendar c= Calendar.getInstance();
					c.setTimeInMillis(stendi.get(0).end*1000L);
					d = PrettyHour.hourToString(context,c,true);
					if(stendi.get(0).go)
						meteo+=String.format(context.getResources().getString(R.string.rainStart),d);
					else
						meteo+=String.format(context.getResources().getString(R.string.rainStop),d);
				}
				// Three intervals that start dry mean rain during the middle one, reported from
				// its start to its end.
				if(stendi!=null&&stendi.size()==3&&stendi.get(0).go){
					String d1,d2;
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(stendi.get(1).start*1000L);
					d1 = PrettyHour.hourToString(context,c,true);
					c.setTimeInMillis(stendi.get(1).end*1000L);
					d2 = PrettyHour.hourToString(context,c,true);

					meteo+=String.format(context.getResources().getString(R.string.rainLater),d1,d2);
				}
			}else
				meteo = "";

		} catch (Exception e) {e.printStackTrace();}

	}

	/**
	 * Returns null when the fetch fails, the list is empty, or parsing throws. Otherwise each
	 * interval runs from its first sample to the sample where the rain state flips, so
	 * neighbouring intervals share that sample. Example with rain amounts [0,0,2,2,0]: dry
	 * [t0,t2], go=true; then rainy [t2,t4], go=false.
	 */
	LinkedList<Stendi> getHourlyInfo(){
		String url = "http://api.openweathermap.org/data/2.5/forecast?lat="+lat+"&lon="+lon+"&mode=json&lang=it";
		String json = getDocument(url);
		if(json==null)
			return null;
		LinkedList<Stendi> list;
		try{
			JSONObject jsonObj = new JSONObject(json);
			JSONArray prev = jsonObj.getJSONArray("list");
			if(prev.length()!=0){
				Weather[] forecast = new Weather[prev.length()];
				for(int i=0;i<prev.length();i++){
					JSONObject cur = prev.getJSONObject(i);
					long time = cur.getLong("dt");
					JSONObject rain = cur.has("rain")?cur.getJSONObject("rain"):null;
					JSONObject weather = cur.getJSONArray("weather").getJSONObject(0);
					int code = weather.getInt("id");
					String desc =weather.getString("description");
					// A sample with no rain block counts as 0, which means dry.
					double rq = rain==null?0:rain.getDouble("3h");
					Weather w = new Weather(time,code,desc,rq);
					forecast[i]=w;
				}
				boolean wasraining = forecast[0].rq>0;
				int start = 0;int pos=0;
				list = new LinkedList<Stendi>();
				int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				// Split the forecast into consecutive rainy / dry intervals for today
				for(Weather w : forecast){
					boolean israining = w.rq>0;
					if(wasraining!=israining||pos==forecast.length-1){
						int end = pos;
						long starttime = forecast[start].time;
						long endtime = forecast[end].time;
						boolean raining = wasraining;

						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(starttime*1000);
						// Only the day of the month is compared. Once an interval starts on
						// another day, the intervals collected so far are returned.
						if(c.get(Calendar.DAY_OF_MONTH)!=day)
							return list;
						
						Stendi stendi = new Stendi(starttime,endtime, !raining);

						list.add(stendi);
						start = pos;
						wasraining = israining;
					}
					pos++;
				}
			}
			else return null;
		}catch(Exception e){return null;}
		return list;
	}

	@Override
	public String getPhrase() {
		if(meteo==null)
			return "";

		return meteo;
	}

	/**
	 * Returns the page's text content, which for a JSON response is the JSON itself.
	 * ignoreContentType lets Jsoup accept non-HTML bodies. Any failure, including the 5-second
	 * timeout, returns null.
	 */
	public String getDocument(String url){
		org.jsoup.nodes.Document doc=null;
		try {
			doc = Jsoup.connect(url).timeout(5000).userAgent("Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").ignoreContentType(true).get();
			return doc.text();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
