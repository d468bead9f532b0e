/*
 * Runs at process start to keep the application context in a static field and to put a
 * crash-saving handler in front of whatever default uncaught-exception handler was already
 * installed. It then checks for a report left by an earlier run and, if one exists, starts sending
 * it by email.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

/**
 * The app's Application: keeps the application context and sets the crash reporter going.
 */
public class ApplicationDelegate extends Application {

	/**
	 * Null until onCreate has run, so getContext gives null before then.
	 */
	private static Context context;

	/**
	 * @return the application context, kept in onCreate
	 */
	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		// Save every uncaught exception's report, then pass it on to the handler installed before.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
			CrashReporter.getInstance().saveCrashReportToFile(throwable);
			if (previous != null) {
				previous.uncaughtException(thread, throwable);
			}
		});

		// A report left by an earlier crash waits to be sent.
		if (CrashReporter.getInstance().crashReportExists()) {
			CrashReporter.getInstance().sendCrashReportViaEmail();
		}
	}
}
