/*
 * Wraps an SQLiteOpenHelper at schema version 1 that runs the given statements, in order, when the
 * file is first created, and hands out the open database wrapped in a new SQLiteDatabaseHolder on
 * each call.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the app's SQLite files, creating its tables the first time, and hands it out in an
 * SQLiteDatabaseHolder.
 */
public class DatabaseHelper {

	private final SQLiteOpenHelper helper;

	/**
	 * @param name the database file's name
	 * @param createStatements the CREATE TABLE statements of its schema
	 */
	public DatabaseHelper(Context context, String name, final String... createStatements) {
		helper = new SQLiteOpenHelper(context, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only for a new file; an existing file keeps its tables even if the
				// statements change.
				for (String statement : createStatements) {
					db.execSQL(statement);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public SQLiteDatabaseHolder getWritableDatabase() {
		return new SQLiteDatabaseHolder(helper.getWritableDatabase());
	}
}
