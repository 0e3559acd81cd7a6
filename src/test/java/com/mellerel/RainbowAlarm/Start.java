/*
 * Starts the app under Robolectric, its host here, and does the host's part only: the device set
 * up by Device, MainActivity launched (with the argument alarm: the alarm broadcast delivered to
 * MyBroadcastReceiver, as AlarmManager does), the main looper run, and the screen's texts and
 * what TTS spoke printed.
 */
package com.mellerel.RainbowAlarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("start.mode", args.length > 0 ? args[0] : "home");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Device.setUp();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(app, MainActivity.class);
		if ("alarm".equals(System.getProperty("start.mode"))) {
			app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class));
			Device.idleUntil(15, () -> shadowOf(app).peekNextStartedActivity() != null);
			launch = shadowOf(app).getNextStartedActivity();
		}
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		final ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		if (activity.mainfragment != null) {
			Device.ttsReady(activity.mainfragment);
			Device.idleUntil(40, () -> !Device.spoken(activity.mainfragment).isEmpty());
		}
		System.out.println("== screen\n" + Device.screen(container.getChildAt(container.getChildCount() - 1)));
		if (activity.mainfragment != null)
			System.out.println("== spoken\n" + String.join("\n", Device.spoken(activity.mainfragment)));
	}
}
