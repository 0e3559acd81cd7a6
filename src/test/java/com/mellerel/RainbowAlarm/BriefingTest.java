/*
 * Drives MainActivity under Robolectric to check the spoken briefing: its normal reading, alarm
 * mode started from MyBroadcastReceiver, the path with no position, a late location fix, the
 * screen going away while it loads, and the snooze. Each test prepares the device and LocalServer
 * first, then opens the briefing by clicking the home button or by building the activity from an
 * alarm intent. It runs the main looper with Device.idleUntil until the fragment reports a state,
 * and reads the spoken lines from the TTS shadow. The Config singleton is shared, so a test that
 * needs settings loads, changes and saves them before the activity is built.
 */
package com.mellerel.RainbowAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The spoken briefing, in normal and in alarm mode, its error path, and the snooze. */
@RunWith(RobolectricTestRunner.class)
public class BriefingTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so the fix, network and TTS language exist before any activity is
	 * built; LocalServer.start only sets the property again once its servers are running.
	 */
	@Before
	public void setUp() throws Exception {
		Device.setUp();
		LocalServer.start();
	}

	/**
	 * MainFragment sets activity.mainfragment when its view is built, which happens only after the
	 * transaction runs on the main looper. If that takes longer than 5 s, the method returns
	 * whatever the field holds, possibly null.
	 */
	MainFragment openBriefing(MainActivity activity) throws Exception {
		activity.findViewById(R.id.buttonBriefing).performClick();
		Device.idleUntil(5, () -> activity.mainfragment != null);
		return activity.mainfragment;
	}

	/** No provider has a cached fix, so the screen asks for one and waits TIMEOUTGPS seconds. */
	LocationManager withoutCachedFix() {
		LocationManager location = (LocationManager) app.getSystemService(LocationManager.class);
		for (String provider : location.getAllProviders())
			shadowOf(location).setLastKnownLocation(provider, null);
		return location;
	}

	@Test
	public void readAllSpeaksTheGreetingAndTheCheckedItems() throws Exception {
		// The settings are written before the activity exists, so the briefing reads them when it
		// loads; arraycopy copies six flags, so checkInfo must have at least six entries.
		Config config = Config.getInstance();
		config.load(app);
		config.name = "Ada";
		boolean[] checked = {true, false, false, false, false, true};
		System.arraycopy(checked, 0, config.checkInfo, 0, 6);
		config.save();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainFragment briefing = openBriefing(activity);
		// ttobj is created by the fragment, so the engine can only report ready once openBriefing
		// has returned it.
		Device.ttsReady(briefing);
		Device.idleUntil(20, () -> briefing.loaded);
		String joke = app.getResources().getStringArray(R.array.barzellette)[0];
		// The date phrase is taken from the loaded item rather than rebuilt, so the expectation
		// holds on any day.
		String date = briefing.info[0].getPhrase();
		briefing.rootView.findViewById(R.id.buttonAll).performClick();
		// Only items 0 and 5 are checked, so the screen speaks exactly three lines: the greeting
		// with the saved name, the date, and the first joke.
		assertEquals(Arrays.asList("Good morning Ada! Here is your day.", date, "And now a joke. " + joke + " "), Device.spoken(briefing));
	}

	@Test
	public void withNoPositionTheErrorIsToldAndTheScreenCloses() throws Exception {
		// Here every provider is disabled, not just emptied as in withoutCachedFix, so the screen
		// finds no source at all.
		LocationManager location = (LocationManager) app.getSystemService(LocationManager.class);
		for (String provider : location.getAllProviders())
			shadowOf(location).setProviderEnabled(provider, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.buttonBriefing).performClick();
		// Runs the opening now, so the screen's thread is already started when polling begins.
		activity.getSupportFragmentManager().executePendingTransactions();
		// The screen's thread finds no provider: it vibrates, then queues the toast and the pop.
		Vibrator vibrator = (Vibrator) activity.getSystemService(Vibrator.class);
		// Polls for at most 100 × 50 ms = 5 s until the 2000 ms vibration shows.
		for (int i = 0; i < 100 && shadowOf(vibrator).getMilliseconds() != 2000; i++)
			Thread.sleep(50);
		// Leaves the thread time to queue the toast and the pop on the main looper after
		// vibrating.
		Thread.sleep(500);
		// The pop is taken up before the toast, as when it comes while the opening is still being carried out.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.noGps), ShadowToast.getTextOfLatestToast());
		// The shadow reports the last vibration, so 1000 here shows a second, shorter one followed
		// the 2000 ms one.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void aFixAfterTheSavedPositionWasUsedStartsNoSecondLoad() throws Exception {
		// The saved position below is then the only one at hand, so the briefing loads on it
		// before any fix comes.
		LocationManager location = withoutCachedFix();
		Config.getInstance().load(app);
		Config.getInstance().lat = 41.9f;
		Config.getInstance().lon = 12.5f;
		Config.getInstance().save();
		MainFragment briefing = openBriefing(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(Device.idleUntil(30, () -> briefing.loaded));
		// The array reference is kept so that the identity check below shows info was never
		// replaced.
		Info[] loaded = briefing.info;
		Location late = new Location(LocationManager.GPS_PROVIDER);
		late.setLatitude(Device.LAT);
		late.setLongitude(Device.LON);
		shadowOf(location).simulateLocation(late);
		// A condition that is never true simply runs the looper for one second.
		Device.idleUntil(1, () -> false);
		assertTrue(loaded == briefing.info);
		// The late fix is not written back over the saved position.
		assertEquals(41.9f, Config.getInstance().lat, 0);
	}

	@Test
	public void theScreenGoneWhileLoadingLeavesNoThreadToCrash() throws Exception {
		withoutCachedFix();
		// The handler runs on other threads while this thread reads, hence a thread-safe list.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// On a device an uncaught exception on any thread ends the app.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			openBriefing(controller.get());
			// The activity goes, as when the phone is turned; the location fallback and the
			// watchdog are still waiting.
			controller.pause().stop().destroy();
			// TIMEOUTALL is in seconds; waiting two more lets every pending timeout fire before
			// the check.
			Thread.sleep((MainFragment.TIMEOUTALL + 2) * 1000);
		} finally {
			// Restoring the earlier handler in finally keeps it for the following tests even when
			// this one fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing with an empty list makes a failure print the exceptions that were caught.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void theAlarmRingsAndReadsTheBriefingByItself() throws Exception {
		Config.getInstance().load(app);
		Config.getInstance().sveglia = "07:00";
		Config.getInstance().save();
		// The receiver is triggered directly instead of through AlarmManager.
		app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class));
		Device.idleUntil(15, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(Config.getInstance().ring.isPlaying());
		// The receiver clears the saved alarm time once it rings.
		assertNull(Config.getInstance().sveglia);
		Intent started = shadowOf(app).getNextStartedActivity();
		// This extra is what makes MainActivity open the briefing in alarm mode.
		assertEquals(1, started.getIntExtra("sveglia", 0));
		// The intent reaches onCreate with no saved state, so setup alone opens the briefing and
		// sets mainfragment without a click.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		MainFragment briefing = activity.mainfragment;
		assertNotNull(briefing.rootView.findViewById(R.id.textOra));
		Device.ttsReady(briefing);
		assertTrue(Device.idleUntil(30, () -> Device.spoken(briefing).size() == 7));
		// No name was saved in this test, so the greeting uses "friend".
		assertEquals("Good morning friend! Here is your day.", Device.spoken(briefing).get(0));
		assertTrue(!Config.getInstance().ring.isPlaying());
		// Stop ends the alarm: its wake lock is released and the lock screen comes back.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		KeyguardManager.KeyguardLock keyguardLock = Config.getInstance().keyguardLock;
		assertTrue(wakeLock.isHeld());
		assertFalse(shadowOf(keyguardLock).isEnabled());
		briefing.rootView.findViewById(R.id.buttonSettings).performClick();
		// The click pops the alarm screen; the back stack reaching zero shows it closed.
		assertTrue(Device.idleUntil(5, () -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0));
		assertFalse(wakeLock.isHeld());
		assertTrue(shadowOf(keyguardLock).isEnabled());
	}

	@Test
	public void snoozeAsksForPremiumThenWakesAgainIn15Minutes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("sveglia", 1)).setup().get();
		activity.mainfragment.rootView.findViewById(R.id.buttonSnooze).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		// Without premium, the first snooze schedules nothing and only asks for premium.
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(app.getString(R.string.premiumSnooze), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// From now on every purchase answers paid, so the dialog's positive button grants premium.
		ScreensTest.billingAnswersPaid(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idleUntil(1, () -> false);
		activity.mainfragment.rootView.findViewById(R.id.buttonSnooze).performClick();
		// 15 × 60 × 1000 = 900000 ms from now, checked within 5 s below.
		long in15 = System.currentTimeMillis() + 15 * 60 * 1000;
		assertTrue(Math.abs(alarms.getNextScheduledAlarm().triggerAtTime - in15) < 5000);
		// The snooze also closes the briefing screen.
		assertTrue(Device.idleUntil(5, () -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0));
	}
}
