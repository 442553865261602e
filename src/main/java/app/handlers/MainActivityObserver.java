/*
 * Reacts to LiveData values for MainActivity by kind. Kind 0 tracks the sport type and refreshes
 * the options menu when it changes. Kind 1 shows a countdown value, shows or hides its container,
 * and plays an expanding fade of the status icon on each change. Other kinds record a data mode,
 * and a switch into mode 1 may show the feedback dialog. Each branch compares the value with a
 * field on the activity before storing it there, so those fields always hold the last value seen.
 */
package app.handlers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.chart.UsageTracker;
import app.dialogs2.FeedbackDialog;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.activity.MainActivity;

public final class MainActivityObserver implements Observer {

    public final int kind;
    public final MainActivity activity;


    public MainActivityObserver(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        final MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                Integer oldType = (Integer) value;
                // Unboxing means a null value would throw here.
                if (activity.sportType != oldType.intValue()) {
                    activity.invalidateOptionsMenu();
                }
                activity.sportType = oldType;
                break;

            case 1:
                final int state = ((Integer) value).intValue();

                // The text is updated on every value, even one equal to the last.
                activity.statusText.setText(String.valueOf(state));
                // The container shows only for positive values; 0 or a negative value hides it.
                if (state > 0) {
                    activity.countdownContainer.setVisibility(View.VISIBLE);
                } else {
                    activity.countdownContainer.setVisibility(View.GONE);
                }

                // Expanding fade-out animation of the status icon whenever the value changes
                if (activity.pendingState != state) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    float h = (float) metrics.heightPixels;
                    float w = (float) metrics.widthPixels;
                    // d is half of 100 scaled pixels: with a scaledDensity of 3 it is 150.
                    float d = (float) (100 * metrics.scaledDensity) / 2.0f;


                    // The scale is the screen's half-diagonal divided by d. For a 1080x1920 screen
                    // at scaledDensity 3, sqrt(540² + 960²) ≈ 1101.5, and 1101.5 / 150 gives about
                    // 7.34.
                    float sx = (float) Math.sqrt(Math.pow(w / 2.0f, 2.0d) + Math.pow(h / 2.0f, 2.0d)) / d;

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.statusIcon, "scaleX", new float[]{1.0f, sx});
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.statusIcon, "scaleY", new float[]{1.0f, sx});
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(activity.statusIcon, "alpha", new float[]{1.0f, 0.0f});

                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(1000L);
                    // Both scales and the fade run together over 1000 ms.
                    set.play(scaleX).with(scaleY).with(alpha);
                    set.start();
                }
                // Stored after the comparison, so the next value is compared against this one.
                activity.pendingState = state;
                break;

            default:
                int newMode = ((Integer) value).intValue();

                // The tracker receives every mode value before the rating check; the Wi-Fi branch
                // later requires it to be 1.
                UsageTracker tracker = activity.rateManager;
                if (tracker != null) {
                    int previousMode = tracker.sentinelVersion;
                    tracker.sentinelVersion = newMode;
                }

                // Possibly ask for a rating once the mode switches to 1
                if (activity.dataMode != newMode && newMode == 1) {
                    UsageTracker rateTracker = activity.rateManager;
                    if (rateTracker != null) {
                        SharedPreferences sp = rateTracker.prefs;
                        // The do-not-ask flag ends the check before anything is read or written.
                        if (!sp.getBoolean("SP_KEY_GPSMONITOR_DONTASKFORRATING", false)) {
                            int ratedVersion = sp.getInt("FM_RATEDVERSION", 0);
                            int feedbackVersion = sp.getInt("FM_FEDDBACKVERSION", 0);
                            int launchThreshold = rateTracker.launchThreshold;
                            // Goes on only while both the rated and the feedback versions are
                            // below the launch threshold.
                            if (Math.max(ratedVersion, feedbackVersion) < launchThreshold) {
                                int operationVersion = sp.getInt("FM_OPERATIONVERSION", 0);
                                int installVersionCode = rateTracker.installVersionCode;
                                // Zeroes the operation time and stamps the operation version. A
                                // reset makes the three-hour test below fail in this same call,
                                // because apply updates the in-memory values at once.
                                if (operationVersion < launchThreshold) {
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putLong("FM_OPERATIONTIME", 0);
                                    edit.putInt("FM_OPERATIONVERSION", installVersionCode);
                                    edit.apply();
                                }

                                Context context = rateTracker.context;
                                ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                                if (cm != null) {
                                    NetworkInfo info = cm.getActiveNetworkInfo();
                                    if (info != null) {
                                        // The prompt is only considered on Wi-Fi.
                                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                            // Skipped once the rated version reaches the install
                                            // version code.
                                            if (sp.getInt("FM_RATEDVERSION", 0) < installVersionCode) {
                                                int lastFeedbackVersion = sp.getInt("FM_FEDDBACKVERSION", 0);
                                                // Needs no feedback, or feedback older than this
                                                // install, plus a sentinel of 1 and at least
                                                // 10,800,000 ms (three hours) of operation time.
                                                if ((lastFeedbackVersion <= 0 || lastFeedbackVersion < installVersionCode)
                                                        && rateTracker.sentinelVersion == 1
                                                        && sp.getLong("FM_OPERATIONTIME", 0) >= 10800000L) {
                                                    long remindLaterDate = sp.getLong("FM_REMINDMELATERDATE", 0);
                                                    // More than 86,400,000 ms (one day) must have passed
                                                    // since the remind-later date.
                                                    if (LocalDataStore.getInstance().now() - remindLaterDate > 86400000) {
                                                        // Only the row count of the workout headers is used,
                                                        // so no projection or selection is given.
                                                        android.database.Cursor cursor = context.getContentResolver().query(MatDbProvider.workoutHeaderUri, null, null, null, null);

                                                        int count = 0;
                                                        if (cursor != null) {
                                                            // On failure the cursor is closed and the error
                                                            // rethrown, with any close error attached as
                                                            // suppressed; on success the cursor is closed below.
                                                            try {
                                                                count = cursor.getCount();
                                                            }
                                                            catch (Throwable th) {
                                                                try { cursor.close(); } catch (Throwable t) { th.addSuppressed(t); }
                                                                throw th;
                                                            }
                                                        }
                                                        if (cursor != null) {
                                                            cursor.close();
                                                        }
                                                        // The dialog needs at least one recorded workout.
                                                        if (count >= 1) {
                                                            FragmentManager fm = activity.getSupportFragmentManager();
                                                            // No dialog is added while any fragment holds the
                                                            // shared tag.
                                                            if (fm.findFragmentByTag("DIALOG_TAG") == null) {
                                                                try {
                                                                    FeedbackDialog fragment = new FeedbackDialog();
                                                                    fragment.show(activity.getSupportFragmentManager(), "DIALOG_TAG");
                                                                }
                                                                catch (Exception crashEx) {
                                                                    CrashReporter.report(crashEx);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            info.getType();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Updated last whatever the outcome, so the next value compares against this one.
                activity.dataMode = newMode;
                break;
        }
    }
}
