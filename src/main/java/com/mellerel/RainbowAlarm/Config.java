/*
 * A process-wide singleton holds the app's settings plus some runtime alarm objects such as the
 * ringtone, wake lock, keyguard lock and bitmap. load reads the persisted settings from the
 * private "RainbowAlarm" SharedPreferences and keeps the Context, and save writes them back. load
 * must run before save, because save uses that stored Context. Only the fields named in save are
 * persisted; the runtime objects and mustClose live in memory only.
 */
package com.mellerel.RainbowAlarm;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.PowerManager;

public class Config {
	Context context;

	// Account
	public String name;

	// Dati generali
	boolean checkInfo[] = new boolean[6];
	/**
	 * One flag per news topic, in the same order as InfoNews' topic letters, persisted as keys
	 * "check_2_0" to "check_2_6"; checkInfo uses "check_1_" keys the same way.
	 */
	boolean checkNews[] = new boolean[7];
	boolean fblogin=false;
	int premium;


	
	boolean mustClose=false;

	
	//Sveglia
	int hour;
	int min;
	boolean repeat;
	String sveglia;
	String svegliaUri;
	String background;
	public Ringtone ring;
	/** Taken by MyBroadcastReceiver and given back when the alarm screen is destroyed. */
	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock keyguardLock;
	boolean bgFromLibrary;
	float lat;
	float lon;

	/**
	 * Running joke counter that InfoHumor post-increments and saves, so the joke rotation carries
	 * on across app restarts.
	 */
	public int nbarz;
	
	boolean auto3g;
	boolean autowifi;
	boolean first;
	
	SfondiFragment sfondofragment;
	public static Bitmap bitmap;
	

	/** Singleton **/
	private static class Container {
		/**
		 * The holder class is initialised on the first getInstance call, and the JVM's class
		 * initialisation ensures exactly one instance is built.
		 */
		private static final Config INSTANCE = new Config();
		
	}
	public static Config getInstance() {
		return Container.INSTANCE;
	}
	private Config(){
		
	}

	/**
	 * Uses the Context stored by load. commit writes synchronously before returning.
	 */
	void save(){
		SharedPreferences settings = context.getSharedPreferences("RainbowAlarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("name", name);
		int i;
		for(i=0;i<checkInfo.length;i++)
			editor.putBoolean("check_1_"+i,checkInfo[i]);
		for(i=0;i<checkNews.length;i++)
			editor.putBoolean("check_2_"+i,checkNews[i]);
		editor.putBoolean("fblogin",fblogin);
		editor.putInt("hour",hour);
		editor.putInt("min",min);
		editor.putBoolean("repeat",repeat);
		editor.putString("sveglia",sveglia);
		editor.putFloat("lat",lat);
		editor.putFloat("lon",lon);
		editor.putBoolean("auto3g",auto3g);
		editor.putBoolean("autowifi",autowifi);
		editor.putBoolean("first",first);
		editor.putString("svegliauri",svegliaUri);
		editor.putString("background",background);
		editor.putBoolean("bgfromlib",bgFromLibrary);
		editor.putInt("premium",premium);
		editor.putInt("nbarz",nbarz);
		editor.commit();
	}
	/**
	 * Defaults apply only when a key is absent: all checkInfo flags on, the first three news
	 * categories on, auto3g and autowifi on.
	 */
	void load(Context context){
		this.context = context;
		SharedPreferences settings = context.getSharedPreferences("RainbowAlarm", Context.MODE_PRIVATE);
		name = settings.getString("name", context.getString(R.string.defaultusername));
		int i;
		for(i=0;i<checkInfo.length;i++)
			checkInfo[i] = settings.getBoolean("check_1_"+i,true);
		for(i=0;i<checkNews.length;i++)
			checkNews[i] = settings.getBoolean("check_2_"+i,i<3);
		fblogin = settings.getBoolean("fblogin", true);
		hour = settings.getInt("hour",0);
		min = settings.getInt("min",0);
		repeat = settings.getBoolean("repeat", false);
		sveglia = settings.getString("sveglia",null);
		lat = settings.getFloat("lat",0);
		lon = settings.getFloat("lon",0);
		auto3g = settings.getBoolean("auto3g",true);
		autowifi = settings.getBoolean("autowifi",true);
		first = settings.getBoolean("first",true);
		// Default is the system's current alarm ringtone URI as a string, or an empty string when
		// none is set; it is looked up even when the key already exists.
		svegliaUri = settings.getString("svegliauri",RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)==null?"":RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM).toString());
		background = settings.getString("background","imgbg_nuvole");
		bgFromLibrary=settings.getBoolean("bgfromlib",false);
		premium=settings.getInt("premium",0);
		nbarz = settings.getInt("nbarz",0);
	}
	/**
	 * Changes only the in-memory value; call save to persist it.
	 */
	public void setPremium(int premium) {
		this.premium = premium;
		
	}
}
