/*
 * Checks that the HTTP retry provider limits every operation to the oid in the URI, so rows stored
 * for one oid are not seen, changed or removed through another.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stored HTTP requests, served through ContentResolver by the provider that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void everyCallReachesOnlyItsOidsRows() {
		// the quote would break an oid spliced into the SQL
		Uri first = HttpRetryContentProvider.getUri("event'1").build();
		Uri other = HttpRetryContentProvider.getUri("event2").build();
		// getUri puts the oid first and then the path, keeping the quote as it is.
		assertEquals("content://com.pelnenix.appVF3LEP5muh.httpretry.provider/event'1/httpRetry", first.toString());

		assertEquals(Uri.parse(first + "/1"), resolver.insert(first, request("/a")));
		resolver.insert(first, request("/b"));
		resolver.insert(other, request("/c"));

		// Only first's two rows come back, and their oid column holds the URI's oid although
		// request() never sets one.
		try (Cursor cursor = resolver.query(first, new String[] {"oid", "url"}, null, null, "_id")) {
			assertEquals(2, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("event'1", cursor.getString(0));
			assertEquals("/a", cursor.getString(1));
		}
		ContentValues put = new ContentValues();
		put.put("method", "PUT");
		// There is no selection, yet only first's two rows change.
		assertEquals(2, resolver.update(first, put, null, null));
		assertEquals(1, resolver.delete(first, "url = ?", new String[] {"/a"}));
		// After /a is gone, an empty selection deletes just the one remaining row of first.
		assertEquals(1, resolver.delete(first, null, null));

		try (Cursor cursor = resolver.query(other, new String[] {"url", "method"}, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("/c", cursor.getString(0));
			// other's row still has the method that request() gave it.
			assertEquals("POST", cursor.getString(1));
		}
	}

	private static ContentValues request(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("method", "POST");
		values.put("body", "{}");
		return values;
	}
}
