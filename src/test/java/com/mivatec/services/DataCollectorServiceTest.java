/*
 * Drives DataCollectorService under Robolectric with local broadcasts and simulated GPS fixes,
 * then checks what it records: the track start, segment and total distance, moving time across
 * pauses, announcement intervals, the raw-data archive and how it behaves after being destroyed.
 * Each test gets a service that startService has started and waited on until it is initialized.
 * Commands go through command(), which delivers the broadcast by idling the main looper. Fixes go
 * through fix(), which first advances the clock, so fix timestamps are whole seconds apart. Every
 * fix lies on one meridian, a multiple of STEP north of LAT, so every distance is a multiple of 4
 * m.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.workout.Workout;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorServiceTest {

    private static final double LAT = 48.1, LON = 11.5;
    /** Four metres of latitude. */
    private static final double STEP = 4 / 111223.0;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DataCollectorService> host;
    private DataCollectorService service;

    @Before
    public void startService() throws Exception {
        // The permission is granted through the shadow application before the service is created,
        // so it already holds when the service starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The countdown of 0 is written with commit(), not apply(), so it is stored before the
        // service is started on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.settings_recording_countdown_key), 0).commit();
        host = AppHost.runService(DataCollectorService.class, new Intent(app, DataCollectorService.class));
        // startCommand(0, 1) delivers the start intent with flags 0 and start id 1. The service
        // finishes setting up asynchronously, so commands wait until its initialized flag is set.
        service = host.startCommand(0, 1).get();
        AppHost.waitFor(() -> service.initialized);
    }

    @Test
    public void theFirstFixAfterATimeWithoutGpsStartsTheTrack() throws Exception {
        command(new Intent("BC_SEND_STARTRECORDING").putExtra("EX_SPORTNUMBER", 0));
        // The recording state reaches 0 and the GPS status recorder counts a loss before any fix
        // arrives, so the first fix follows a time without GPS.
        AppHost.waitFor(() -> service.getRecordingState() == 0);
        AppHost.waitFor(() -> service.gpsStatusRecorder.lost > 0);

        // The fixes are at i = 0, 1 and 2, one second apart. The first lies exactly at LAT, so the
        // track starts there, and the two 4 m steps give 8 m. The distance held by
        // tripRecorder.previous must equal distanceSegments.
        for (int i = 0; i < 3; i++) {
            fix(i, 1);
        }
        Workout trip = service.tripRecorder.getTrip();
        assertEquals(3, trip.gps);
        assertEquals(LAT, trip.startLat, 1e-9);
        assertEquals(8, trip.distanceSegments, 0.01);
        assertEquals(0, service.tripRecorder.previous.getDistance() - trip.distanceSegments, 0.01);
    }

    @Test
    public void movingTimeLeavesOutEachPauseUpToAStopWhilePaused() throws Exception {
        // elapsedRealtime follows the looper clock that fix() advances. Fixes 1 to 10 each advance
        // it 1 s, so pause - start is 10 s.
        long start = SystemClock.elapsedRealtime();
        command(new Intent("BC_SEND_STARTRECORDING").putExtra("EX_SPORTNUMBER", 0));
        AppHost.waitFor(() -> service.getRecordingState() == 0);
        for (int i = 1; i <= 10; i++) {
            fix(i, 1);
        }
        long pause = SystemClock.elapsedRealtime();
        command(new Intent("BC_SEND_PAUSERECODRING"));
        AppHost.waitFor(() -> service.getRecordingState() == 2);
        // These 20 s are spent paused and are counted in neither segment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        long resume = SystemClock.elapsedRealtime();
        command(new Intent("BC_SEND_RESUMERECORDING"));
        AppHost.waitFor(() -> service.getRecordingState() == 0);
        for (int i = 11; i <= 15; i++) {
            // Fix 11 comes at the moment of resuming (0 s) and opens the second segment. Fixes 12
            // to 15 add 4 s, so end - resume is 4 s.
            fix(i, i == 11 ? 0 : 1);
        }
        long end = SystemClock.elapsedRealtime();
        command(new Intent("BC_SEND_PAUSERECODRING"));
        AppHost.waitFor(() -> service.getRecordingState() == 2);
        // The stop comes after a further 15 s paused. Because overallduration is expected to be
        // end - start, this closing pause is left out while the 20 s pause in the middle is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        command(new Intent("BC_SEND_STOPRECORDING"));
        AppHost.waitFor(() -> service.getRecordingState() == 1);

        String[] columns = {"status", "segments", "distsegments", "totdist", "segmentsduration", "overallduration"};
        // The workout row is written asynchronously after the stop, so the query is polled until
        // status is 1. moveToFirst guards against an empty result.
        AppHost.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, columns, null, null, null)) {
                return c.moveToFirst() && c.getInt(0) == 1;
            }
        });
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, columns, null, null, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(1));
            // 9 and 4 steps within the segments, the step between them only in the total.
            assertEquals(13 * 4, c.getDouble(2), 0.1);
            // 52 m within the segments plus the 4 m step from fix 10 to fix 11, which bridges the
            // pause.
            assertEquals(14 * 4, c.getDouble(3), 0.1);
            // Both durations allow 200 ms: 10 + 4 = 14 s moving and 10 + 20 + 4 = 34 s overall.
            assertEquals(pause - start + end - resume, c.getLong(4), 200);
            assertEquals(end - start, c.getLong(5), 200);
        }
    }

    @Test
    public void theAnnouncementIntervalsFollowTheVoiceSettingsAsTheyChange() {
        // By default every kilometre, and no time announcements.
        assertEquals(1000, service.announcer.distanceIntervalM, 0);
        assertEquals(0, service.announcer.timeIntervalMs);
        // The settings change with commit() and are asserted without idling the looper, so the
        // announcer has to pick up the new intervals while the commit runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_app_unit_length_key", "1")
                .putString(app.getString(R.string.settings_tts_event_distance_enum_key), "1")
                .putString(app.getString(R.string.settings_tts_event_time_enum_key), "2").commit();
        // The distance interval is checked to 1e-9, so it has to be the exact metre value. The
        // time setting gives 5 minutes in milliseconds.
        assertEquals(804.672, service.announcer.distanceIntervalM, 1e-9);
        assertEquals(5 * 60000, service.announcer.timeIntervalMs);
    }

    @Test
    public void theRawDataRecorderKeepsARecordingsRawLog() throws Exception {
        // The "bdros" preference is set before recording starts, and the test then expects a raw
        // archive for the new workout.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bdros", true).commit();
        command(new Intent("BC_SEND_STARTRECORDING").putExtra("EX_SPORTNUMBER", 0));
        AppHost.waitFor(() -> service.getRecordingState() == 0);
        // The row id is read while recording, because the archive file is named after it.
        long id = service.tripRecorder.getTrip().rowId;
        fix(1, 1);
        command(new Intent("BC_SEND_STOPRECORDING"));
        AppHost.waitFor(() -> service.getRecordingState() == 1);

        File archive = new File(app.getExternalFilesDir(null), id + "_raw.zip");
        List<String> lines = new ArrayList<>();
        // The archive appears some time after the stop. An IOException, for example while the file
        // is still missing, returns false so the wait retries. The list is cleared on each attempt
        // so an earlier partial read does not remain. Success needs a first entry whose last line
        // begins with "40,".
        AppHost.waitFor(() -> {
            lines.clear();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
                if (zip.getNextEntry() != null) {
                    lines.addAll(new String(zip.readAllBytes(), StandardCharsets.UTF_8).lines().toList());
                }
            } catch (IOException e) {
                return false;
            }
            return !lines.isEmpty() && lines.get(lines.size() - 1).startsWith("40,");
        });
    }

    @Test
    public void onceTheServiceIsDestroyedTheSatelliteStatusNoLongerReachesIt() {
        // There is no assertion: the test passes as long as delivering a satellite status after
        // the stop throws nothing.
        AppHost.stopService(host);
        // A status callback left registered would hand it to the stopped worker thread, which refuses it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateGnssStatusStarted();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(Intent intent) {
        // LocalBroadcastManager delivers the broadcast to receivers through the main looper, so
        // idle() makes the service handle it before this method returns.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix i steps of 4 m north of the start, the given seconds from now. */
    private void fix(int i, int seconds) throws InterruptedException {
        // Idling the paused looper moves SystemClock forward by the same amount, which spaces the
        // fix timestamps. A value of 0 gives a fix at the current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.gpsFix(service, LAT + i * STEP, LON);
    }
}
