package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Saves crash reports to a file and sends them via email.
 */
public class CrashReporter {

	private static CrashReporter instance;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * This method saves the stack trace to a file that can be reported back to the user via email.
     *
     * @param throwable the exception we are going to save the stack trace of
     */
    public void saveCrashReportToFile(Throwable throwable) {
        // The timestamp is always rendered in UTC, and the zone name is printed after the time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        formatter.setTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(timeZone);
        String date = "CC App Crash Date: " + formatter.format(cal.getTime());
        // Every value here is read through ApplicationDelegate's context, so it must be available
        // when a crash is saved.
        String oid = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String environment = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);
        String sha = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());
        String version = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);
        String eventOid = "CC Event Oid: " + Event.getSelectedEventOid();

        // create file to write to
        File file = getCrashFile();

        // delete existing file and create the parent directory if it doesn't exist
        if (file.exists()) file.delete();
        if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
        PrintWriter pw = null;
        try {
            file.createNewFile();
            pw = new PrintWriter(file);

            // print build info so that we can identify build info
            pw.println(date);
            pw.println(oid);
            pw.println(environment);
            pw.println(sha);
            pw.println(version);

            // The event line is written only when an event is selected, although eventOid is
            // always built above.
            if (!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                pw.println(eventOid);
            }

            // print exception stack trace to file
            pw.println("\n\n");
            throwable.printStackTrace(pw);

            // close print writer
            pw.close();
        } catch (IOException e) {
            // swallow exception to prevent crashing
        }
    }

    /**
     * This method will check if there is an existing crash report file on disk
     * @return returns true if need to send crash report, false otherwise
     */
    public boolean crashReportExists() {
        // sendCrashReportViaEmail does not remove the file, so this keeps returning true after
        // sending.
        return getCrashFile().exists();
	}

    private File getCrashFile() {
        // A fixed name in internal storage, so saving, checking and sending all use the same file.
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    /**
     * This method is used to send an email with the crash report details
     * in the body of the email
     */
    public void sendCrashReportViaEmail() {

        Context context = ApplicationDelegate.getContext();
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {getEmailRecipient()});

        String chooserDialogTitle = context.getString(R.string.universal_action_chooser);

        email.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        email.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());
        // Lets the receiving app read the attached FileProvider URI.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File crashReportFile = getCrashFile();
        if (crashReportFile.exists()) {
            // This authority must match a FileProvider declared for this app, and the files
            // directory must be one of its configured paths. Otherwise getUriForFile throws
            // IllegalArgumentException.
            email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.pelnenix.appVF3LEP5muh.file.provider", crashReportFile));
        }
        try {
            Intent chooser = Intent.createChooser(email, chooserDialogTitle);
            // Lets startActivity work from a non-Activity context: the chooser is what starts.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    protected String getEmailRecipient() {
        String receivingAddress;
        // App-level admins receive the report at their own display email. Everyone else sends it
        // to the fixed support address.
        if (User.getInstance().isAdminAtAppLevel()) {
            receivingAddress = User.getInstance().getDisplayEmail();
        } else {
            receivingAddress = "app-support@mail.example";
        }

        return receivingAddress;
    }

    protected String getCrashReportEmailSubject() {
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appName);
    }

    protected String getCrashReportEmailBody() {
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);

        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appName);
    }
}
