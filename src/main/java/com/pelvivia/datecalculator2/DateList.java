/*
 * Shows the records held by DB as two-line rows, and deletes one after the user confirms in a
 * dialog. onCreate opens the helper and binds the cursor from getAll. A confirmed click deletes by
 * row id and rebinds a fresh cursor, and onDestroy drops the cursor before closing the helper.
 */
package com.pelvivia.datecalculator2;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class DateList extends ListActivity {

	private DB mDbHelper;
	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_list);
		setTitle(R.string.listDate);
		// The view with id empty is shown in place of the list while the adapter has no rows.
		getListView().setEmptyView(findViewById(R.id.empty));

		mDbHelper = new DB(this);
		mDbHelper.open();

		// 每筆記錄顯示標題與內容兩行
		adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, mDbHelper.getAll(),
				new String[] { DB.KEY_TITLES, DB.KEY_CONTENTS }, new int[] {
						android.R.id.text1, android.R.id.text2 }, 0);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position,
			final long id) {
		new AlertDialog.Builder(DateList.this)
				.setTitle(R.string.del)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDbHelper.delete(id);
								// changeCursor closes the previous cursor, so the list shows the
								// row gone without leaving the old query open.
								adapter.changeCursor(mDbHelper.getAll());
							}
						}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.changeCursor(null);
		mDbHelper.close();
	}
}
