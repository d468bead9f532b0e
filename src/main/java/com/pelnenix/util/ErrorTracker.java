/*
 * Reads the build sha that the manifest's application meta-data carries, for use in error reports.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Build information for error reports.
 */
public class ErrorTracker {

	private static final String BUILD_SHA_KEY = "build_sha";

	/**
	 * @return the build sha from the application's meta-data, null when it is absent
	 */
	public static String loadBuildVersionFromBundle(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, and getString gives null when the
			// key is missing.
			return info.metaData == null ? null : info.metaData.getString(BUILD_SHA_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
