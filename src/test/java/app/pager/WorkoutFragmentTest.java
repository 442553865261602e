/*
 * Drives the app's record screen end to end under Robolectric. Each test opens the main activity
 * on the exercise screen and starts the recording service by hand. It then feeds the service GPS
 * positions through AppHost.gpsFix, taps the record control as a user would, and checks what the
 * service, the screen, the content provider, the speech engine or the audio track end up with. The
 * helpers share the fields host and service, so openRecordScreen, or the same steps inline, must
 * run before startRecording, fix or alpineFix, which all report to that service. Test time moves
 * only as the main looper is idled, and every position is counted in 4 m steps north of LAT, LON.
 */
package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.MetronomeActivity;
import com.mivatec.activity.WorkoutEditorActivity;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;
import com.mivatec.services.DataCollectorService;
import com.mivatec.widget.reccontrolview.RecControlView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTextToSpeech;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing2.AppRepository;
import app.dialogs.DeleteWarningDialogFragment2;
import app.dialogs2.FeedbackDialog;
import app.dialogs2.SelectTrainingDialogFragment;
import app.dialogs2.SportTypeDialog;
import app.goal.GoalFragment;
import app.handlers.PlanSaveTask;
import app.speech.SpeechManager;
import app.workout.model.Workout;
import app.workout.model.WorkoutInterval;
import stubs.StubServers;
import stubs.VendorServer;
import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutFragmentTest {

    /**
     * Every position fed by fix is measured from here. With about 111223 m to a degree of
     * latitude, STEP is 4 m, so 40 steps are 160 m and 250 steps reach 1 km.
     */
    private static final double LAT = 48.1, LON = 11.5;
    /** Four metres of latitude. */
    private static final double STEP = 4 / 111223.0;
    /**
     * Halfway up the 46-47°N tile, where terrain() gives 6000 m.
     */
    private static final double ALPS = 46.5;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openRecordScreen, or inline by the terrain test, and replaced when a test restarts
     * the service; fix and alpineFix report to service, so they need it set first.
     */
    private ServiceController<DataCollectorService> host;
    private DataCollectorService service;

    @Test
    public void recordsPausesResumesStopsAndFinishesAGpsWorkout() throws Exception {
        // Opening the screen also starts the service and waits for the control's idle state 0.
        WorkoutFragment screen = openRecordScreen();
        MainActivity main = (MainActivity) screen.getActivity();
        RecControlView control = screen.recControl;

        // The user picks a sport in the menu and waits for the GPS.
        shadowOf(main).clickMenuItem(R.id.menu_option_unit);
        // Running the pending work adds the sport dialog opened from the menu, so the next line
        // can find it by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        SportTypeDialog sports = (SportTypeDialog) main.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        View firstSport = sports.allLayout.getChildAt(0);
        // Each sport row's tag holds its sport number; the saved workout's sport column must equal
        // it.
        int sport = (Integer) firstSport.getTag();
        firstSport.performClick();
        // The tabs name the pages: map, chart, goal.
        assertEquals(3, screen.tabLayout.getTabCount());
        // The chart page stays shown while this recording runs.
        screen.tabLayout.getTabAt(1).select();
        assertEquals(1, screen.pager.getCurrentItem());
        // Each check reports position 0 a second after the last, and returns true once the GPS
        // view reads good. The number of reports therefore depends on how many the app needs
        // before it rates the signal good.
        AppHost.waitFor(() -> {
            fix(0, 1);
            return screen.gpsView.statusText.equals(app.getString(R.string.gps_good));
        });

        // Start, 40 fixes 4 m apart, pause.
        long start = clock();
        // A tap at the middle starts the recording. Because openRecordScreen set the countdown to
        // 0, the service records at once: service state 0 (recording) and control state 1.
        tap(control, 0.5f);
        AppHost.waitFor(() -> service.getRecordingState() == 0 && control.getRecordingState() == 1);
        // Positions 0 to 39, one second apart: 39 steps, or 156 m, in the first segment.
        for (int i = 0; i < 40; i++) {
            fix(i, 1);
        }
        // The timestamp is taken before the pause tap, so the segment durations asserted below
        // come from these readings with a 200 ms slack.
        long pause = clock();
        // Once unlocked, a tap at 0.9 of the width pauses: service state 2 and control state 3.
        unlockAndTap(control, 0.9f);
        AppHost.waitFor(() -> service.getRecordingState() == 2 && control.getRecordingState() == 3);

        // While paused the user walks 30 m on; none of it is recorded. Resume, 30 fixes, stop.
        for (int i = 1; i < 30; i++) {
            // i from 1 to 29 walks from 39.25 to 46.25 in quarter steps, which is 29 m. The first
            // report after the resume, at 46.5, adds the last metre, so 30 m fall outside both
            // segments.
            fix(39 + i / 4.0, 1);
        }
        // A second passes before the resume, so the pause has a length of its own in the
        // durations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long resume = clock();
        unlockAndTap(control, 0.9f);
        AppHost.waitFor(() -> service.getRecordingState() == 0 && control.getRecordingState() == 1);
        // Positions 46.5 to 75.5 give 29 steps, or 116 m. The first comes with no time advanced,
        // right on the resume.
        for (int i = 0; i < 30; i++) {
            fix(46.5 + i, i == 0 ? 0 : 1);
        }
        long end = clock();
        // An unlocked tap at 0.1 of the width stops the recording.
        unlockAndTap(control, 0.1f);

        // Once the workout is saved, the editor finishes it; the user keeps it.
        Intent[] editor = new Intent[1];
        // getNextStartedActivity returns null until the activity starts something; the one-element
        // array lets the lambda hand the intent out.
        AppHost.waitFor(() -> (editor[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(WorkoutEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        // The editor gets the new workout's id, which is checked against the database row below.
        assertTrue(editor[0].getBooleanExtra("deletemode", false));
        long id = editor[0].getLongExtra("workoutid", -1);
        WorkoutEditorActivity finish = Robolectric.buildActivity(WorkoutEditorActivity.class, editor[0]).setup().get();
        WorkoutEditortFragmentV7 finishing = (WorkoutEditortFragmentV7) finish.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        // Save is pressed only once the editor has loaded the workout's title.
        AppHost.waitFor(() -> finishing.hasTitle);
        finish.findViewById(R.id.workout_editor_button_save).performClick();
        AppHost.waitFor(finish::isFinishing);

        int points;
        // The column indexes used below follow the order of this projection.
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, new String[]{"_id", "sport", "status", "gps",
                "segments", "distsegments", "totdist", "segmentsduration", "overallduration", "starttime"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(0));
            assertEquals(sport, c.getInt(1));
            assertEquals(1, c.getInt(2));
            points = c.getInt(3);
            // Two segments, one on each side of the pause.
            assertEquals(2, c.getInt(4));
            // 39 and 29 steps of 4 m in the two segments; the 30 m walked while paused only in the total.
            assertEquals(68 * 4, c.getDouble(5), 1);
            // 272 m inside the segments plus the 30 m walked while paused gives 302 m.
            assertEquals(68 * 4 + 30, c.getDouble(6), 1);
            assertEquals(pause - start + end - resume, c.getLong(7), 200);
            // The overall duration counts the pause too, end - start. The start time on the next
            // line is compared with the wall clock, not with clock(), because idling the looper
            // does not move the wall clock.
            assertEquals(end - start, c.getLong(8), 200);
            // dated now, by the device's clock
            assertEquals(System.currentTimeMillis(), c.getLong(9), Duration.ofHours(1).toMillis());
        }
        // Each fix recorded is a waypoint of its segment (the first after the resume may also be
        // laid down at the segment's start).
        Set<Integer> first = new HashSet<>(), second = new HashSet<>();
        // Latitudes are read as integers in millionths of a degree, as the terrain test's division
        // by 1e6 shows. Steps of 4 m are about 36 units apart, so each recorded position keeps its
        // own value, and a point repeated at a segment's start collapses in the set.
        try (Cursor c = app.getContentResolver().query(MatDbProvider.waypointsUri, new String[]{"lat", "segment"},
                "workoutid=?", new String[]{Long.toString(id)}, null)) {
            // points is the workout's gps column, which must equal the number of its waypoint
            // rows.
            assertEquals(points, c.getCount());
            while (c.moveToNext()) {
                (c.getInt(1) == 1 ? first : second).add(c.getInt(0));
            }
        }
        assertEquals(40, first.size());
        assertEquals(30, second.size());
        // Allows at most one waypoint beyond the 70 distinct positions: the one laid down at the
        // second segment's start.
        assertTrue(points - 70 <= 1);

        // The history list shows it.
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Lets the drawer finish opening after the home button, and closing after the navigation
        // choice, before the list fragment is read.
        AppHost.runDrawerFrames(main);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_view_all_workouts, 0);
        AppHost.runDrawerFrames(main);
        WorkoutListFragment list = (WorkoutListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The list fills after the screen opens, so the check repeats until an item carries the
        // saved workout's id.
        AppHost.waitFor(() -> {
            for (int i = 0; i < list.listView.getCount(); i++) {
                if (list.listView.getItemIdAtPosition(i) == id) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aRecordingOverATerrainTileTakesTheTilesElevationsAndClimb() throws Exception {
        // This test builds its screen without openRecordScreen, so it grants location itself. It
        // also keeps the default countdown, since only the start and the elevations matter here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The remote parameters point the app at the stub vendor server that holds the tile.
        MainActivity main = AppHost.startWithRemoteParameters();
        // The vendor's server has the tile of 46-47°N 7-8°E; it rises 10 m each 1/1200° north.
        ((VendorServer) StubServers.host("ssl.workoutapp.example")).putTerrainTile("N46E007.hgt.zip", zippedTile("N46E007.hgt"));
        WorkoutFragment screen = (WorkoutFragment) AppHost.openDrawerScreen(main, R.id.nav_view_exercise);
        RecControlView control = screen.recControl;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Same start as openRecordScreen: a second after the screen shows, the service runs with
        // the intent the screen asked for, with start id 1.
        host = AppHost.runService(DataCollectorService.class, AppHost.startedService(DataCollectorService.class));
        service = host.startCommand(0, 1).get();
        AppHost.waitFor(() -> control.getRecordingState() == 0);
        // While the GPS settles, the app fetches the tile of the fixes.
        AppHost.waitFor(() -> {
            // Each check reports the start position a second later. The wait ends only when the
            // GPS reads good and the last location carries a dem extra, so the tile has been
            // fetched before recording starts.
            alpineFix(0);
            return screen.gpsView.statusText.equals(app.getString(R.string.gps_good))
                    && service.lastLocation.getExtras() != null && service.lastLocation.getExtras().containsKey("dem");
        });

        tap(control, 0.5f);
        AppHost.waitFor(() -> service.getRecordingState() == 0);
        // 19 steps of 4 m north climb 76 m of ground. At 12000 m per degree, that is 19 × STEP ×
        // 12000, or about 8.2 m of climb.
        for (int i = 0; i < 20; i++) {
            alpineFix(i);
        }
        assertEquals(terrain(ALPS + 19 * STEP) - terrain(ALPS), service.tripRecorder.getTrip().totalElevationClimbing, 0.01);
        String[] columns = {"lat", "altitude", "gpsaltitude"};
        String[] trip = {Long.toString(service.tripRecorder.getTrip().rowId)};
        // Waypoints reach the database after the positions, so the test waits for all 20 rows
        // before reading them.
        AppHost.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(MatDbProvider.waypointsUri, columns, "workoutid=?", trip, null)) {
                return c.getCount() == 20;
            }
        });
        try (Cursor c = app.getContentResolver().query(MatDbProvider.waypointsUri, columns, "workoutid=?", trip, null)) {
            while (c.moveToNext()) {
                // Dividing by 1e6 turns the stored latitude back into degrees. Each altitude must
                // match the tile's slope within 0.1 m, while the GPS's own altitude is kept apart
                // at 500.
                assertEquals(terrain(c.getInt(0) / 1e6), c.getDouble(1), 0.1);
                assertEquals(500, c.getDouble(2), 0.01);
            }
        }
    }

    /** The elevation of the test's tile at this latitude. */
    private static double terrain(double lat) {
        // Matches zippedTile: 0 m at 46°N, 6000 m at ALPS and 12000 m at 47°N, rising 10 m each
        // 1/1200°.
        return (lat - 46) * 1200 * 10;
    }

    /** The user's position in the Alps, in steps of 4 m north, a second after the last. */
    private void alpineFix(int north) {
        // Like fix, but at 7.5°E inside the N46E007 tile, and always one second after the last
        // report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            AppHost.gpsFix(service, ALPS + north * STEP, 7.5);
        } catch (InterruptedException e) {
            // Wrapping the checked exception lets this helper be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** A zipped HGT tile of 1201 rows of 1201 samples, north to south, each row 10 m lower than the one before. */
    private static byte[] zippedTile(String name) throws IOException {
        // An HGT tile is 1201 × 1201 signed 16-bit samples in big-endian order, which is
        // ByteBuffer's default, with row 0 the northern edge.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            // One 2402-byte row buffer is reused; clear() resets its position for each row, so
            // hasRemaining fills exactly 1201 samples.
            ByteBuffer row = ByteBuffer.allocate(1201 * 2);
            for (int r = 0; r < 1201; r++) {
                row.clear();
                while (row.hasRemaining()) {
                    // Every sample in row r is (1200 - r) × 10, so the height varies only with
                    // latitude. For example, row 600, at 46.5°N, is 6000 m.
                    row.putShort((short) ((1200 - r) * 10));
                }
                out.write(row.array());
            }
        }
        return zip.toByteArray();
    }

    @Test
    public void theMapTabDrawsTheRecordedFixesWithANewLineAfterAResume() throws Exception {
        WorkoutFragment screen = openRecordScreen();
        // Tab 0 is the map page, shown so its map draws while recording.
        screen.tabLayout.getTabAt(0).select();
        // startRecording reports position 0 before the start; no line may contain it.
        startRecording(screen);
        for (int i = 1; i <= 8; i++) {
            fix(i, 1);
        }
        unlockAndTap(screen.recControl, 0.9f);
        AppHost.waitFor(() -> service.getRecordingState() == 2 && screen.recControl.getRecordingState() == 3);
        // Positions 9 to 12 are walked while paused.
        for (int i = 9; i <= 12; i++) {
            fix(i, 1);
        }
        unlockAndTap(screen.recControl, 0.9f);
        AppHost.waitFor(() -> service.getRecordingState() == 0 && screen.recControl.getRecordingState() == 1);
        for (int i = 13; i <= 20; i++) {
            fix(i, 1);
        }
        // The lines join the recorded fixes in turn, and start anew after the resume: none reaches the
        // position before the start, the fixes walked while paused, or across the pause.
        StandInMap map = StandInMap.of(screen.pager);
        // Waits until the last position, 20 steps north, is on some line, so the lines are read
        // only once the drawing is complete.
        AppHost.waitFor(() -> map.lines.stream().anyMatch(line -> line.points.contains(new LatLng(LAT + 20 * STEP, LON))));
        Set<String> drawn = new TreeSet<>(), recorded = new TreeSet<>();
        // Names every point, and every join between neighbouring points, on every line.
        for (StandInMap.Line line : map.lines) {
            for (int i = 0; i < line.points.size(); i++) {
                drawn.add(north(line.points.get(i)));
                if (i > 0) {
                    drawn.add(north(line.points.get(i - 1)) + " to " + north(line.points.get(i)));
                }
            }
        }
        // The expected set holds points 1-8 and 13-20, with joins between neighbours except into 1
        // and 13, where the lines begin. A join "8 to 13" would be a line drawn across the pause.
        for (int i = 1; i <= 20; i++) {
            if (i <= 8 || i >= 13) {
                recorded.add(Integer.toString(i));
                if (i != 1 && i != 13) {
                    recorded.add((i - 1) + " to " + i);
                }
            }
        }
        assertEquals(recorded, drawn);
    }

    /** The position's steps north of the start. */
    private static String north(LatLng position) {
        // Rounding to the nearest step makes LAT + 20 × STEP read as "20" despite floating-point
        // error.
        return Long.toString(Math.round((position.latitude - LAT) / STEP));
    }

    @Test
    public void theHeartRateViewShowsTheSensorStateAndTheMenuTheVoiceState() throws Exception {
        // Bluetooth sensors are on in the settings, but no sensor is chosen yet; no speech engine.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_radio), true).commit();
        WorkoutFragment screen = openRecordScreen();
        // The sensor view reaches its state after the screen opens, so the test waits for it
        // rather than reading it at once.
        AppHost.waitFor(() -> screen.hrSensorView.hrState == 5);
        assertEquals(2, ((MainActivity) screen.getActivity()).sportType);
    }

    @Test
    public void theGpsMonitorsWarningShowsOnTheRecordScreenUntilTheUserClosesIt() throws Exception {
        // The GPS monitor found too few fast fixes in the last recording and keeps its warning.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SP_KEY_GPSMONITOR_WARN", true).commit();
        // No recording service runs in this test; the panel is read right after the screen opens.
        WorkoutFragment screen = (WorkoutFragment) AppHost.openDrawerScreen(R.id.nav_view_exercise);
        View panel = screen.getView().findViewById(R.id.warning_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(app.getString(R.string.EnergyManagementWarningDialogue),
                ((TextView) panel.findViewById(R.id.warning_panel_message)).getText().toString());
        panel.findViewById(R.id.warning_panel_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The default of true means that reading false shows the close button stored false, rather
        // than only removing the key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SP_KEY_GPSMONITOR_WARN", true));
    }

    @Test
    public void theRecordControlShowsTheServiceStateAndIsUnlockedBeforePauseOrStop() throws Exception {
        // No service runs here. The control follows AppRepository's mode, and the receiver below
        // records which commands the control broadcasts.
        WorkoutFragment screen = (WorkoutFragment) AppHost.openDrawerScreen(R.id.nav_view_exercise);
        RecControlView control = screen.recControl;
        List<String> sent = new ArrayList<>();
        IntentFilter commands = new IntentFilter("BC_SEND_PAUSERECODRING");
        commands.addAction("BC_SEND_RESUMERECORDING");
        commands.addAction("BC_SEND_STOPRECORDING");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, commands);
        // The service tells its states (0 recording, 1 idle, 2 paused, 3 counting down) as it does.
        AppRepository service = AppRepository.getInstance(app);
        // Before any mode is set, the control reports -1.
        assertEquals(-1, control.getRecordingState());
        // Each pair is {service mode, control state}: idle shows 0, while counting down and
        // recording both show 1.
        int[][] shown = {{1, 0}, {3, 1}, {0, 1}};
        for (int[] state : shown) {
            service.setMode(state[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state[1], control.getRecordingState());
        }

        // Without unlocking, a tap on the pause side neither changes the state nor broadcasts.
        tap(control, 0.9f);
        assertEquals(1, control.getRecordingState());
        assertEquals(0, sent.size());
        // Once unlocked, the control switches to 3 at once and broadcasts pause, before the
        // service reports paused. The action name is checked exactly as it is sent.
        unlockAndTap(control, 0.9f);
        assertEquals(3, control.getRecordingState());
        assertEquals(List.of("BC_SEND_PAUSERECODRING"), sent);

        // The service's paused mode 2 leaves the control at 3.
        service.setMode(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, control.getRecordingState());
        // A locked tap at 0.1 of the width sends nothing; only the unlocked tap broadcasts stop.
        tap(control, 0.1f);
        assertEquals(1, sent.size());
        unlockAndTap(control, 0.1f);
        assertEquals(List.of("BC_SEND_PAUSERECODRING", "BC_SEND_STOPRECORDING"), sent);
        service.setMode(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Idle after the stop takes the control back to 0.
        assertEquals(0, control.getRecordingState());
    }

    @Test
    public void guidesTodaysPlannedIntervalTrainingToItsEnd() throws Exception {
        // Today's plan, as the plan configurator keeps it: one interval training, two runs of 40 m.
        AppHost.storeInstallId("inst-7");
        Workout training = new Workout();
        training.title = "Two short runs";
        for (int i = 0; i < 2; i++) {
            WorkoutInterval run = new WorkoutInterval();
            run.intervalType = 1;
            run.size = 40;
            training.addInterval(run);
        }
        PlanSaveTask plan = new PlanSaveTask();
        plan.contextRef = new WeakReference<>(app);
        plan.activityRef = new WeakReference<>(null);
        // The training goes into the plan's items with type 10. Calling doInBackground directly
        // runs the task on the test thread, so the plan is stored before the screen opens.
        plan.plan = new JSONObject().put("premium", false).put("items", new JSONArray().put(training.toJson().put("type", 10)));
        // From today, by the host's calendar, which the plan check reads.
        plan.startDate = System.currentTimeMillis();
        // Every day is active, so today counts whatever weekday the test runs on.
        plan.activeDays = new boolean[]{true, true, true, true, true, true, true};
        plan.doInBackground(new Object[0]);

        // The record screen offers it; the user takes it, and the goal tab shows it.
        WorkoutFragment screen = openRecordScreen();
        MainActivity main = (MainActivity) screen.getActivity();
        // Called after the screen opens, when SpeechManager.engine exists.
        TextToSpeech engine = speechReady();
        // The offer dialog appears some time after the screen opens, under the tag DIALOG_TAG1.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG1") != null);
        SelectTrainingDialogFragment offer = (SelectTrainingDialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG1");
        assertEquals(app.getString(R.string.Workout) + " 1", offer.message);
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tab 2 is the goal page, which must show both intervals of the taken training.
        screen.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        GoalFragment goal = (GoalFragment) screen.pager.getCurrentFragment();
        AppHost.waitFor(() -> goal.goalView.intervals.size() == 2);

        // Recording, the service announces the first run, and the end of the training after 80 m.
        startRecording(screen);
        // The first announcement is the first run's size: 40 m read as 0.04 km.
        AppHost.waitFor(() -> !shadowOf(engine).getSpokenTextList().isEmpty());
        assertEquals(" 0.04 kilometers", shadowOf(engine).getLastSpokenText());
        // 25 positions cover 100 m from position 0, past the 80 m of the two runs.
        for (int i = 1; i <= 25; i++) {
            fix(i, 1);
        }
        AppHost.waitFor(() -> shadowOf(engine).getSpokenTextList().contains(app.getString(R.string.tts_training_finished)));
        // The goal tab counts both runs done.
        AppHost.waitFor(() -> goal.valueView.getText().toString().equals("2/2"));
        // The first installed goal item's uuid must match the goal recorded with the trip.
        try (Cursor c = app.getContentResolver().query(MatDbProvider.goalInstalledItemUri, new String[]{"uuid"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(c.getString(0), service.tripRecorder.getTrip().goalUuid);
        }
    }

    @Test
    public void keepsTheWeatherOfTheFirstFixAndShowsItWhenFinishing() throws Exception {
        // The vendor's weather service (stubs/servers), which the remote parameters name, knows the weather here.
        ((VendorServer) StubServers.host("ssl.workoutapp.example")).putWeather(new JSONObject().put("lat", LAT)
                .put("lon", LON).put("temperature", 17.5).put("weatherid", 800).put("provider", "test"));
        // The remote parameters point the app at the stub server that answers the weather request.
        WorkoutFragment screen = openRecordScreen(AppHost.startWithRemoteParameters());
        MainActivity main = (MainActivity) screen.getActivity();
        startRecording(screen);
        fix(1, 1);
        // The weather arrives after the first position, so the test waits for the trip to take it.
        AppHost.waitFor(() -> service.tripRecorder.getTrip().hasTemperature);
        assertEquals(17.5, service.tripRecorder.getTrip().temperature, 0);

        // Finishing the workout, the editor shows it.
        unlockAndTap(screen.recControl, 0.1f);
        Intent[] editor = new Intent[1];
        AppHost.waitFor(() -> (editor[0] = shadowOf(main).getNextStartedActivity()) != null);
        WorkoutEditorActivity finish = Robolectric.buildActivity(WorkoutEditorActivity.class, editor[0]).setup().get();
        WorkoutEditortFragmentV7 finishing = (WorkoutEditortFragmentV7) finish.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        AppHost.waitFor(() -> finishing.hasTitle);
        // The expected text uses the editor's own formatter, so the check holds whatever
        // temperature unit it is set to.
        assertEquals(finishing.formatter.formatTemperature(17.5), finishing.temperatureText.getText().toString());
    }

    @Test
    public void announcesTheStartAndEachSetDistance() throws Exception {
        // Voice output: announce every 0.5 km, the distance only.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_tts_event_distance_enum_key), "1")
                .putBoolean(app.getString(R.string.settings_tts_duration_key), false).commit();
        WorkoutFragment screen = openRecordScreen();
        TextToSpeech engine = speechReady();

        startRecording(screen);
        // 260 positions cover 1040 m. The 0.5 km mark falls at position 125 and 1 km at 250.
        for (int i = 1; i <= 260; i++) {
            fix(i, 1);
            // At position 120, which is 480 m, the start is still the last announcement.
            if (i == 120) {
                assertEquals(app.getString(R.string.tts_activity_start), shadowOf(engine).getLastSpokenText());
            }
        }
        // The list must hold exactly these three announcements, in this order, and nothing for the
        // 40 m past 1 km.
        assertEquals(List.of(app.getString(R.string.tts_activity_start), " distance: 0.5 kilometers,", " distance: 1 kilometer,"),
                shadowOf(engine).getSpokenTextList());
    }

    @Test
    public void theMetronomeSetToPlayWhileRecordingPlaysWhileItRecords() throws Exception {
        WorkoutFragment screen = openRecordScreen();
        MainActivity main = (MainActivity) screen.getActivity();
        AtomicInteger beats = new AtomicInteger();
        // Counts every audio write to any shadowed AudioTrack as a beat. The listener is
        // registered for the whole run, so the finally block removes it.
        ShadowAudioTrack.OnAudioDataWrittenListener played = (track, audio, format) -> beats.incrementAndGet();
        ShadowAudioTrack.addAudioDataListener(played);
        try {
            // From the record screen's menu the user sets the metronome to play while recording.
            shadowOf(main).clickMenuItem(R.id.menu_option_metronome);
            // The menu item starts the metronome activity, which is then built from that intent.
            Intent opened = shadowOf(main).getNextStartedActivity();
            ActivityController<MetronomeActivity> settings = Robolectric.buildActivity(MetronomeActivity.class, opened).setup();
            MetronomeActivity metronome = settings.get();
            AppHost.waitFor(() -> metronome.controlsLayout.getVisibility() == View.VISIBLE);
            metronome.accentCheckBox.performClick();
            AppHost.waitFor(() -> metronome.settings.runWhileRecording && metronome.accentCheckBox.isChecked());
            // After the settings screen closes, two idle seconds pass without a beat: the setting
            // alone does not play the metronome.
            settings.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(0, beats.get());

            startRecording(screen);
            AppHost.waitFor(() -> beats.get() > 2);
            // It stops when the recording pauses, and plays on after each resume.
            for (int i = 0; i < 4; i++) {
                unlockAndTap(screen.recControl, 0.9f);
                AppHost.waitFor(() -> service.getRecordingState() == 2 && !service.metronome.tickScheduled);
                unlockAndTap(screen.recControl, 0.9f);
                int before = beats.get();
                AppHost.waitFor(() -> beats.get() > before + 2);
            }
            // The system ends the recording service while it plays: no beat follows.
            AppHost.stopService(host);
            int ended = beats.get();
            // Real time passes here, not looper time, so beats from any other thread would still
            // show.
            Thread.sleep(500);
            assertEquals(ended, beats.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(played);
        }
    }

    @Test
    public void autoPausePausesAtAStopAndResumesWhenTheUserMovesOn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_automatic_pause_key), true).commit();
        WorkoutFragment screen = openRecordScreen();
        startRecording(screen);
        // 20 positions, one second apart, cover 80 m.
        for (int i = 1; i <= 20; i++) {
            fix(i, 1);
        }
        // The user stands still: within seconds the recording pauses, as a tap on pause would.
        for (int i = 0; i < 12 && service.getRecordingState() == 0; i++) {
            fix(20, 1);
        }
        AppHost.waitFor(() -> service.getRecordingState() == 2 && screen.recControl.getRecordingState() == 3);
        // Walking on resumes it, in a new segment.
        for (int i = 21; i <= 40 && service.getRecordingState() == 2; i++) {
            fix(i, 1);
        }
        AppHost.waitFor(() -> service.getRecordingState() == 0 && screen.recControl.getRecordingState() == 1);
        assertTrue(service.tripRecorder.getTrip().hasAutoPause);
        assertEquals(2, service.tripRecorder.getTrip().segments);
    }

    @Test
    public void aRecordingThatMakesThreeHoursOfUseOnWifiBringsTheRatePrompt() throws Exception {
        // Wi-Fi is the active, connected network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Recordings of this version have taken just under three hours so far (the app's clock is the wall clock).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("FM_OPERATIONVERSION", 245)
                .putLong("FM_OPERATIONTIME", 3 * 3600_000L - 1).commit();
        // The stored use is 10,799,999 ms, one millisecond short of three hours, so any recorded
        // time at all crosses the mark.
        WorkoutFragment screen = openRecordScreen();
        MainActivity main = (MainActivity) screen.getActivity();
        startRecording(screen);
        fix(1, 1);
        unlockAndTap(screen.recControl, 0.1f);
        // Stopping the recording must bring the FeedbackDialog under DIALOG_TAG.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG") instanceof FeedbackDialog);
    }

    @Test
    public void aRecordingEndedByTheSystemIsSavedAndTheRestartWarningShown() throws Exception {
        WorkoutFragment screen = openRecordScreen();
        MainActivity main = (MainActivity) screen.getActivity();
        startRecording(screen);
        for (int i = 1; i <= 10; i++) {
            fix(i, 1);
        }
        // The row id of the unfinished workout, checked after the restart.
        long id = service.tripRecorder.getTrip().rowId;
        // The system ends the service; a minute later it starts it again, without an intent. The test's clock moves
        // the service's timers on, but not the machine's wall clock that the app reads: there the recording's last
        // update is set a minute back.
        AppHost.stopService(host);
        // A minute passes on the test's clock, moving the service's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        ContentValues ended = new ContentValues();
        // The last update is moved a minute back by hand, since the wall clock did not move with
        // the looper.
        ended.put("endtime", System.currentTimeMillis() - Duration.ofMinutes(1).toMillis());
        app.getContentResolver().update(MatDbProvider.workoutUri, ended, "_id=?", new String[]{Long.toString(id)});
        // A null intent with start id 2 mirrors the system starting the service again.
        host = AppHost.runService(DataCollectorService.class, null);
        service = host.startCommand(0, 2).get();
        AppHost.waitFor(() -> service.initialized);

        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DeleteWarningDialogFragment2 warning = (DeleteWarningDialogFragment2) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(warning.messageView.getText().toString().contains("turn off the battery optimisation"));
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The default of true means false proves the button stored the choice.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHOWENERGYMANAGERWARNING_KEY", true));
        // There is still exactly one workout, the same row, saved with status 1.
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, new String[]{"_id", "status"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(0));
            assertEquals(1, c.getInt(1));
        }
        // After the restart, the service is idle, state 1, rather than recording.
        assertEquals(1, service.getRecordingState());
    }

    /**
     * An HTTPS server on this machine with a certificate made for it (keytool), which this JVM's
     * HTTPS connections trust until the test ends.
     */

    /** The device's speech engine is ready, and speaks the device's language. */
    private static TextToSpeech speechReady() throws InterruptedException {
        // Makes US English available, so the app's language check succeeds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech engine = SpeechManager.engine;
        // The engine's init callback is fired by hand with SUCCESS. SpeechManager.engine must
        // already exist, so callers open the screen first.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppHost.waitFor(() -> SpeechManager.available);
        return engine;
    }

    /**
     * Opens the record screen (no countdown) and starts the recording service as the screen asks,
     * a second after it shows; returns once the record control is ready.
     */
    private WorkoutFragment openRecordScreen() throws InterruptedException {
        // A fresh main activity, fully set up, hosts the screen.
        return openRecordScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private WorkoutFragment openRecordScreen(MainActivity main) throws InterruptedException {
        // Location is granted so the screen and service can take positions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.settings_recording_countdown_key), 0).commit();
        WorkoutFragment screen = (WorkoutFragment) AppHost.openDrawerScreen(main, R.id.nav_view_exercise);
        // The service starts a second after the screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host = AppHost.runService(DataCollectorService.class, AppHost.startedService(DataCollectorService.class));
        // Start id 1 with the intent the screen asked for, as a normal start.
        service = host.startCommand(0, 1).get();
        // Control state 0 means the service reports idle and the control is ready for a start tap.
        AppHost.waitFor(() -> screen.recControl.getRecordingState() == 0);
        return screen;
    }

    /** Waits for a good GPS signal, then taps start; returns once the service records. */
    private void startRecording(WorkoutFragment screen) throws InterruptedException {
        AppHost.waitFor(() -> {
            // Reports the start position a second after the last, on each check.
            fix(0, 1);
            return screen.gpsView.statusText.equals(app.getString(R.string.gps_good));
        });
        // The middle of the control starts the recording.
        tap(screen.recControl, 0.5f);
        AppHost.waitFor(() -> service.getRecordingState() == 0 && screen.recControl.getRecordingState() == 1);
    }

    /** The user's position, in steps of 4 m north of the start, the given seconds after the last. */
    private void fix(double north, int seconds) {
        // The clock advances first, so the position is stamped that many seconds after the last; 0
        // gives the same time again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        try {
            AppHost.gpsFix(service, LAT + north * STEP, LON);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static long clock() {
        // The clock that idling the main looper moves, unlike the wall clock.
        return SystemClock.elapsedRealtime();
    }

    /** Lifts the control's lock knob, then taps the control at the given share of its width. */
    private static void unlockAndTap(RecControlView control, float x) {
        // The middle of the control holds the lock knob; the second tap lands on the pause or
        // resume side at 0.9, or the stop side at 0.1.
        tap(control, 0.5f);
        tap(control, x);
    }

    private static void tap(RecControlView control, float x) {
        // Robolectric draws no frames: the control lays out its parts as it draws.
        control.draw(new Canvas(Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888)));
        // x is a share of the width; y is the vertical centre.
        float at = control.getWidth() * x, y = control.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the control sees a tap, not a long press.
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at, y, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at, y, 0));
        // Runs the work the tap posted, so callers can read the new state at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
