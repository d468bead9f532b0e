package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

/**
 * Serves the game tables through content URIs. Each table has a collection path "game/<table>/"
 * and an item path "game/<table>/#". Only player_progress and player also have an update path
 * "game/update/<table>/". All three forms resolve to the same table.
 */
public class GameContentProvider extends ContentProvider {

	private static final String TAG = GameContentProvider.class.getSimpleName();

	private static final String BASE_URI_STRING = "content://com.pelnenix.appVF3LEP5muh.game.provider/";

	// 1xx == retrieve, 2xx == retrieve by id/oid, 3xx == bulk update
	private static final int ACHIEVEMENTS = 100;
	private static final int ACHIEVEMENTS_ID = 200;

	private static final int CATEGORIES = 101;
	private static final int CATEGORIES_ID = 201;

	private static final int GAME_INFO = 102;
	private static final int GAME_INFO_ID = 202;

    private static final int RULE_ACTIONS = 103;
    private static final int RULE_ACTIONS_ID = 203;

	private static final int PLAYER_PROGRESS = 104;
	private static final int PLAYER_PROGRESS_ID = 204;

	private static final int PLAYER = 105;
	private static final int PLAYER_ID = 205;

	private static final int PLAYER_ACTIONS = 106;
	private static final int PLAYER_ACTIONS_ID = 206;

	/**
	 * The last two digits tie each bulk-update code to its table's retrieve code, as 304 with 104
	 * and 305 with 105.
	 */
	private static final int PLAYER_PROGRESS_BULK_UPDATE = 304;
	private static final int PLAYER_BULK_UPDATE = 305;
	
	/**
	 * Static and set in onCreate, so every method below depends on onCreate having run.
	 */
	private static GameDatabaseHelper database;

	private static final UriMatcher uriMatcher;

	/**
	 * For "player" this gives "game/player/". The trailing slash is part of what the matcher
	 * compares.
	 */
	private static String getBasePath(String table) {
		return "game/" + table + "/";
	}

	/**
	 * For "player" this gives "game/player/#". In UriMatcher, "#" matches a single numeric
	 * segment, such as "game/player/7".
	 */
	private static String getItemBasePath(String table) {
		return getBasePath(table) + "#";
	}

	private static String getUpdateBasePath(String table) {
		return "game/update/" + table + "/";
	}

	public static Uri getUri(String table) {
		return Uri.parse(BASE_URI_STRING + getBasePath(table));
	}

	public static Uri getUpdateUri(String table) {
		return Uri.parse(BASE_URI_STRING + getUpdateBasePath(table));
	}

	static {
		// Every authority registered here must equal the one in BASE_URI_STRING. Otherwise URIs
		// built by getUri never match, and getTableName throws.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getBasePath("achievements"), ACHIEVEMENTS);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getItemBasePath("achievements"), ACHIEVEMENTS_ID);

		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getBasePath("categories"), CATEGORIES);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getItemBasePath("categories"), CATEGORIES_ID);

		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getBasePath("game_info"), GAME_INFO);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getItemBasePath("game_info"), GAME_INFO_ID);

        uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getBasePath("rule_actions"), RULE_ACTIONS);
        uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getItemBasePath("rule_actions"), RULE_ACTIONS_ID);

		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getBasePath("player_progress"), PLAYER_PROGRESS);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getItemBasePath("player_progress"), PLAYER_PROGRESS_ID);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getUpdateBasePath("player_progress"), PLAYER_PROGRESS_BULK_UPDATE);

		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getBasePath("player"), PLAYER);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getItemBasePath("player"), PLAYER_ID);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getUpdateBasePath("player"), PLAYER_BULK_UPDATE);

		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getBasePath("player_actions"), PLAYER_ACTIONS);
		uriMatcher.addURI("com.pelnenix.appVF3LEP5muh.game.provider", getItemBasePath("player_actions"), PLAYER_ACTIONS_ID);
	}

	@Override
	public boolean onCreate() {
		database = new GameDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Resolved before the database is opened, so an unknown URI fails with
		// IllegalArgumentException without touching storage.
		String table = getTableName(uri);
		selection = itemSelection(uri, selection);
		selectionArgs = itemSelectionArgs(uri, selectionArgs);

		SQLiteDatabaseHolder db = database.getWritableDatabase();
		Cursor cursor;
		// The (Object) cast lets the instanceof check compile against SQLiteDatabase whatever the
		// holder's declared type is. The instrumented call is used only when the holder really is
		// one.
		if ( !((Object) db instanceof SQLiteDatabase) ){
			// Unlikely path. We can drop in the standard db query if the db object isn't of the type we expect.
			cursor =  db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			// this is the preferred path.
			cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) db, table, projection, selection, selectionArgs, null, null, sortOrder);
		}
		// make sure that potential listeners are getting notified
		if (cursor != null) {
			ContentResolver contentResolver = getContentResolver();
			if (contentResolver != null) {
				// Ties the cursor to the URI the caller queried, so notifyChange on that URI
				// reaches readers.
				cursor.setNotificationUri(contentResolver, uri);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		// Only the bulk-update URIs have a type. Every other URI, including unmatched ones, yields
		// null.
		case PLAYER_PROGRESS_BULK_UPDATE:
			return "playerProgressUpdateType";
		case PLAYER_BULK_UPDATE:
			return "playerUpdateType";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTableName(uri);

		SQLiteDatabaseHolder db = database.getWritableDatabase();
		long id;
		if (!((Object) db instanceof SQLiteDatabase)) {
			// Unlikely path. We can drop in the standard db insert if the db object isn't of the type we expect.
			id = db.insert(table, null, values);
		} else {
			// this is the preferred path.
			id = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, table, null, values);
		}
		// On a failed insert (id -1) the caller gets Uri.EMPTY, not null, and no notification is
		// sent.
		Uri result = Uri.EMPTY;
		if (id >= 0) {
			// Always built from the collection URI, whichever form was passed in. For example, id
			// 7 in "player" gives .../game/player/7, which matches PLAYER_ID.
			result = ContentUris.withAppendedId(getUri(table), id);
			// make sure that potential listeners are getting notified
            notifyChange(uri);
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getTableName(uri);
		selection = itemSelection(uri, selection);
		selectionArgs = itemSelectionArgs(uri, selectionArgs);

		int count = 0;
		SQLiteDatabaseHolder db = database.getWritableDatabase();
		try {
			if(!((Object) db instanceof SQLiteDatabase)){
				// Unlikely path. We can drop in the standard db delete if the db object isn't of the type we expect.
				count = db.delete(table, selection, selectionArgs);
			} else {
				// this is the preferred path.
				count = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, table, selection, selectionArgs);
			}
		} catch (Exception e) {
			// Errors are logged, then reach the caller, so a failure is not taken for "nothing
			// matched".
			CCLogger.error(TAG, e.getMessage());
			throw e;
		}
		if (count > 0) {
			// make sure that potential listeners are getting notified
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = getTableName(uri);
		selection = itemSelection(uri, selection);
		selectionArgs = itemSelectionArgs(uri, selectionArgs);
		int count;

		SQLiteDatabaseHolder db = database.getWritableDatabase();
		// As in delete, exceptions from an update reach the caller.
		if( !((Object) db instanceof SQLiteDatabase) ){
			// Unlikely path. We can drop in the standard db update if the db object isn't of the type we expect.
			count = db.update(table, values, selection, selectionArgs);
		} else {
			// this is the preferred path.
			count = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db,table, values,selection, selectionArgs);
		}
		if (count > 0) {
			// make sure that potential listeners are getting notified
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = getTableName(uri);

		SQLiteDatabaseHolder db = database.getWritableDatabase();
		// All rows go in one transaction. insertOrThrow throws on a failed row, so the finally
		// block ends the transaction without marking it successful, and the whole batch rolls
		// back.
		db.beginTransaction();
		int result = 0;
		try {
			for (ContentValues value : values) {
				long id =0;

				if( !((Object) db instanceof SQLiteDatabase)){
					// Unlikely path. We can drop in the standard db insertOrThrow if the db object isn't of the type we expect.
					id = db.insertOrThrow(table, null, value);
				} else {
					// this is the preferred path.
					id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, table, null, value);
				}

				if (id < 0) {
					break;
				}
				result++;
			}
			if (result >= 0) {
				db.setTransactionSuccessful();
				// make sure that potential listeners are getting notified
				notifyChange(uri);
			}
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * For an item URI (2xx), the caller's selection narrowed to the row whose _id is the URI's
	 * last segment. Other URIs keep the selection as given.
	 */
	private static String itemSelection(Uri uri, String selection) {
		return uriMatcher.match(uri) / 100 == 2 ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?") : selection;
	}

	/**
	 * The arguments that go with itemSelection: the caller's, then the item URI's id.
	 */
	private static String[] itemSelectionArgs(Uri uri, String[] selectionArgs) {
		return uriMatcher.match(uri) / 100 == 2
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}) : selectionArgs;
	}

	/**
	 * Item and update URIs map to the same table as their collection URI. Any other URI throws.
	 */
	private String getTableName(Uri uri) {
		String table;
		switch (uriMatcher.match(uri)) {
        case ACHIEVEMENTS_ID:
        case ACHIEVEMENTS:
            table = "achievements";
            break;
        case CATEGORIES_ID:
        case CATEGORIES:
            table = "categories";
            break;
        case GAME_INFO_ID:
        case GAME_INFO:
            table = "game_info";
            break;
        case RULE_ACTIONS_ID:
        case RULE_ACTIONS:
            table = "rule_actions";
            break;
        case PLAYER_PROGRESS_ID:
		case PLAYER_PROGRESS:
        case PLAYER_PROGRESS_BULK_UPDATE:
			table = "player_progress";
			break;
        case PLAYER_ID:
		case PLAYER:
        case PLAYER_BULK_UPDATE:
			table = "player";
			break;
        case PLAYER_ACTIONS_ID:
        case PLAYER_ACTIONS:
			table = "player_actions";
            break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return table;
	}

	private ContentResolver getContentResolver() {
		// The context is null before the provider is attached. Callers treat a null resolver as
		// "skip notifying".
		if (getContext() == null) {
			return null;
		}
		return getContext().getContentResolver();
	}

	private void notifyChange(Uri uri) {
		ContentResolver resolver = getContentResolver();
		if (resolver != null) {
			try {
				// notifying may throw a ConcurrentModificationException, which is ignored
				resolver.notifyChange(uri, null);
			} catch (ConcurrentModificationException e) {
			}
		}
	}

}
