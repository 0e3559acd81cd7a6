/*
 * Handles the alarm broadcast, including the snooze that MainFragment schedules. It wakes and
 * unlocks the device, optionally turns on mobile data and Wi-Fi, plays the configured ringtone on
 * the alarm stream, and launches MainActivity marked as an alarm. The Ringtone is stored in Config
 * so the fragment can stop it when speaking or leaving. For non-repeating alarms the stored alarm
 * is cleared, the status bar icon is switched off and the config is saved.
 */
package com.mellerel.RainbowAlarm;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent i) {
		Config.getInstance().load(context);
		//abilita tuttto il necessario
		
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("MyKeyguardLock");
		// Lifts the keyguard so the alarm screen shows without unlocking; MainFragment restores it
		// when that screen is destroyed.
		keyguardLock.disableKeyguard();
		Config.getInstance().keyguardLock = keyguardLock;
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A full wake lock that turns the screen on when acquired; ON_AFTER_RELEASE keeps it lit
		// briefly after MainFragment releases it, when the alarm screen is destroyed.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
		PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		wakeLock.acquire();
		Config.getInstance().wakeLock = wakeLock;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean con = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		if (Config.getInstance().auto3g) setMobileDataEnabled(context);
		if (Config.getInstance().autowifi) setWifiEnabled(context);
		// When offline, waits 10 s on the receiver thread so the connections just enabled can come
		// up before the app fetches data.
		if (!con) {
			try { Thread.sleep(10000); } catch (Exception e) { }
		}
		//mette la suoneria
		Ringtone ring = RingtoneManager.getRingtone(
				context,
		        Uri.parse(Config.getInstance().svegliaUri));
		ring.setStreamType(AudioManager.STREAM_ALARM);
		ring.play();
		// Shared so that MainFragment.parla and the settings button can stop it.
		Config.getInstance().ring = ring;
		
		//rimettila solo se è ripetuta.
		
		// fa partire l'app, che carica i dati e poi spara il risultato
		Intent ii = new Intent(context,MainActivity.class);
		ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The value 1 marks this launch as an alarm rather than a normal start.
		ii.putExtra("sveglia", 1);
		context.startActivity(ii);
		 
		if (!Config.getInstance().repeat) {
			Config.getInstance().sveglia = null;
			setStatusBarIcon(context, false);
			Config.getInstance().save();
		}
	}

	/**
	 * Broadcasts ALARM_CHANGED with alarmSet set to the given flag to show or hide the alarm icon.
	 */
	protected void setStatusBarIcon(Context context, boolean enabled) {
		Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
		alarmChanged.putExtra("alarmSet", enabled);
		context.sendBroadcast(alarmChanged);
	}
		
	private void setMobileDataEnabled(Context context)
	{
		try
		{
			final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reaches ConnectivityManager's setMobileDataEnabled(boolean) by reflection; any
			// failure is printed and ignored.
			final Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(conman, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}   
	}

	private void setWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	}

}
