package app.chart;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The sports that the app records, and the helpers that go with them.
 */
public final class SportType {

    /** The application context, from which the sports' names and settings are read. */
    static Context appContext;

    private SportType() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Whether plan reminders may use exact alarms; before Android 12 they always may. */
    public static boolean canScheduleExactAlarms(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    /** Opens the system page where the user grants this app exact alarms. */
    public static void openExactAlarmSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
