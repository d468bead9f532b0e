/*
 * Backs a content provider whose rows are split by an oid carried as the first path segment of
 * every URI. Subclasses choose the table and the oid column. Every query, update and delete gets
 * that column's condition placed before the caller's selection, with the oid as the first bound
 * argument, and insert writes the oid into the row itself. Because the oid is bound rather than
 * pasted into SQL text, an oid containing a quote is matched literally. Changes are announced on
 * the request URI, so cursors that query registered are told to refresh.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.database.DatabaseHelper;

/**
 * Serves one table of the event database, event.db, through URIs of the form
 * content://&lt;authority&gt;/&lt;oid&gt;/&lt;path&gt;. Every call is limited to the rows whose
 * {@link #getOidColumn()} holds the URI's oid.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

	/**
	 * Created in onCreate; the underlying SQLiteOpenHelper opens the file only when it is first
	 * used.
	 */
	private DatabaseHelper database;

	/**
	 * @param authority the provider's authority
	 * @param oid the oid whose rows the URI reaches
	 * @param path the provider's path
	 * @return a builder of content://&lt;authority&gt;/&lt;oid&gt;/&lt;path&gt;
	 */
	public static Uri.Builder getUri(String authority, String oid, String path) {
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath(oid).appendPath(path);
	}

	public abstract String getTableName();

	public abstract String getOidColumn();

	@Override
	public boolean onCreate() {
		database = new DatabaseHelper(getContext(), "event.db",
				"CREATE TABLE http_retry (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, url TEXT, method TEXT, body TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Example, for an oid column named oid: selection "url = ?" with args {"/a"} on
		// .../event2/httpRetry becomes where "(oid = ?) AND (url = ?)" with args {"event2", "/a"}.
		Cursor cursor = database.getWritableDatabase().query(getTableName(), projection, scope(selection),
				scope(uri, selectionArgs), null, null, sortOrder);
		if (cursor != null) {
			// Registers the cursor on the request URI so that the notifyChange calls below reach
			// it.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Copied so the caller's values stay unchanged, and the oid is put after the copy so it
		// always overrides any oid the caller supplied.
		ContentValues row = new ContentValues(values);
		row.put(getOidColumn(), getOid(uri));
		long id = database.getWritableDatabase().insert(getTableName(), null, row);
		// as in GameContentProvider, a failed row gives Uri.EMPTY and no notification
		if (id < 0) {
			return Uri.EMPTY;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().update(getTableName(), values, scope(selection), scope(uri, selectionArgs));
		notifyIfChanged(uri, count);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().delete(getTableName(), scope(selection), scope(uri, selectionArgs));
		notifyIfChanged(uri, count);
		return count;
	}

	private void notifyIfChanged(Uri uri, int count) {
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	private static String getOid(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/**
	 * The oid column's condition, with the caller's selection beside it.
	 */
	private String scope(String selection) {
		return DatabaseUtils.concatenateWhere(getOidColumn() + " = ?", selection);
	}

	/**
	 * The URI's oid, then the caller's selection arguments.
	 */
	private static String[] scope(Uri uri, String[] selectionArgs) {
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = getOid(uri);
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}
}
