/*
 * Robolectric tests for the saved-dates list and for the DB calls it builds on. view() reaches the
 * list the way the calculator screen does: it clicks btn_view and builds DateList from the intent
 * that click started, so each call gives a new activity with a fresh query. Records are written
 * through the shared db field before view() runs. The list assertions expect each row to show the
 * name with its days, and the from and to dates.
 */
package com.pelvivia.datecalculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DateListTest {

	private final DB db = new DB(RuntimeEnvironment.getApplication()).open();

	/** Opens the list as btn_view on the calculator screen does. */
	private static ListActivity view() throws Exception {
		Activity main = MainActivityTest.launch();
		MainActivityTest.click(main, R.id.btn_view);
		// setup takes the activity through create, start and resume, so onCreate has bound the
		// cursor before the test reads it.
		return (ListActivity) Robolectric.buildActivity(DateList.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String line(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void viewSavedDates() throws Exception {
		ListActivity list = view();
		assertEquals(list.getString(R.string.listDate), list.getTitle());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
		// Finishing the empty list matters because the next view() must query again to see the two
		// new rows.
		list.finish();

		db.create("Trip", "2012-8-1(Wed)", "2012-8-08(Wed)", "7 days", 1, 0);
		db.create("Exam", "2012-9-1(Sat)", "2012-9-11(Tue)", "10 days", 1, 0);
		list = view();
		assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
		ListView lv = list.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		// Exam, created second, is expected at position 0.
		assertEquals("Exam - 10 days", line(lv, 0, android.R.id.text1));
		assertEquals("2012-9-1(Sat) - 2012-9-11(Tue)", line(lv, 0, android.R.id.text2));
		assertEquals("Trip - 7 days", line(lv, 1, android.R.id.text1));
	}

	private static void answer(ListView lv, int button) {
		// Passing the row id at position 0 hands onListItemClick the id it deletes once the dialog
		// is confirmed.
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lv.getContext().getString(R.string.del), shadowOf(dialog).getTitle());
		MainActivityTest.press(dialog, button);
	}

	@Test
	public void deleteSavedDate() throws Exception {
		long trip = db.create("Trip", "2012-8-1(Wed)", "2012-8-08(Wed)", "7 days", 1, 0);
		long exam = db.create("Exam", "2012-9-1(Sat)", "2012-9-11(Tue)", "10 days", 1, 0);
		ListView lv = view().getListView();

		answer(lv, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db.getTotalNumFrom());
		assertEquals(2, lv.getAdapter().getCount());

		answer(lv, AlertDialog.BUTTON_POSITIVE);
		// Position 0 is Exam, so yes removes it and the list rebinds to the one remaining row.
		assertEquals(0, db.get(exam).getCount());
		assertEquals(1, db.get(trip).getCount());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Trip - 7 days", line(lv, 0, android.R.id.text1));
	}

	@Test
	public void recordCalls() {
		long id = db.create("Trip", "2012-8-1(Wed)", "2012-8-08(Wed)", "7 days", 1, 0);
		assertTrue(id > 0);
		Cursor c = db.get(id);
		assertEquals("2012-8-08(Wed)", c.getString(c.getColumnIndex(DB.KEY_TO_DATE)));
		// update writes the name, and writes the number into toDate, which reads back as the digit
		// string.
		assertTrue(db.update(id, "Holiday", 20120815));
		c = db.get(id);
		assertEquals("Holiday", c.getString(c.getColumnIndex(DB.KEY_NAME)));
		assertEquals("20120815", c.getString(c.getColumnIndex(DB.KEY_TO_DATE)));

		db.create("Exam", "2013-1-1(Tue)", "2013-1-11(Fri)", "10 days", 1, 0);
		long year = db.create("Year", "2012", "2012-1-6(Fri)", "5 days", 0, 0);
		assertEquals(3, db.getTotalNumFrom());
		// The expected 12 is the 7 and 5 days of the two records from 2012; the 2013 record adds
		// nothing.
		assertEquals(12, db.getMSumCal(2012));
		// getAct and getSumCal compare fromDate with the bare year.
		assertEquals(1, db.getAct(2012).getCount());
		assertEquals(5, db.getSumCal(2012));

		assertTrue(db.delete(year));
		// A second delete of the same id finds no row and returns false.
		assertFalse(db.delete(year));
		assertEquals(2, db.getTotalNumFrom());
	}
}
