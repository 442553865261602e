/*
 * Collects the log of a backup run: every message goes to the Android log, and errors are also
 * buffered and flag the run. reportException reads Drive failures so the caller knows whether to
 * stop early or retry later. The flags are volatile and the error list has its own lock, so steps
 * on several threads may report at once. uploadErrorFiles drains the list into one crash report.
 */
package app.drive.backup;

import android.content.Context;
import android.util.Log;

import app.log.CrashReporter;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpResponseException;

import filter.LowPassFilter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The log of one backup run. Every line goes to the Android log; the errors are also kept, and
 * uploadErrorFiles sends them, with the install id and the account, through the app's crash reports
 * (which are sent only when the user has allowed error reports).
 */
public final class ErrorLogUploader {
    public final Context context;
    public final String installId;
    public final String userId;
    public final String email;
    /**
     * Guarded by synchronizing on the list itself, both in error and in uploadErrorFiles.
     */
    public final ArrayList<String> errors = new ArrayList<>();
    /** An error was logged in this run. */
    public volatile boolean hasErrors;
    /** The server refused a request because a limit of the account (storage, request rate) is reached. */
    public volatile boolean abortRequested;
    /** The server's own text of the last refused request, or null. */
    public volatile String serverMessage;
    /** A request got no answer (no network): the backup is tried again later. */
    public volatile boolean fatal;

    public ErrorLogUploader(Context context, String installId, String userId, String email) {
        // Only the application context is kept, so a passed activity is not held.
        this.context = context.getApplicationContext();
        this.installId = installId;
        this.userId = userId;
        this.email = email;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
        // This class never clears hasErrors or the other flags, so they stay set after
        // uploadErrorFiles drains the list.
        this.hasErrors = true;
        synchronized (this.errors) {
            this.errors.add(tag + ": " + message);
        }
    }

    /**
     * Logs the outcome of a step: status 1 is a success, any other status an error.
     */
    public void report(String tag, LowPassFilter result) {
        if (result.status == 1) {
            debug(tag, result.message);
        } else {
            error(tag, result.status + " " + result.message);
        }
    }

    /**
     * Logs a failed step. A refusal of the server keeps its text, and marks a reached limit (a reason
     * such as storageQuotaExceeded or userRateLimitExceeded); a request that got no answer at all is
     * fatal.
     */
    public void reportException(String tag, LowPassFilter result, Exception exception) {
        // The error line comes first, so every failure is recorded whichever branch follows.
        error(tag, result.status + " " + result.message + ": " + Log.getStackTraceString(exception));
        // A JSON error reply from Drive keeps its message, and any listed reason ending in
        // Exceeded sets abortRequested. A reply without details matches neither branch, because
        // GoogleJsonResponseException is an HttpResponseException.
        if (exception instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) exception).getDetails() != null) {
            GoogleJsonError details = ((GoogleJsonResponseException) exception).getDetails();
            this.serverMessage = details.getMessage();
            if (details.getErrors() != null) {
                for (GoogleJsonError.ErrorInfo info : details.getErrors()) {
                    if (info.getReason() != null && info.getReason().endsWith("Exceeded")) {
                        this.abortRequested = true;
                    }
                }
            }
        } else if (exception instanceof IOException && !(exception instanceof HttpResponseException)
                && !(exception.getCause() instanceof GoogleAuthException)) {
            // Only an IOException that is no HTTP reply and no wrapped auth failure counts as
            // fatal, such as a lost connection. Other exceptions are only logged.
            this.fatal = true;
        }
    }

    /**
     * Sends the errors logged so far, if any, and clears them.
     */
    public void uploadErrorFiles() {
        // The header is built outside the lock, and the lines are copied and cleared under it.
        // Errors logged afterwards wait for the next upload, and the report is sent after the lock
        // is released.
        StringBuilder text = new StringBuilder("Backup errors of install ").append(this.installId)
                .append(", user ").append(this.userId).append(", ").append(this.email);
        synchronized (this.errors) {
            if (this.errors.isEmpty()) {
                return;
            }
            for (String line : this.errors) {
                text.append('\n').append(line);
            }
            this.errors.clear();
        }
        CrashReporter.report(new Exception(text.toString()));
    }
}
