/*
 * Follows the crash path end to end. The handler installed at application start writes a report
 * file, a later start finds the file and offers it through an email chooser, and the signed-in
 * user decides the recipient. Without an email app, a toast is shown instead.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Crash reports, from the handler that the app's start installs to the email that sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clearSignedInState() {
		Event.setSelectedEventOid(null);
		User.getInstance().setAdminAtAppLevel(false);
		User.getInstance().setDisplayEmail(null);
	}

	@Test
	public void uncaughtExceptionIsSavedThenSentOnTheNextStart() throws Exception {
		// The manifest makes ApplicationDelegate the application, so its onCreate has already
		// installed the handler.
		assertTrue(app instanceof ApplicationDelegate);
		assertFalse(CrashReporter.getInstance().crashReportExists());

		crash();
		// A report is a header of key lines, then three empty lines, then the stack trace; (?s)
		// lets the final .* run across the lines of the trace.
		assertTrue(readReport().matches("CC App Crash Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC\n"
				+ "CC App Oid: VF3LEP5muh\nCC Build Environment: production\nCC Build Sha: local\n"
				+ "CC Release Version: 1.0\n\n\n\njava.lang.IllegalStateException: boom\n(?s).*"));
		assertTrue(CrashReporter.getInstance().crashReportExists());

		// Calling onCreate again stands for the next start, so the saved report is found and sent.
		app.onCreate();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Choose an app", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertArrayEquals(new String[] {"app-support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bearing crash report", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Bearing stopped unexpectedly. The crash report is attached.", email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("content://com.pelnenix.appVF3LEP5muh.file.provider/files/crash_report.txt"),
				email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void selectedEventIsWrittenAfterTheVersion() throws Exception {
		Event.setSelectedEventOid("event42");
		crash();
		// With an event selected, its oid line follows the version line and comes before the empty
		// lines.
		assertTrue(readReport().contains("CC Release Version: 1.0\nCC Event Oid: event42\n\n\n\n"));
	}

	@Test
	public void adminReceivesTheReportAtTheirOwnEmail() {
		User.getInstance().setAdminAtAppLevel(true);
		User.getInstance().setDisplayEmail("admin@mail.example");
		CrashReporter.getInstance().sendCrashReportViaEmail();
		Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// An app-level admin receives the report at their own display email instead of the default
		// address.
		assertArrayEquals(new String[] {"admin@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void noEmailAppShowsAToast() {
		// Makes starting an activity fail when nothing can handle the intent, as on a device with
		// no email app.
		shadowOf(app).checkActivities(true);
		CrashReporter.getInstance().sendCrashReportViaEmail();
		assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
	}

	private void crash() {
		// The handler is called directly, so no thread dies and the test can read the file
		// afterwards.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
	}

	private String readReport() throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_report.txt").toPath()), "UTF-8");
	}
}
