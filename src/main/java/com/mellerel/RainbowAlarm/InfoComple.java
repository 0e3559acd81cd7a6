/*
 * Builds a sentence naming the Facebook friends whose birthday is today. load only starts the
 * work: when logged in, it posts a Graph "/me/friends" request to the UI thread, and that request
 * runs asynchronously. Its callback replaces the shared list field with the matching names.
 * getPhrase reads whatever list holds at that moment, so before the callback finishes, or when not
 * logged in, list is still null and the not-logged-in text is returned.
 */
package com.mellerel.RainbowAlarm;

import android.app.Activity;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoComple extends Info {
	Activity c;
	ArrayList<String> list;
	public InfoComple(Activity c){
		this.c = c;
	}
	@Override
	public void load() {
		getProfileInformation();
		
	}

	@Override
	public String getPhrase() {
		String t;
		// Four cases: null list, empty list, one name, or several names joined into one string for
		// the compl1 template.
		if(list==null)
			t = c.getResources().getString(R.string.complenonloggato);
		else
			if(list.size()==0)
				t = c.getResources().getString(R.string.noComple);
			else
				if(list.size()==1)
					t = String.format(c.getResources().getString(R.string.compl1),list.get(0));
				else{
					t = "";
					for(int i=0;i<list.size();i++){
						t+=list.get(i);
						// For three names [A, B, C] this builds "A, B" + andCompl + "C": the
						// conjunction goes after the second-to-last name, commas go after earlier
						// ones, and nothing follows the last.
						if(i==list.size()-2)
							t+=c.getResources().getString(R.string.andCompl);
						if(i<list.size()-2)
							t+=", ";
					}
					t=String.format(c.getResources().getString(R.string.compl1),t);
				}
		return t;
	}

	public void getProfileInformation() {       
		if(MainActivity.isLoggedIn())
			c.runOnUiThread(new Runnable() {
				public void run() {
					new Request(Session.getActiveSession(),"/me/friends",null,HttpMethod.GET,new Request.Callback() {
						public void onCompleted(Response response) {
							try {
								String json = response.getGraphObject().getInnerJSONObject().toString();
								JSONObject friendsjson = new JSONObject(json);
								JSONArray friends = friendsjson.getJSONArray("data");
								// Calendar.MONTH is zero-based, so add 1 to compare with the month
								// number in the birthday string.
								int me_month = Calendar.getInstance().get(Calendar.MONTH)+1;
								int me_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
								// A fresh list per response; if parsing throws partway, the names
								// matched so far remain.
								list = new ArrayList<String>();
								for(int i=0;i<friends.length();i++){
									JSONObject friend = friends.getJSONObject(i);
									String name = friend.getString("name");
									if(friend.has("birthday")){
										String s = friend.getString("birthday");
										// Birthdays are read as month/day; a year part, if
										// present, is ignored, and a year alone is skipped.
										String[] temp = s.split("/");
										if(temp.length<2) continue;
										int day = Integer.parseInt(temp[1]);
										int month = Integer.parseInt(temp[0]);
										if(day==me_day&&month==me_month)
											list.add(name);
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
