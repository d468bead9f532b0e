/*
 * Forwards each call unchanged to the wrapped SQLiteDatabase, so results and failures are those of
 * SQLiteDatabase itself.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds an SQLiteDatabase and hands the providers' calls on to it.
 */
public class SQLiteDatabaseHolder {

	private final SQLiteDatabase database;

	public SQLiteDatabaseHolder(SQLiteDatabase database) {
		this.database = database;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when the row fails, for example on a duplicate _id.
		return database.insert(table, nullColumnHack, values);
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		// Unlike insert, a failed row throws an SQLException instead of returning -1.
		return database.insertOrThrow(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return database.delete(table, whereClause, whereArgs);
	}

	/**
	 * Calls run in the order beginTransaction, setTransactionSuccessful, endTransaction;
	 * endTransaction commits only if setTransactionSuccessful came before it, and otherwise
	 * everything since beginTransaction is rolled back.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}
}
