/*
 * Checks each briefing item's phrase, built from its own source: forecasts, news feeds, friends
 * and events served by LocalServer, the device calendar and clock, and the sun calculator, plus
 * PrettyHour's spoken hours. Each item is built with a location at Device's coordinates or with
 * the activity, then load() fills it and getPhrase() turns it into text. LocalServer.answers is a
 * static map keyed by path, so a test puts the answers it needs and a later put replaces an
 * earlier one. Config is loaded before each test because the items read from it, for example
 * premium and the checked news categories.
 */
package com.mellerel.RainbowAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.location.Location;
import android.os.SystemClock;
import android.provider.CalendarContract;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import device.CalendarProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The six briefing items, each on the answers of its own source, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Coordinates are set in setUp to Device.LAT and Device.LON, the same place the device's fix
	 * uses.
	 */
	Location milan = new Location("gps");

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		Config.getInstance().load(app);
		milan.setLatitude(Device.LAT);
		milan.setLongitude(Device.LON);
	}

	/** Unix seconds of today at that hour, or of tomorrow when days is 1. */
	static long at(int days, int hour) {
		// The Calendar keeps the current milliseconds; dividing by 1000 drops them. For example,
		// at(1, 9) is 9:00:00 tomorrow in the default time zone.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** Three-hourly slots from 9:00, with rain or not, the last ones maybe tomorrow. */
	static void serveForecast(boolean[] rain, int tomorrowFrom) {
		// Slot i falls today at 9 + 3i before tomorrowFrom and tomorrow from there on. For
		// example, five slots with tomorrowFrom 3 give today 9, 12, 15 and tomorrow 9, 12. Rainy
		// slots carry 1.5 in "3h".
		String list = "";
		for (int i = 0; i < rain.length; i++)
			list += (i > 0 ? "," : "") + "{\"dt\":" + (i < tomorrowFrom ? at(0, 9 + 3 * i) : at(1, 9 + 3 * (i - tomorrowFrom)))
					+ ",\"weather\":[{\"id\":500,\"description\":\"d\"}]" + (rain[i] ? ",\"rain\":{\"3h\":1.5}" : "") + "}";
		String json = "{\"list\":[" + list + "]}";
		// The lambda captures this json, replacing any forecast answer put before.
		LocalServer.answers.put("/data/2.5/forecast", uri -> json);
	}

	@Test
	public void dateWithSunriseAndSunset() {
		InfoData data = new InfoData(milan, app);
		data.load();
		// The expected times come from the same calculator at the same coordinates and zone, so
		// the phrase can be checked on any day.
		SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(
				new com.luckycatlabs.sunrisesunset.dto.Location("45.4642", "9.19"), TimeZone.getDefault());
		String rise = PrettyHour.hourToString(app, calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance()), false);
		String set = PrettyHour.hourToString(app, calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance()), false);
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals("Today is " + today + ". The sun rises at " + rise + " and sets at " + set + ".", data.getPhrase());
	}

	@Test
	public void weatherWithRainHints() {
		// Temperatures are in kelvin: 283.65 − 273.15 = 10.5 is read as 10 and 293.95 − 273.15 =
		// 20.8 as 20, so whole degrees are cut, not rounded.
		LocalServer.answers.put("/data/2.5/forecast/daily", uri -> "{\"list\":[{\"temp\":{\"min\":283.65,\"max\":293.95},"
				+ "\"humidity\":81,\"weather\":[{\"description\":\"light rain\"}]}]}");
		String base = "Weather today: light rain, minimum 10 degrees, maximum 20 degrees, humidity 81 percent.";
		// With tomorrowFrom 9, every slot is today at 9, 12, 15 and 18. Rain from the second slot
		// gives a start, rain only in the first gives a stop, a single rainy slot gives a start
		// and an end, and no rain adds nothing.
		Object[][] cases = {
				{new boolean[]{false, true, true}, " Rain will start at 12 in the afternoon."},
				{new boolean[]{true, false, false}, " The rain will stop at 12 in the afternoon."},
				{new boolean[]{false, true, false, false}, " Rain is expected from 12 in the afternoon until 3 in the afternoon."},
				{new boolean[]{false, false}, ""}};
		for (Object[] c : cases) {
			serveForecast((boolean[]) c[0], 9);
			// A new item for each case, so nothing loaded before carries over.
			InfoMeteo meteo = new InfoMeteo(milan, app);
			meteo.load();
			assertEquals(base + c[1], meteo.getPhrase());
		}
	}

	@Test
	public void forecastSplitsIntoDryAndRainyIntervalsOfToday() {
		// Slots: today 9 dry, 12 rain, 15 rain; tomorrow 9 dry, 12 rain. The dry run 9–12 is go,
		// the rainy run ends at tomorrow's first dry slot, and tomorrow's rain makes no third
		// interval.
		serveForecast(new boolean[]{false, true, true, false, true}, 3);
		LinkedList<Stendi> intervals = new InfoMeteo(milan, app).getHourlyInfo();
		assertEquals(2, intervals.size());
		assertEquals(at(0, 9), intervals.get(0).start);
		assertEquals(at(0, 12), intervals.get(0).end);
		assertTrue(intervals.get(0).go);
		assertEquals(at(0, 12), intervals.get(1).start);
		assertEquals(at(1, 9), intervals.get(1).end);
		assertTrue(!intervals.get(1).go);
	}

	@Test
	public void birthdaysAndGraphEventsAfterLoggingIn() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without an open session, the birthday item asks for a login instead of calling the
		// server.
		assertEquals("Log in from the settings to hear your friends' birthdays.", birthdays(activity));
		activity.findViewById(R.id.buttonSettingsHome).performClick();
		Device.idleUntil(5, () -> activity.findViewById(R.id.fb_login_button) != null);
		activity.findViewById(R.id.fb_login_button).performClick();
		assertTrue(MainActivity.isLoggedIn());
		Calendar now = Calendar.getInstance();
		// Today as month/day; other is two months on, for example month index 10 gives 11 for
		// today and (10 + 2) % 12 + 1 = 1 for other, so the two months always differ.
		String birthday = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
		String other = (now.get(Calendar.MONTH) + 2) % 12 + 1 + "/" + now.get(Calendar.DAY_OF_MONTH);
		// Ann, Bob and Cy fall today, Bob's date carrying a year; Dan is another month and Eve has
		// no birthday. Names are joined with commas and "and" before the last, in list order.
		String[][] cases = {
				{"Ann:" + birthday + ",Bob:" + birthday + "/1990,Dan:" + other + ",Eve,Cy:" + birthday, "Ann, Bob and Cy"},
				{"Ann:" + birthday, "Ann"},
				{"Dan:" + other + ",Eve", null}};
		for (String[] c : cases) {
			String friends = "";
			// "Name:date" gets a birthday field and a bare name none; the date keeps its slashes,
			// as only the colon splits.
			for (String friend : c[0].split(","))
				friends += (friends.isEmpty() ? "" : ",") + "{\"name\":\"" + friend.split(":")[0] + "\""
						+ (friend.contains(":") ? ",\"birthday\":\"" + friend.split(":")[1] + "\"" : "") + "}";
			String json = "{\"data\":[" + friends + "]}";
			LocalServer.answers.put("/me/friends", uri -> json);
			assertEquals(c[1] == null ? "No birthdays today." : "Today is the birthday of " + c[1] + ". Send your best wishes! [applauso]",
					birthdays(activity));
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Party has a date only, Dinner a time of 20:30.
		LocalServer.answers.put("/me/events", uri -> "{\"data\":[{\"name\":\"Party\",\"start_time\":\"" + today
				+ "\"},{\"name\":\"Dinner\",\"start_time\":\"" + today + "T20:30:00\"}]}");
		// Sets up the device's calendar and clock again, which InfoEvents reads besides the
		// server's events.
		Device.setUp();
		InfoEvents events = new InfoEvents(activity, app);
		events.load();
		// The events arrive through the main looper, so it runs until both are in, for at most 5
		// s.
		Device.idleUntil(5, () -> events.events.size() == 2);
		// The timed event comes first and the date-only one after, each line ending with a
		// newline.
		assertEquals("Today's events: Dinner at 8 and 30 in the evening.\nParty.\n", events.getPhrase());
		// The same button logs out once a session is open.
		activity.findViewById(R.id.fb_login_button).performClick();
		assertTrue(!MainActivity.isLoggedIn());
	}

	/**
	 * A new item each call; it waits up to 5 s for the friends list, which stays null until the
	 * answer is handled.
	 */
	static String birthdays(MainActivity activity) throws Exception {
		InfoComple comple = new InfoComple(activity);
		comple.load();
		Device.idleUntil(5, () -> comple.list != null);
		return comple.getPhrase();
	}

	@Test
	public void eventsOfTodayInTimeOrderUntimedLast() {
		CalendarProvider calendar = Device.setUp();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		InfoEvents events = new InfoEvents(activity, app);
		events.load();
		assertEquals("No events today.", events.getPhrase());
		// The device's clock at 9:00 tomorrow, so that the events don't depend on the minute the test runs at.
		long nine = at(1, 9) * 1000, minute = 60000;
		SystemClock.setCurrentTimeMillis(nine);
		// Holiday covers all of tomorrow, Meeting 10:15–11:00, Walk 9:30–10:00, and Yesterday
		// today's 9–10, which lies before the moved clock's day and is left out.
		event(calendar, "Holiday", at(1, 0) * 1000, at(2, 0) * 1000);
		event(calendar, "Meeting", nine + 75 * minute, nine + 120 * minute);
		event(calendar, "Walk", nine + 30 * minute, nine + 60 * minute);
		event(calendar, "Yesterday", at(0, 9) * 1000, at(0, 10) * 1000);
		events = new InfoEvents(activity, app);
		events.load();
		// Walk comes before Meeting although inserted later, so events are ordered by time;
		// Holiday, covering the whole day, is read without a time and last.
		assertEquals("Today's events: Walk at 9 and 30 in the morning.\nMeeting at 10 and 15 in the morning.\nHoliday.\n",
				events.getPhrase());
	}

	static void event(CalendarProvider calendar, String title, long start, long end) {
		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("dtstart", start);
		row.put("dtend", end);
		row.put("allDay", 0);
		calendar.insert(CalendarContract.Events.CONTENT_URI, row);
	}

	@Test
	public void newsHeadlinesPerCheckedCategory() {
		LocalServer.answers.put("/news/feeds", uri -> {
			// The topic is the first character after "topic=" in the query, for example "s" for
			// sport.
			String topic = uri.getQuery().replaceAll(".*topic=(.).*", "$1");
			// Each feed has a title, an item ending in "..." and six stories.
			String rss = "<rss><channel><title>Topic " + topic + " - News</title><item><title>Cut title...</title></item>";
			for (int i = 1; i <= 6; i++)
				rss += "<item><title>" + topic + " story " + i + " - Daily - Paper</title></item>";
			return rss + "</channel></rss>";
		});
		// This is Config's own array, so changing it changes what InfoNews reads.
		boolean[] checked = Config.getInstance().checkNews;
		java.util.Arrays.fill(checked, false);
		assertEquals("No news category is selected.", news());
		// Index 6 is sport, topic s.
		checked[6] = true;
		// The expectation shows the feed title cut at its last " - ", the item ending in "..."
		// left out, five of the six stories, and each story cut at its last " - " and followed by
		// " ... ".
		String sport = "News: Topic s \n\n";
		for (int i = 1; i <= 5; i++)
			sport += "s story " + i + " - Daily ... \n\n";
		assertEquals(sport, news());
		// Pairs of checked categories and stories per category: one category gives 5 stories, two
		// give 3, three give 2, and seven give 1 each.
		int[][] headlines = {{2, 3}, {3, 2}, {7, 1}};
		for (int[] h : headlines) {
			java.util.Arrays.fill(checked, false);
			java.util.Arrays.fill(checked, 0, h[0], true);
			String phrase = news();
			// split keeps the leading empty piece, so pieces − 1 counts the occurrences.
			assertEquals(h[0], phrase.split("News: ").length - 1);
			assertEquals(h[0] * h[1], phrase.split(" story ").length - 1);
		}
	}

	String news() {
		InfoNews news = new InfoNews(app);
		news.load();
		return news.getPhrase();
	}

	@Test
	public void jokesCycleThroughHalfUnlessPremium() {
		String[] jokes = app.getResources().getStringArray(R.array.barzellette);
		InfoHumor humor = new InfoHumor(app);
		humor.load();
		// The first phrase is the first joke followed by the laugh tag.
		assertEquals("And now a joke. " + jokes[0] + " [risata]", humor.getPhrase());
		assertTrue(humor.getPhrase().contains(jokes[1]));
		Config.getInstance().load(app);
		// The third call wraps back to the first joke.
		assertTrue(humor.getPhrase().contains(jokes[0]));
		Config.getInstance().setPremium(1);
		// Once premium is set, the next call reaches the fourth joke.
		assertTrue(humor.getPhrase().contains(jokes[3]));
	}

	@Test
	public void hoursAsSpoken() {
		// Hour 1 is spelled out, and with the last argument false no part of the day is added.
		assertEquals("one", PrettyHour.hourToString(app, 1, 0, false));
		assertEquals("one and 5 in the afternoon", PrettyHour.hourToString(app, 13, 5, true));
		// Minutes are joined with "and" and zero minutes left out; night runs up to 3, morning
		// from 4, afternoon from 12 up to 17:59, and evening from 18.
		assertEquals("0 and 30 at night", PrettyHour.hourToString(app, 0, 30, true));
		assertEquals("3 at night", PrettyHour.hourToString(app, 3, 0, true));
		assertEquals("4 in the morning", PrettyHour.hourToString(app, 4, 0, true));
		assertEquals("12 in the afternoon", PrettyHour.hourToString(app, 12, 0, true));
		assertEquals("5 and 59 in the afternoon", PrettyHour.hourToString(app, 17, 59, true));
		assertEquals("6 in the evening", PrettyHour.hourToString(app, 18, 0, true));
	}
}
