/*
 * The host's part that a device does for the app, shared by the start and the tests: its
 * clock, calendar, a location fix, a default alarm sound and its volume, a connected network and
 * a ready TTS engine.
 */
package com.mellerel.RainbowAlarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.CalendarProvider;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

class Device {
	/** Milan, where the fix is. */
	static final double LAT = 45.4642, LON = 9.19;
	static final Uri ALARM_SOUND = Uri.parse("content://media/internal/audio/media/1");

	static CalendarProvider setUp() {
		Application app = RuntimeEnvironment.getApplication();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
		Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, ALARM_SOUND.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ALARM_SOUND), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		return calendar;
	}

	/** The engine reports ready, as a device's TTS engine does some time after it is created. */
	static void ttsReady(MainFragment fragment) {
		shadowOf(fragment.ttobj).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	static java.util.List<String> spoken(MainFragment fragment) {
		return shadowOf(fragment.ttobj).getSpokenTextList();
	}

	/** Runs the main looper until the condition holds, for at most the given seconds. */
	static boolean idleUntil(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + seconds * 1000000000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the top screen in R.id.container: its texts and the buttons' descriptions. */
	static String screen(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		if (view.getContentDescription() != null) return "[" + view.getContentDescription() + "]\n";
		String text = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += screen(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
