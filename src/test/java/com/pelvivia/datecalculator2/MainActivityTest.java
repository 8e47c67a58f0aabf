/*
 * Robolectric tests that drive the calculator screen through its pickers, radio buttons and
 * buttons, then read the result fields back. Each test runs with New York as the default time
 * zone, set before and restored after, so the expected day counts also cover spans that include
 * its 23-hour and 25-hour days. launch, click and press are shared with DateListTest. launch finds
 * the entry activity from the manifest, and click and press idle the main looper so work posted by
 * the click has run before any assertion.
 */
package com.pelvivia.datecalculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Holds the default zone found before the test so restoreZone can put it back for later tests.
	 */
	private TimeZone zone;

	/** New York has daylight saving: 2012-3-11 has 23 hours and 2012-11-4 has 25. */
	@Before
	public void setZone() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Starts the activity that the manifest names for the launcher intent. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent names the entry activity, so the tests start whichever class the
		// manifest sets for it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(
						Activity.class), intent).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the messages the click posted, such as showing a dialog or starting an
		// activity, before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertResult(Activity activity, String date,
			String days, String weeks, String months) {
		assertEquals(date, text(activity, R.id.rDate));
		assertEquals(days, text(activity, R.id.rDays));
		assertEquals(weeks, text(activity, R.id.rWeeks));
		assertEquals(months, text(activity, R.id.rMonths));
	}

	/**
	 * DatePicker months are zero-based, so month 7 sets 2012-8-1 as the start and day toDay of
	 * that month as the end.
	 */
	private static void setDates(Activity activity, int toDay) {
		((DatePicker) activity.findViewById(R.id.datePicker1)).updateDate(2012, 7, 1);
		((DatePicker) activity.findViewById(R.id.datePicker2)).updateDate(2012, 7, toDay);
	}

	private static void setNumber(Activity activity, String number) {
		((TextView) activity.findViewById(R.id.numberField)).setText(number);
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof MainActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.datePicker1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.datePicker2).getVisibility());
		assertTrue(((RadioButton) activity.findViewById(R.id.sDay)).isChecked());
		// Day mode starts checked, so the number row stays hidden until sNum is chosen.
		assertEquals(View.GONE, activity.findViewById(R.id.numLayout).getVisibility());
		LinearLayout ad = (LinearLayout) activity.findViewById(R.id.linearLayoutAd);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void daysBetweenTwoDates() throws Exception {
		Activity activity = launch();
		setDates(activity, 8);
		click(activity, R.id.result);
		// From 8-1 to 8-8 is 7 days, 1 whole week and 0 months; the shown date pads the day to two
		// digits.
		assertResult(activity, "2012-8-08(Wed)", "7", "1", "0");

		((DatePicker) activity.findViewById(R.id.datePicker2)).updateDate(2012, 6, 1);
		click(activity, R.id.result);
		// Month 6 is July, so the end lies 31 days before the start; weeks and months come out as
		// -4 and -1, whole units toward zero.
		assertResult(activity, "2012-7-01(Sun)", "-31", "-4", "-1");

		((DatePicker) activity.findViewById(R.id.datePicker1)).updateDate(2012, 2, 1);
		((DatePicker) activity.findViewById(R.id.datePicker2)).updateDate(2012, 2, 15);
		click(activity, R.id.result);
		// March 1 to 15 spans the 23-hour day of March 11 in this zone and must still count 14
		// days.
		assertResult(activity, "2012-3-15(Thu)", "14", "2", "0");
	}

	@Test
	public void datePlusOrMinusDays() throws Exception {
		Activity activity = launch();
		click(activity, R.id.sNum);
		assertEquals(View.GONE, activity.findViewById(R.id.datePicker2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.numLayout).getVisibility());
		setDates(activity, 1);
		setNumber(activity, "45");
		click(activity, R.id.result);
		// Adding 45 days to 8-1 gives 9-15; 45 divided by 7 truncates to 6 weeks, and the span is
		// 1 month.
		assertResult(activity, "2012-9-15(Sat)", "45", "6", "1");

		// aadOrDrop toggles between adding and subtracting, and shows the current sign as its
		// text.
		click(activity, R.id.aadOrDrop);
		assertEquals("-", text(activity, R.id.aadOrDrop));
		click(activity, R.id.result);
		// Subtracting 45 days from 8-1 gives 6-17, and every count turns negative.
		assertResult(activity, "2012-6-17(Sun)", "-45", "-6", "-1");

		setNumber(activity, "");
		click(activity, R.id.result);
		// An empty number only raises the warning toast; the previous results stay as they were.
		assertEquals(activity.getString(R.string.warning_type),
				ShadowToast.getTextOfLatestToast());
		assertResult(activity, "2012-6-17(Sun)", "-45", "-6", "-1");

		((DatePicker) activity.findViewById(R.id.datePicker1)).updateDate(2012, 2, 15);
		setNumber(activity, "7");
		click(activity, R.id.result);
		// Going 7 days back from 3-15 crosses the 23-hour day and lands on 3-8.
		assertResult(activity, "2012-3-08(Thu)", "-7", "-1", "0");
		// The second toggle returns to adding, so 11-1 plus 7 crosses the 25-hour day of 11-4 and
		// gives 11-8.
		click(activity, R.id.aadOrDrop);
		((DatePicker) activity.findViewById(R.id.datePicker1)).updateDate(2012, 10, 1);
		click(activity, R.id.result);
		assertResult(activity, "2012-11-08(Thu)", "7", "1", "0");
	}

	@Test
	public void about() throws Exception {
		Activity activity = launch();
		assertEquals(activity.getString(R.string.menu_about),
				shadowOf(activity).getOptionsMenu().findItem(R.id.menu_about).getTitle());
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.menu_about_title),
				shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.about_content),
				shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
	}

	/**
	 * Clicks btn_add and checks that the naming dialog is open with its suggested name before the
	 * caller picks a button.
	 */
	private static AlertDialog openSaveDialog(Activity activity, String name) {
		click(activity, R.id.btn_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.eventName), shadowOf(dialog).getTitle());
		assertEquals(name, ((TextView) dialog.findViewById(R.id.date_name)).getText().toString());
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertRow(Cursor c, String name, String fromDate,
			String toDate, String days, int weeks, int months) {
		assertEquals(name, c.getString(c.getColumnIndex(DB.KEY_NAME)));
		assertEquals(fromDate, c.getString(c.getColumnIndex(DB.KEY_FROM_DATE)));
		assertEquals(toDate, c.getString(c.getColumnIndex(DB.KEY_TO_DATE)));
		assertEquals(days, c.getString(c.getColumnIndex(DB.KEY_DAYS)));
		assertEquals(weeks, c.getInt(c.getColumnIndex(DB.KEY_WEEKS)));
		assertEquals(months, c.getInt(c.getColumnIndex(DB.KEY_MONTHS)));
		// The titles and contents columns are expected to join name with days, and from with to,
		// each by a spaced hyphen.
		assertEquals(name + " - " + days, c.getString(c.getColumnIndex(DB.KEY_TITLES)));
		assertEquals(fromDate + " - " + toDate,
				c.getString(c.getColumnIndex(DB.KEY_CONTENTS)));
	}

	@Test
	public void saveCalculation() throws Exception {
		Activity activity = launch();
		setDates(activity, 8);
		press(openSaveDialog(activity, "Date to date1"), AlertDialog.BUTTON_POSITIVE);
		// Saving moves on to DateList, where the saved rows are listed.
		assertEquals(DateList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		press(openSaveDialog(activity, "Date to date2"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		click(activity, R.id.sNum);
		setNumber(activity, "45");
		// The suggestion stays numbered 2 after the cancelled dialog; here the name Trip replaces
		// it.
		AlertDialog dialog = openSaveDialog(activity, "Date to date2");
		((TextView) dialog.findViewById(R.id.date_name)).setText("Trip");
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		DB db = new DB(activity).open();
		Cursor c = db.getAll();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// getAll is expected to list the later save, Trip, before the first one.
		assertRow(c, "Trip", "2012-8-1(Wed)", "2012-9-15(Sat)", "45 days", 6, 1);
		c.moveToNext();
		assertRow(c, "Date to date1", "2012-8-1(Wed)", "2012-8-08(Wed)", "7 days", 1, 0);
		c.close();
		db.close();
	}
}
