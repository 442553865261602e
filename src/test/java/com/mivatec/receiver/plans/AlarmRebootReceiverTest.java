/*
 * Checks that a boot-completed broadcast makes the app schedule an alarm again for the next
 * training of an active plan. The test inserts one plan row and two training rows for it through
 * the content provider: one dated yesterday and one dated two days ahead. It then sends the
 * broadcast to the app's own package. Finally it reads the earliest alarm from Robolectric's
 * shadow alarm manager and compares its trigger time and title extra with the later row.
 */
package com.mivatec.receiver.plans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import app.log.DateUtils;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmRebootReceiverTest {

    @Test
    public void afterARebootTheNextTrainingOfTheActivePlanIsScheduledAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues plan = new ContentValues();
        plan.put("uuid", "inst_1");
        plan.put("status", 1);
        app.getContentResolver().insert(MatDbProvider.plansUri, plan);
        Calendar day = Calendar.getInstance();
        // The time of day is cleared first, so every date derived from day below falls at the
        // start of its day.
        DateUtils.clearTimeOfDay(day);
        // The loop runs twice. First days is -1, moving day back to yesterday for the "Done run"
        // row. Then days is 2, and adding 3 moves day two days past today for the "Next run" row.
        // After the loop, day holds that later date.
        for (int days = -1; days <= 2; days += 3) {
            day.add(Calendar.DAY_OF_YEAR, days);
            ContentValues training = new ContentValues();
            training.put("type", 10);
            training.put("title", days < 0 ? "Done run" : "Next run");
            training.put("plan_uuid", "inst_1");
            training.put("exebegindatestring", DateUtils.formatDate(day));
            app.getContentResolver().insert(MatDbProvider.goalInstalledItemUri, training);
        }
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.setCanScheduleExactAlarms(true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));

        // The alarm is polled for instead of read at once, so the test does not depend on the
        // receiver scheduling before sendBroadcast returns.
        AppHost.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // The trigger must equal the start of the later training's day, not yesterday's, so the
        // past training is passed over.
        assertEquals(day.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("Next run", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
                .getStringExtra("TRAINGSCHEDULER_TITLE_KEY"));
    }
}
