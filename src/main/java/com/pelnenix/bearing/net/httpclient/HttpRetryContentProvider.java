package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * This is the content provider that is used by the HttpRetry module. This class doesn't manage any lifecycle
 * behavior, it just provides the code to access the information that is stored in the SQLite database.
 *
 */
public final class HttpRetryContentProvider extends EventBasedContentProvider {

	/**
	 * Must match the authority this provider is registered under, or URIs from getUri will not
	 * reach it.
	 */
	private static final String AUTHORITY = "com.pelnenix.appVF3LEP5muh.httpretry.provider";

	/**
	 * See {@link EventBasedContentProvider#getUri(String, String, String)} for complete method documentation.
	 * @param oid See {@link EventBasedContentProvider#getUri(String, String, String)} for complete method documentation.
	 * @return See {@link EventBasedContentProvider#getUri(String, String, String)} for complete method documentation.
	 */
	public static Uri.Builder getUri(String oid) {
		// The path segment "httpRetry" is distinct from the table name "http_retry" below.
		return getUri(AUTHORITY, oid, "httpRetry");
	}

	@Override
	public String getTableName() {
		return "http_retry";
	}

	@Override
	public String getOidColumn() {
		return "oid";
	}

}
