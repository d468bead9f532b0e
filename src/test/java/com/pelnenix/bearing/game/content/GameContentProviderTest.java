/*
 * Checks the game provider end to end through the application's ContentResolver. It covers
 * inserts, updates, queries, bulk inserts, deletes and types on table and item URIs, the rollback
 * of a failing bulk insert, and the handling of an unknown table and a failing statement.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game tables, served through ContentResolver by the provider that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void servesTheGameTables() {
		Uri player = GameContentProvider.getUri("player");
		// The first row in an empty table gets _id 1, which the returned URI carries as its last
		// segment.
		assertEquals(Uri.parse("content://com.pelnenix.appVF3LEP5muh.game.provider/game/player/1"),
				resolver.insert(player, row("ann", 3)));
		resolver.insert(player, row("bob", 5));
		ContentValues taken = row("carl", 0);
		taken.put("_id", 1);
		// _id 1 is already taken by ann, so the insert fails and the provider returns Uri.EMPTY
		// instead of throwing.
		assertEquals(Uri.EMPTY, resolver.insert(player, taken));

		// Only bob matches the selection, so one row changes, and the query below shows it in the
		// player table.
		assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), row("bob", 9), "name = ?", new String[] {"bob"}));
		// Sorted by _id, the last row is bob, now with 9 points.
		try (Cursor cursor = resolver.query(player, new String[] {"name", "points"}, null, null, "_id")) {
			assertEquals(2, cursor.getCount());
			cursor.moveToLast();
			assertEquals("bob", cursor.getString(0));
			assertEquals(9, cursor.getInt(1));
		}

		Uri achievements = GameContentProvider.getUri("achievements");
		// bulkInsert returns the number of rows written, and a delete with no selection then
		// removes both.
		assertEquals(2, resolver.bulkInsert(achievements, new ContentValues[] {row("first", 1), row("second", 2)}));
		assertEquals(2, resolver.delete(achievements, null, null));

		assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
		assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
		// The plain table URI has no type; only the update URIs are given one.
		assertNull(resolver.getType(player));
	}

	@Test
	public void itemUriReachesOnlyItsRow() {
		Uri player = GameContentProvider.getUri("player");
		Uri ann = resolver.insert(player, row("ann", 3));
		resolver.insert(player, row("bob", 5));
		// The item URI returned by insert limits query, update and delete to that one row, so bob
		// survives unchanged.
		try (Cursor cursor = resolver.query(ann, new String[] {"name"}, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("ann", cursor.getString(0));
		}
		assertEquals(1, resolver.update(ann, row("ann", 4), null, null));
		assertEquals(1, resolver.delete(ann, null, null));
		try (Cursor cursor = resolver.query(player, new String[] {"name", "points"}, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("bob", cursor.getString(0));
			assertEquals(5, cursor.getInt(1));
		}
	}

	@Test
	public void failedRowRollsBackTheWholeBulkInsert() {
		Uri categories = GameContentProvider.getUri("categories");
		ContentValues clash = row("second", 2);
		clash.put("_id", 1);
		ContentValues first = row("first", 1);
		first.put("_id", 1);
		try {
			// Both rows carry _id 1, so the second clashes; the exception reaches the caller and
			// the first row is undone with it, leaving the table empty.
			resolver.bulkInsert(categories, new ContentValues[] {first, clash});
			fail("the clashing row must throw");
		} catch (SQLiteConstraintException expected) {
		}
		try (Cursor cursor = resolver.query(categories, null, null, null, null)) {
			assertEquals(0, cursor.getCount());
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownUriThrows() {
		// scores is not one of the game tables, so the provider rejects the URI.
		resolver.query(GameContentProvider.getUri("scores"), null, null, null, null);
	}

	@Test
	public void failingDeleteIsLoggedAndThrown() {
		try {
			// no_such_column makes SQLite fail; the error is logged at error level under the
			// provider's tag and still thrown to the caller.
			resolver.delete(GameContentProvider.getUri("player"), "no_such_column = 1", null);
			fail("the failed delete must reach the caller");
		} catch (SQLiteException expected) {
		}
		assertFalse(ShadowLog.getLogsForTag("GameContentProvider").isEmpty());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("GameContentProvider").get(0).type);
	}

	private static ContentValues row(String name, int points) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("points", points);
		return values;
	}
}
