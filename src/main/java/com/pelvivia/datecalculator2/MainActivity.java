/*
 * Computes either the days between two picked dates or the date a typed number of days after or
 * before a start date. It then shows the result date, the days, whole weeks and 30-day months. One
 * click listener serves all four buttons and reads state set by the other handlers: uRadio from
 * the radio group picks the mode, operator from the +/- button picks the direction, and uNum
 * carries the day count into the save dialog. The DB is opened in onCreate before any listener can
 * fire and closed in onDestroy; saving inserts a row and then opens DateList.
 */
package com.pelvivia.datecalculator2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {

	private DatePicker datePicker1;
	private DatePicker datePicker2;
	private RadioGroup sDayOrNum;
	private RadioButton sDay;
	private TextView rDate;
	private TextView rDay;
	private TextView rWeek;
	private TextView rMonth;
	private EditText num_Field;
	private LinearLayout numLayout;

	private Button addOrDrop;
	private Button result;
	private Button viewList;
	private Button addList;

	private DB mDbHelper;

	private final int R_DAY = 0;
	private final int R_NUM = 1;
	private int uRadio;

	private final int ADD = 0;
	private final int DROP = 1;
	private int operator;

	private int fYear, fMonth, fDay;
	private int tYear, tMonth, tDay;

	private long uNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new DB(this);
		// The database is opened before the listeners are attached, because the add-to-list path
		// calls getTotalNumFrom and create on it.
		mDbHelper.open();

		setContentView(R.layout.activity_main);

		findViews();
		setListeners();

		// This must follow setContentView, because the banner is placed in the linearLayoutAd
		// container of the inflated layout.
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAd);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		layout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);

	}

	private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Day mode shows the second picker and hides the number entry; any other checked
			// button switches to number mode.
			if (checkedId == sDay.getId()) {
				datePicker2.setVisibility(View.VISIBLE);
				numLayout.setVisibility(View.GONE);
				uRadio = R_DAY;
			} else {
				datePicker2.setVisibility(View.GONE);
				numLayout.setVisibility(View.VISIBLE);
				uRadio = R_NUM;
			}
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		// One formatter is reused for every click. Its numeric fields also accept the unpadded
		// text built below, such as "2012-8-1".
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public void onClick(View v) {
			if (v == addOrDrop) {
				// The toggle depends on the add label reading exactly "+". That label switches to
				// drop and DROP; any other text switches back to add and ADD.
				if ("+".equals(addOrDrop.getText())) {
					addOrDrop.setText(R.string.drop);
					operator = DROP;
				} else {
					addOrDrop.setText(R.string.add);
					operator = ADD;
				}
			} else if (v == result || v == addList) {
				// Obtain the date values from DatePicker
				fYear = datePicker1.getYear();
				// DatePicker months are zero-based, so August reads 7 and becomes 8.
				fMonth = datePicker1.getMonth() + 1;
				fDay = datePicker1.getDayOfMonth();
				String fDate = fYear + "-" + fMonth + "-" + fDay;
				Date t_Date = null;
				Date f_Date = null;
				String tDate;
				if (uRadio == R_DAY) {
					// Obtain the date values from DatePicker
					tYear = datePicker2.getYear();
					tMonth = datePicker2.getMonth() + 1;
					tDay = datePicker2.getDayOfMonth();
					tDate = tYear + "-" + tMonth + "-" + tDay;
					try {
						t_Date = myFormatter.parse(tDate);
						f_Date = myFormatter.parse(fDate);
						// This is the whole days between the two dates, rounded so that a 23- or
						// 25-hour day at a daylight saving change counts as one: 2012-8-1 to
						// 2012-8-8 gives 604,800,000 / 86,400,000 = 7. An earlier to-date gives a
						// negative count.
						uNum = Math.round((t_Date.getTime() - f_Date.getTime())
								/ (24 * 60 * 60 * 1000.0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					// validInfo loads uNum from the text field. On bad input it has already shown
					// a warning, and the return leaves the previous result on screen.
					if (validInfo()) {
						try {
							f_Date = myFormatter.parse(fDate);
							// It is parsed a second time so that setDate on t_Date leaves f_Date
							// untouched. setDate counts calendar days, so a daylight saving change in
							// the span does not move the result by an hour.
							t_Date = myFormatter.parse(fDate);
							if (operator == ADD) {
								// setDate rolls past the end of the month: 2012-8-1 plus 40 sets
								// day 41, which becomes 2012-9-10.
								t_Date.setDate(t_Date.getDate() + (int) uNum);
							} else {
								// The sign flip is stored in uNum, so the shown and saved count is
								// negative: 10 becomes -10, and 2012-8-1 becomes 2012-7-22.
								// validInfo rereads the field on every click, so the value is
								// never flipped twice.
								uNum *= -1;
								t_Date.setDate(t_Date.getDate() + (int) uNum);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					} else {
						return;
					}
				}
				// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so t[0] is the weekday, t[2]
				// the two-digit day and t[5] the year. The month comes from getMonth instead of
				// the name in t[1].
				String[] t = t_Date.toString().split(" ");
				// 2012-8-8(日)
				tDate = t[5] + "-" + (t_Date.getMonth() + 1) + "-" + t[2] + "("
						+ t[0] + ")";
				rDate.setText(tDate);
				rDay.setText(String.valueOf(uNum));
				// Integer division truncates toward zero: 45 days gives 6 weeks and 1 month, and
				// -45 gives -6 and -1.
				rWeek.setText(String.valueOf(uNum / 7));
				rMonth.setText(String.valueOf(uNum / 30));

				if (v == addList) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.date_name,
							(ViewGroup) findViewById(R.id.date_name_layout));
					final TextView tv_name = (TextView) layout
							.findViewById(R.id.date_name);
					// The suggested name is the sDay text plus one more than the saved row count,
					// so with 3 rows it ends in 4.
					tv_name.setText((String) getResources().getText(
							R.string.sDay)
							+ (mDbHelper.getTotalNumFrom() + 1));

					// These values are copied into finals so the anonymous dialog listener can
					// capture them. uNum is a field, so it is read when confirm is pressed.
					final String fDate_final = fDate;
					final String tDate_final = tDate;
					final Date f_Date_final = f_Date;
					new AlertDialog.Builder(MainActivity.this)
							.setTitle(R.string.eventName)
							.setView(layout)
							.setNegativeButton(R.string.back,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The saved name is whatever the user left in the
											// dialog's field, edited or not.
											String name = String
													.valueOf(tv_name.getText());
											// fromDate is saved with the start weekday appended,
											// as in "2012-8-1(Wed)", and days as the count plus
											// the unit text. Weeks and months use the same
											// truncating division as the display.
											mDbHelper
													.create(name,
															fDate_final
																	+ "("
																	+ f_Date_final
																			.toString()
																			.split(" ")[0]
																	+ ")",
															tDate_final,
															uNum
																	+ " "
																	+ getResources()
																			.getText(
																					R.string.unit),
															(int) uNum / 7,
															(int) uNum / 30);
											// 跳轉至日期列表
											startActivity(new Intent().setClass(
													MainActivity.this,
													DateList.class));
										}
									}).show();
				}
			} else if (v == viewList) {
				// 跳轉至日期列表
				startActivity(new Intent().setClass(MainActivity.this,
						DateList.class));
			}
		}

	};

	private void findViews() {
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
		datePicker2 = (DatePicker) findViewById(R.id.datePicker2);
		sDayOrNum = (RadioGroup) findViewById(R.id.sDayOrNum);
		sDay = (RadioButton) findViewById(R.id.sDay);
		rDate = (TextView) findViewById(R.id.rDate);
		rDay = (TextView) findViewById(R.id.rDays);
		rWeek = (TextView) findViewById(R.id.rWeeks);
		rMonth = (TextView) findViewById(R.id.rMonths);
		num_Field = (EditText) findViewById(R.id.numberField);
		numLayout = (LinearLayout) findViewById(R.id.numLayout);
		addOrDrop = (Button) findViewById(R.id.aadOrDrop);
		result = (Button) findViewById(R.id.result);
		viewList = (Button) findViewById(R.id.btn_view);
		addList = (Button) findViewById(R.id.btn_add);

		uRadio = R_DAY;
		fYear = 0;
		fMonth = 0;
		fDay = 0;
		tYear = 0;
		tMonth = 0;
		tDay = 0;
		uNum = 0;
		operator = ADD;
	}

	private void setListeners() {
		sDayOrNum.setOnCheckedChangeListener(radioListener);
		addOrDrop.setOnClickListener(buttonListener);
		result.setOnClickListener(buttonListener);
		viewList.setOnClickListener(buttonListener);
		addList.setOnClickListener(buttonListener);
	}

	private boolean validInfo() {
		boolean isValid = false;
		try {
			// Integer.valueOf throws for empty or non-numeric text, and the exception is caught
			// here; uNum then keeps its last value.
			uNum = Integer.valueOf(num_Field.getText().toString());
			isValid = true;
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, R.string.warning_type,
					Toast.LENGTH_SHORT).show();
		}
		return isValid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is the only place the database is closed, so it stays open for the activity's whole
		// life.
		mDbHelper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the same about dialog, and its OK button only dismisses it.
		new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.menu_about_title)
				.setIcon(android.R.drawable.ic_menu_help)
				.setMessage(R.string.about_content)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

		return super.onOptionsItemSelected(item);
	}
}
