/*
 * Runs the app's Health Connect sync in both directions against the in-memory service registered
 * as "healthconnect". A saved GPS workout should go out as an exercise session, and a body fat
 * reading written by another package should come in as a measurement. Everything is prepared
 * first: the workout, the foreign reading, the granted permissions and the enabled preference.
 * Only then is MainActivity set up. The test then polls for both results, because the import and
 * the export may finish in either order.
 */
package com.mivatec.storage.healthconnect.worker;

import static org.junit.Assert.assertEquals;
import android.app.Application;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.BodyFatRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.ExerciseSessionType;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Percentage;
import android.os.Process;
import android.os.ServiceManager;

import androidx.preference.PreferenceManager;

import com.android.server.healthconnect.HealthConnectServiceImpl;
import com.mivatec.AppHost;
import com.mivatec.activity.MainActivity;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.model.MatDbProviderUtils;
import app.workout.BodyMeasurement;

@RunWith(RobolectricTestRunner.class)
public class HealthConnectSyncWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncWritesFinishedWorkoutsAndBringsInBodyFat() throws Exception {
        long workout = AppHost.saveGpsWorkout(3.0, 3.0, 3.0);
        // When the binder's object lives in this process, Stub.asInterface returns that object, so
        // the cast gives the very service whose records list is inspected below.
        HealthConnectServiceImpl healthConnect = (HealthConnectServiceImpl) IHealthConnectService.Stub.asInterface(
                ServiceManager.getService("healthconnect"));
        Instant measured = Instant.now().minus(2, ChronoUnit.DAYS).truncatedTo(ChronoUnit.MILLIS);
        // The reading is written under another package, so its origin is not the app. It is also
        // the first entry of records, which makes the app's session the second.
        healthConnect.keepRecords("com.example.scale", List.of(new BodyFatRecord.Builder(
                new Metadata.Builder().build(), measured, Percentage.fromValue(21.5)).build()));
        // The user lets the app read body fat and write workouts, as Health Connect's permission screen does.
        for (String permission : new String[]{"android.permission.health.READ_BODY_FAT",
                "android.permission.health.WRITE_EXERCISE"}) {
            app.getPackageManager().grantRuntimePermission(app.getPackageName(), permission, Process.myUserHandle());
        }
        // commit() writes the flag synchronously, so it is in place before the activity is set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("HEALTH_CONNECT_SYNC_ENABLED_KEY", true).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        MatDbProviderUtils measures = new MatDbProviderUtils(app);
        // Size 2 means the scale's reading plus one session from the app. Writing the same workout
        // again would replace that session rather than add one, because its package, type and
        // client record id give the same id.
        AppHost.waitFor(() -> !measures.query("SELECT * FROM zalretec WHERE deleted = 0").isEmpty()
                && healthConnect.records.size() == 2);

        BodyMeasurement bodyFat = measures.query("SELECT * FROM zalretec WHERE deleted = 0").get(0);
        // The 21.5 percent reading is stored as the fraction 0.215 (21.5 / 100). The tolerance
        // absorbs floating-point rounding.
        assertEquals(0.215, bodyFat.adipose, 1e-9);
        assertEquals(measured.toEpochMilli(), bodyFat.date);
        assertEquals("com.example.scale", bodyFat.provider);
        // This is index 1 because keep() appends and the scale's reading came first.
        // toExternalRecord turns the stored internal form back into the public record type.
        ExerciseSessionRecord session = (ExerciseSessionRecord) healthConnect.records.get(1).toExternalRecord();
        assertEquals(app.getPackageName(), session.getMetadata().getDataOrigin().getPackageName());
        assertEquals(Long.toString(workout), session.getMetadata().getClientRecordId());
        assertEquals("Morning run", session.getTitle().toString());
        assertEquals(ExerciseSessionType.EXERCISE_SESSION_TYPE_RUNNING, session.getExerciseType());
    }
}
