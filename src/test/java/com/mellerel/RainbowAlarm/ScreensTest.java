/*
 * Drives the home, the alarm screen and the settings with their sub-screens by clicking views of
 * the screen on top, then checks what was written to the saved preferences, the scheduled alarms,
 * the media player, toasts and dialogs. Before each test the device and LocalServer are prepared
 * and a new MainActivity is built. open clicks a button and waits for a new top screen with a
 * view, view looks an id up in that screen or in the home, and back presses Back and runs the
 * looper for one second.
 */
package com.mellerel.RainbowAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The home, the alarm, and the settings screens with their sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read directly, so the tests check what Config actually saved under each key.
	 */
	SharedPreferences saved = app.getSharedPreferences("RainbowAlarm", Context.MODE_PRIVATE);
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		LocalServer.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the button and returns the screen on top once it shows. */
	Fragment open(int button) throws Exception {
		// The screen is compared by identity; if nothing new shows within 5 s, whatever is on top
		// is returned.
		Fragment before = top();
		view(button).performClick();
		Device.idleUntil(5, () -> top() != before && top().getView() != null);
		return top();
	}

	Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	View view(int id) {
		// With no screen on top, ids are found in the home layout; otherwise only inside the top
		// screen, so an id used on several screens, like buttonSalva, resolves to the one shown.
		return top() == null ? activity.findViewById(id) : top().getView().findViewById(id);
	}

	/** The billing stand-in answers paid, from test code alone. */
	static void billingAnswersPaid(MainActivity activity) {
		// MainActivity.purchase reads this field on each call, so the change applies to every
		// later purchase.
		activity.billing = new billing.Billing() {
			@Override
			public boolean purchase(String product) {
				return true;
			}
		};
	}

	/**
	 * onBackPressed pops the back stack; running the looper one second lets the pop complete.
	 */
	void back() throws Exception {
		activity.onBackPressed();
		Device.idleUntil(1, () -> false);
	}

	@Test
	public void eachHomeButtonOpensItsScreen() throws Exception {
		assertTrue(open(R.id.buttonBriefing) instanceof MainFragment);
		back();
		assertTrue(open(R.id.buttonAlarm) instanceof SvegliaFragment);
		back();
		assertTrue(open(R.id.buttonSettingsHome) instanceof SettingsFragment);
		back();
		// No screen on top after three Backs: each screen was put over the home on its own.
		assertEquals(null, top());
	}

	@Test
	public void saveSchedulesTheAlarmAndCancelRemovesIt() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		Calendar now = Calendar.getInstance();
		open(R.id.buttonAlarm);
		((TimePicker) view(R.id.timePicker1)).setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		((TimePicker) view(R.id.timePicker1)).setCurrentMinute(now.get(Calendar.MINUTE));
		view(R.id.buttonSalva).performClick();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		assertTrue(at.getTimeInMillis() > now.getTimeInMillis() + 23 * 3600000L);
		assertEquals(now.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
		// Interval 0 means the alarm does not repeat.
		assertEquals(0, alarms.peekNextScheduledAlarm().interval);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Alarm set for 23 hours and 5[89] minutes from now."));
		// The time is saved as HH:mm text and the minute on its own under "min".
		assertEquals(new SimpleDateFormat("HH:mm").format(now.getTime()), saved.getString("sveglia", null));
		assertEquals(now.get(Calendar.MINUTE), saved.getInt("min", -1));
		Device.idleUntil(1, () -> false);

		open(R.id.buttonAlarm);
		((TimePicker) view(R.id.timePicker1)).setCurrentHour(7);
		((TimePicker) view(R.id.timePicker1)).setCurrentMinute(5);
		((ToggleButton) view(R.id.btnRepeat)).setChecked(true);
		view(R.id.buttonSalva).performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		assertTrue(saved.getBoolean("repeat", false));
		Device.idleUntil(1, () -> false);

		open(R.id.buttonAlarm);
		// Reopening shows the saved time.
		assertEquals("Alarm set for 07:05", ((TextView) view(R.id.stato)).getText().toString());
		// Cancel removes the scheduled alarm, the saved time and the status text together.
		view(R.id.btnCancel).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(null, saved.getString("sveglia", null));
		assertEquals("No alarm set", ((TextView) view(R.id.stato)).getText().toString());
	}

	@Test
	public void theChosenAlarmSoundIsSavedAndPreviewed() throws Exception {
		String[] titles = {"Bells", "Birds"};
		for (String title : titles) {
			// Two alarm sounds in the internal media; IS_ALARM marks them as alarms.
			ContentValues row = new ContentValues();
			row.put(MediaStore.Audio.Media.TITLE, title);
			row.put(MediaStore.Audio.Media.TITLE_KEY, title);
			row.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".ogg");
			row.put(MediaStore.Audio.Media.IS_ALARM, 1);
			app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
		}
		open(R.id.buttonSettingsHome);
		open(R.id.buttonSuonoSveglia);
		Spinner spinner = (Spinner) view(R.id.spinner1);
		assertEquals("Bells", spinner.getItemAtPosition(0));
		// Birds is searched for rather than assumed at position 1; if it were missing, the loop
		// would run past the last item and getItemAtPosition would fail.
		int at = 1;
		while (!"Birds".equals(spinner.getItemAtPosition(at)))
			at++;
		spinner.setSelection(at);
		// The selection is handled through the main looper, so it runs before the saved value is
		// read.
		Device.idleUntil(1, () -> false);
		// listUri runs parallel to the spinner's items, so the same position gives Birds' uri.
		String birds = ((ScegliSvegliaFragment) top()).listUri.get(at);
		assertEquals(birds, saved.getString("svegliauri", null));
		// Registers Birds with the media player shadow, which needs this info to prepare a source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(birds)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// button1 plays the chosen sound and button2 stops it.
		view(R.id.button1).performClick();
		assertTrue(((ScegliSvegliaFragment) top()).ringplaying.isPlaying());
		view(R.id.button2).performClick();
		assertTrue(!((ScegliSvegliaFragment) top()).ringplaying.isPlaying());
	}

	@Test
	public void settingsAreSavedOnLeaving() throws Exception {
		open(R.id.buttonSettingsHome);
		((EditText) view(R.id.editName)).setText("Ada");
		((CheckBox) view(R.id.checkAuto3g)).setChecked(false);
		// Leaving settings for a sub-screen is enough to save the name and the 3G flag.
		open(R.id.buttonNotizie);
		assertEquals("Ada", saved.getString("name", null));
		assertTrue(!saved.getBoolean("auto3g", true));
		((CheckBox) view(R.id.checkBoxSport)).setChecked(true);
		back();
		// Sport is group 2, item 6, the same index InfoTest uses for the sport category.
		assertTrue(saved.getBoolean("check_2_6", false));
		open(R.id.btnInterests);
		((CheckBox) view(R.id.checkBoxBarzel)).setChecked(false);
		back();
		// Jokes are group 1, item 5, the index of the joke in the briefing.
		assertTrue(!saved.getBoolean("check_1_5", true));
		// Back on settings, the name still shows, read again from what was saved.
		assertEquals("Ada", ((EditText) view(R.id.editName)).getText().toString());
	}

	@Test
	public void builtInBackgroundsPastTheFourthNeedPremium() throws Exception {
		open(R.id.buttonSettingsHome);
		open(R.id.buttonSfondi);
		// The fourth built-in background saves without asking, and saving closes the screen back
		// to settings.
		view(R.id.radio3).performClick();
		view(R.id.buttonSalva).performClick();
		assertEquals("imgbg_chitarra", saved.getString("background", null));
		Device.idleUntil(1, () -> false);
		assertTrue(top() instanceof SettingsFragment);
		open(R.id.buttonSfondi);
		view(R.id.radio6).performClick();
		view(R.id.buttonSalva).performClick();
		// The seventh asks for premium, and the earlier background stays saved.
		assertEquals(app.getString(R.string.premiumBg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("imgbg_chitarra", saved.getString("background", null));
	}

	@Test
	public void aGalleryPictureIsSavedOncePremiumIsPaid() throws Exception {
		open(R.id.buttonSettingsHome);
		open(R.id.buttonSfondi);
		// Choosing the gallery shows the gallery button, which starts a pick for a result.
		view(R.id.radioGal).performClick();
		assertEquals(View.VISIBLE, view(R.id.buttonGallery).getVisibility());
		view(R.id.buttonGallery).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The provider gives the row a file path; a 40 × 30 PNG written there lets the picture
		// decode, small enough that decodeSampledBitmap keeps inSampleSize 1.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
		Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor cursor = app.getContentResolver().query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		File picture = new File(cursor.getString(0));
		picture.getParentFile().mkdirs();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		// The result goes to MainActivity.onActivityResult, which passes the picked path to the
		// backgrounds screen.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		// Saving a gallery picture asks for premium; accepting without a paid answer leaves
		// premium at 0.
		view(R.id.buttonSalva).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idleUntil(1, () -> false);
		assertEquals(0, saved.getInt("premium", -1));
		billingAnswersPaid(activity);
		// After billing answers paid, accepting again saves premium 1.
		view(R.id.buttonSalva).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idleUntil(1, () -> false);
		assertEquals(1, saved.getInt("premium", -1));
		// With premium saved, the picture's path is stored as the background, marked as coming
		// from the gallery.
		view(R.id.buttonSalva).performClick();
		assertEquals(picture.getPath(), saved.getString("background", null));
		assertTrue(saved.getBoolean("bgfromlib", false));
	}
}
