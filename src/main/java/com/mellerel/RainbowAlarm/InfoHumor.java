/*
 * Gives one joke per call from a string-array resource, rotating through them with the counter
 * stored in Config. Non-premium users get only the first half of the array. load must run first to
 * fill the array.
 */
package com.mellerel.RainbowAlarm;

import android.content.Context;

import java.util.Random;

public class InfoHumor extends Info {
	String[] barzellette;
	Context c;
	public InfoHumor(Context c) {
		this.c = c;
	}
	@Override
	public void load() {
		barzellette = c.getResources().getStringArray(R.array.barzellette);
	}
	
	Random random = new Random();
	
	String phrase = "";
	@Override
	public String getPhrase() {
		phrase = c.getResources().getString(R.string.humor);
		// With 10 jokes a non-premium user cycles through indices 0–4 and a premium user through
		// 0–9. The post-increment uses the old counter for the index, and save persists the new
		// value.
		int n = Config.getInstance().premium==0?barzellette.length/2:barzellette.length;
		int i = Config.getInstance().nbarz++%n;
		Config.getInstance().save();
		phrase+=barzellette[i];
		phrase+=c.getString(R.string.barz_add);
		return phrase;
	}
	
	

}
