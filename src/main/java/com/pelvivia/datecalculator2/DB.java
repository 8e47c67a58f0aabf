/*
 * Wraps one SQLite table of saved date calculations. open() builds the helper and a writable
 * handle that every query, insert, update and delete uses, so it must run first; close() releases
 * it. Each row keeps a name, start and end date text, a day count text, whole weeks and months,
 * and two display strings built at insert time. Query methods return Cursors for the caller to
 * read and close, while the count and sum helpers read one value and close their own cursor.
 */
package com.pelvivia.datecalculator2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_FROM_DATE = "fromDate";
	public static final String KEY_TO_DATE = "toDate";
	public static final String KEY_DAYS = "days";
	public static final String KEY_WEEKS = "weeks";
	public static final String KEY_MONTHS = "months";
	public static final String KEY_TITLES = "tities";
	public static final String KEY_CONTENTS = "contents";
	
	private Context mContext = null;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	
	// 數據庫及數據表格常量宣告
	private static final String DATABASE_TABLE = "dateList";
	
	public DB(Context context){
		this.mContext = context;
	}
	
	//open the database
	public DB open() throws SQLException{
		dbHelper = new DatabaseHelper(mContext);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	//close the database
	public void close(){
		dbHelper.close();
	}
	
	// 取得所有數據並存入一個Cursor types的object
	public Cursor getAll(){
		// Every column is returned, sorted so the rows with the largest _id come first.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_FROM_DATE, KEY_TO_DATE, KEY_DAYS, KEY_WEEKS, KEY_MONTHS, KEY_TITLES, KEY_CONTENTS },
				null, null, null, null, KEY_ROWID + " DESC");
	}
	

	/**
	 * Only rows whose fromDate equals the given number match, sorted by name descending. The two
	 * display columns are not selected.
	 */
	public Cursor getAct(int year){
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_FROM_DATE, KEY_TO_DATE, KEY_DAYS, KEY_WEEKS, KEY_MONTHS }, KEY_FROM_DATE + "=" + year,
				null, null, null, KEY_NAME + " DESC");
	}

	public int getTotalNumFrom(){
		 // COUNT(*) always yields exactly one row, so moveToFirst lands on it even when the table
		 // is empty.
		 String sql = "SELECT COUNT(*) FROM " + DB.DATABASE_TABLE;
		 Cursor c = db.rawQuery(sql, null);
		 c.moveToFirst();
		 int nCount = c.getInt(0);
		 c.close();
		 return nCount;
	}

	public int getSumCal(int num){
		 // Adds up the days column over rows whose fromDate equals num. SUM returns one row even
		 // when nothing matches.
		 String sql = "SELECT SUM(days) FROM " + DB.DATABASE_TABLE + " WHERE fromDate = " + num;
		 Cursor c = db.rawQuery(sql, null);
		 c.moveToFirst();
		 int nCount = c.getInt(0);
		 c.close();
		 return nCount;
	}
	
	public int getMSumCal(int num){
		 // LIKE with a trailing % is a prefix match. For example, num 2012 matches a fromDate such
		 // as "2012-8-1(...)", but it also matches any other text that starts with "2012".
		 String sql = "SELECT SUM(days) FROM " + DB.DATABASE_TABLE + " WHERE fromDate LIKE '" + num + "%'";
		 Cursor c = db.rawQuery(sql, null);
		 c.moveToFirst();
		 int nCount = c.getInt(0);
		 c.close();
		 return nCount;
	}
	
	public long create(String Name, String fromDate, String toDate,
			String days, int weeks, int months){
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, Name);
		args.put(KEY_FROM_DATE, fromDate);
		args.put(KEY_TO_DATE, toDate);
		args.put(KEY_DAYS, days);
		args.put(KEY_WEEKS, weeks);
		args.put(KEY_MONTHS, months);
		// Both display strings are fixed at insert: name "A" with days "7" stores the title "A -
		// 7".
		args.put(KEY_TITLES, Name + " - " + days);
		args.put(KEY_CONTENTS, fromDate + " - " + toDate);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// when the name is null and breaks the NOT NULL column.
		return db.insert(DATABASE_TABLE, null, args);
	}
	
	public boolean delete(long rowId){
		// The result is true only when at least one row with that id was removed.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	//取得特定ID的記錄
	public Cursor get(long rowId) throws SQLException {
		// When no row has this id, the cursor is empty and moveToFirst returns false, so check
		// before reading. The caller closes the cursor.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_NAME, KEY_FROM_DATE, KEY_TO_DATE, KEY_DAYS, KEY_WEEKS, KEY_MONTHS},
				KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//更新一比記錄	
	public boolean update(long rowId, String name, int cal){
		ContentValues args = new ContentValues();
		// Only name and toDate change, and cal goes into the TEXT column as a number. The title
		// and contents strings built by create() are not rebuilt.
		args.put(KEY_NAME, name);
		args.put(KEY_TO_DATE, cal);
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	//設定SQLite Database的名稱與版本
	private static class DatabaseHelper extends SQLiteOpenHelper{
		private static final String DATABASE_NAME = "DayAct.db";
		/**
		 * Raising this number makes onUpgrade run on existing installs.
		 */
		private static final int DATABASE_VERSION = 3;
		
		//SQLite Database 語法
		private static final String DATABASE_CREATE = 
			"CREATE TABLE " + DATABASE_TABLE + "("
			+ KEY_ROWID + " INTEGER PRIMARY KEY," 
			+ KEY_NAME + " TEXT NOT NULL,"
			+ KEY_FROM_DATE + " TEXT,"
			+ KEY_TO_DATE + " TEXT,"
			+ KEY_DAYS + " TEXT,"
			+ KEY_WEEKS + " INTEGER,"
			+ KEY_MONTHS + " INTEGER,"
			+ KEY_TITLES + " TEXT,"
			+ KEY_CONTENTS + " TEXT" + ");";
		
		public DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		//建構一個新的 SQLite Database 表格
		@Override
		public void onCreate(SQLiteDatabase db){
			// INTEGER PRIMARY KEY makes _id the rowid, so SQLite assigns it when create() leaves
			// it out.
			db.execSQL(DATABASE_CREATE);
		}
		
		//當不同的版本，呼叫DatabaseHelper時執行
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// No data is kept: the table is dropped and rebuilt empty from DATABASE_CREATE.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
