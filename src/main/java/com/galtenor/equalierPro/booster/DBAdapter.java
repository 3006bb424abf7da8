/*
 * Stores named presets of ten integer values, b1 to b10, in an SQLite table and offers insert,
 * delete, query and update over it. The constructor only builds the helper. open() must run before
 * any data method, because it is the only place that sets db and every data method uses db. Both
 * query methods return Cursors with columns in a fixed order: _id, then b1 to b10, then name.
 */
package com.galtenor.equalierPro.booster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter 
{
	static final String KEY_ROWID = "_id";
	static final String KEY_b1 = "b1";
	static final String KEY_b2="b2";
	static final String KEY_b3="b3";
	static final String KEY_b4="b4";
	static final String KEY_b5="b5";
	static final String KEY_b6="b6";
	static final String KEY_b7="b7";
	static final String KEY_b8="b8";
	static final String KEY_b9="b9";
	static final String KEY_b10="b10";
	static final String KEY_NAME = "name";
	
	static final String TAG = "DBAdapter";
	static final String DATABASE_NAME = "CustomPresets";
	static final String DATABASE_TABLE = "presets";
	/**
	 * Raising this makes the helper call onUpgrade, which drops the table and every saved preset.
	 */
	static final int DATABASE_VERSION = 1;
	
	/**
	 * SQLite treats names case-insensitively, so PRESETS and _ID here match DATABASE_TABLE and
	 * KEY_ROWID used by the queries. Every column except _id is NOT NULL, so an insert must supply
	 * all ten values and the name.
	 */
	static final String DATABASE_CREATE =
	    "CREATE TABLE PRESETS(_ID INTEGER PRIMARY KEY AUTOINCREMENT,b1 INTEGER NOT NULL,b2 INTEGER NOT NULL,b3 INTEGER NOT NULL,b4 INTEGER NOT NULL,b5 INTEGER NOT NULL,b6 INTEGER NOT NULL,b7 INTEGER NOT NULL,b8 INTEGER NOT NULL,b9 INTEGER NOT NULL,b10 INTEGER NOT NULL,NAME TEXT NOT NULL);"; 
	
	final Context context;
	 
	DatabaseHelper DBHelper;
	/**
	 * Null until open() is called, after which it holds the helper's writable database.
	 */
	SQLiteDatabase db;
	 
	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * On first open the helper creates the database file and runs onCreate; when the stored
	 * version is lower than DATABASE_VERSION it runs onUpgrade instead.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			
			try {
				db.execSQL(DATABASE_CREATE);
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// Reusing onCreate means the rebuilt table always has the current schema, but it
			// starts empty.
			onCreate(db);
		}
	}    
	 
	//---opens the database---
	public DBAdapter open() throws SQLException 
	{
		// getWritableDatabase creates or upgrades the file if needed and throws if it cannot be
		// opened. Returning this lets callers chain, as in new DBAdapter(ctx).open().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		DBHelper.close();
	}
	 
	//---insert a preset into the database---
	public long insertPreset(String name, int b1,int b2,int b3,int b4,int b5,int b6,int b7, int b8,int b9, int b10) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_b1, b1);
		initialValues.put(KEY_b2, b2);
		initialValues.put(KEY_b3, b3);
		initialValues.put(KEY_b4, b4);
		initialValues.put(KEY_b5, b5);
		initialValues.put(KEY_b6, b6);
		initialValues.put(KEY_b7, b7);
		initialValues.put(KEY_b8, b8);
		initialValues.put(KEY_b9, b9);
		initialValues.put(KEY_b10, b10);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	/**
	 * Only name and b1 to b5 are supplied here. b6 to b10 are stored as 0 (flat).
	 */
	public long insertPreset(String name, int b1,int b2,int b3,int b4,int b5) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_b1, b1);
		initialValues.put(KEY_b2, b2);
		initialValues.put(KEY_b3, b3);
		initialValues.put(KEY_b4, b4);
		initialValues.put(KEY_b5, b5);
		initialValues.put(KEY_b6, 0);
		initialValues.put(KEY_b7, 0);
		initialValues.put(KEY_b8, 0);
		initialValues.put(KEY_b9, 0);
		initialValues.put(KEY_b10, 0);
		return db.insert(DATABASE_TABLE, null, initialValues);
	} 
	//---deletes a particular preset---
		public boolean deletePreset(long rowId) 
		{
			// The id is placed directly in the WHERE text, so rowId 7 gives "_id=7". The method
			// returns true when at least one row was deleted.
			return db.delete(DATABASE_TABLE, KEY_ROWID + 
	 
			"=" + rowId, null) > 0;
		}
		 	 
		//---retrieves all the presets---
		public Cursor getAllPresets() 
		{
			
			
		// There is no selection, grouping or ordering, so the cursor holds every row. Column
		// indexes are _id at 0, b1 to b10 at 1 to 10, and name at 11.
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, 
				KEY_b1,
				KEY_b2,KEY_b3,KEY_b4,KEY_b5,KEY_b6,KEY_b7,KEY_b8,KEY_b9,KEY_b10,
				KEY_NAME
				}, 
				null, 
				null, 
				null, 
				null,
				null);
		}
		 
		//---retrieves a particular preset---
		public Cursor getPreset(long _id) throws SQLException 
		{
		// Because it selects by primary key, this distinct query yields at most one row.
		Cursor mCursor =
				db.query(true,DATABASE_TABLE, new String[] {
						KEY_ROWID,
						KEY_b1,
						KEY_b2,KEY_b3,KEY_b4,KEY_b5,KEY_b6,KEY_b7,KEY_b8,KEY_b9,KEY_b10,
						KEY_NAME
						}, 
						KEY_ROWID + " = " + _id, 
						null,
						null, 
						null, 
						null, 
						null);
		// moveToFirst leaves the cursor on the row if one matched. For an unknown id it returns
		// false, so the caller must check before reading.
		if (mCursor != null) {
		mCursor.moveToFirst();
		}
		return mCursor;
		}
		 
		//---updates a preset---
		public boolean updatePreset(long rowId, String name,int b1,int b2,int b3,int b4,int b5,int b6,int b7, int b8,int b9, int b10 ) 
		{
			ContentValues args = new ContentValues();
			args.put(KEY_b1, b1);
			args.put(KEY_b2, b2);
			args.put(KEY_b3, b3);
			args.put(KEY_b4, b4);
			args.put(KEY_b5, b5);
			args.put(KEY_b6, b6);
			args.put(KEY_b7, b7);
			args.put(KEY_b8, b8);
			args.put(KEY_b9, b9);
			args.put(KEY_b10, b10);
			args.put(KEY_NAME,name);
			// Overwrites all ten values and the name, and returns false when no row has that id.
			return db.update(DATABASE_TABLE, args, 
			                 KEY_ROWID + "=" + rowId, null) > 0;
		}
		
	
}
