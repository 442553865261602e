/*
 * Drives the Smashrun integration end to end against the Smashrun server that StubServers.host
 * returns. The first test signs in from the services settings, stores a finished run, passes it
 * through the details and editor screens, waits for the server to receive it, and then unticks the
 * service's box to log out. The second test skips the login screen. It restores a token that
 * smashrunToken fetches directly, calls createSyncResult, and reads back the last activity the
 * server got. That activity shows how track points, pauses and heart-rate samples become
 * Smashrun's recording arrays. Both tests need AppHost.startWithRemoteParameters to have run
 * before the service is used.
 */
package app.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.activity.WorkoutEditorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.model.MatDbProviderUtils;
import app.diagnostics.Diagnostics;
import app.log.ProviderPreferences;
import app.workout.TrackPoint;
import app.workout.WorkoutSegment;
import app.workout.Workout;
import stubs.SmashrunServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SportsOAuthServiceTest {

    @Test
    public void smashrunLoginUploadsAFinishedRunUntilTheUserLogsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.startWithRemoteParameters();
        ProviderLoginAcivity login = AppHost.signInFromServicesSettings(main, R.string.key_x_update_smashrun);

        // Sign-in completes asynchronously: the token reaches Diagnostics storage only after the
        // code exchange, so the test polls for it before parsing.
        AppHost.waitFor(() -> Diagnostics.loadToken(context, "Smashrun") != null);
        JSONObject token = new JSONObject(Diagnostics.loadToken(context, "Smashrun"));
        // The kept token is the server's JSON reply, so expires_in is the 3600 seconds the server
        // issued; the login screen has closed itself by the time the token is stored.
        assertEquals(3600, token.getLong("expires_in"));
        assertTrue(login.isFinishing());

        // a run the app recorded, finished in its editor from the workout's details
        Workout run = new Workout();
        // Status 1 with a 30-minute span (1800000 ms) and 5000 m; the upload must turn these into
        // 5.0 km and 1800.0 s.
        run.title = "Evening run";
        run.status = 1;
        run.startTime = 1700000000000L;
        run.endTime = run.startTime + 1800000L;
        run.overallDuration = run.segmentsDuration = 1800000L;
        run.totalDistance = 5000;
        // run.rowId is read right after this call to build the details screen's intent.
        new MatDbProviderUtils(context).createWorkout(run, "S2T00000001", 245);
        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(context, WorkoutDetailsV2Activity.class).putExtra("workoutid", run.rowId)).setup().get();
        // The test makes no upload call itself: it only opens the editor from the details menu,
        // backs out of it, and then waits for the server to receive the activity.
        shadowOf(details).clickMenuItem(R.id.action_edit);
        Robolectric.buildActivity(WorkoutEditorActivity.class, shadowOf(details).getNextStartedActivity()).setup().get().onBackPressed();

        SmashrunServer server = (SmashrunServer) StubServers.host("api.smashrun.com");
        AppHost.waitFor(() -> server.activities().length() > 0);
        // Distance arrives in kilometres and duration in seconds: 5000 m becomes 5.0 and 1800000
        // ms becomes 1800.0.
        assertEquals(5.0, server.activities().getJSONObject(0).getDouble("distance"), 0);
        assertEquals(1800.0, server.activities().getJSONObject(0).getDouble("duration"), 0);

        // unticking the service's box logs out: the token is gone, the service is no longer connected
        CheckBoxPreference box = AppHost.openServicesSettings(main).findPreference(context.getString(R.string.key_x_update_smashrun));
        // The box is ticked because sign-in succeeded; a single click logs out, and the checks
        // follow with no wait, so logging out must take effect at once.
        assertTrue(box.isChecked());
        box.performClick();
        assertNull(Diagnostics.loadToken(context, "Smashrun"));
        assertFalse(new ServiceSelector(context, "Smashrun").isLoggedIn());
    }

    @Test
    public void smashrunPayloadSkipsRepeatedTimesMarksPausesAndAveragesHeartRateBetweenPoints() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.startWithRemoteParameters();
        // The service is picked by provider name through ServiceSelector and handed the token
        // directly, bypassing the login screen.
        SportsOAuthService smashrun = (SportsOAuthService) new ServiceSelector(context, "Smashrun").service;
        smashrun.restoreState(smashrunToken());

        Workout run = new Workout();
        run.status = 1;
        run.startTime = 1700100000000L;
        run.totalDistance = 140;
        run.segmentsDuration = 30000;
        MatDbProviderUtils store = new MatDbProviderUtils(context);
        store.createWorkout(run, "S2T00000001", 245);
        // a pause between 10 s and 20 s: the second segment starts 55 m further on
        double[][] track = {{0, 0, 0}, {10, 40, 0}, {10, 45, 0}, {20, 100, 1}, {30, 140, 1}};
        TrackPoint[] points = new TrackPoint[track.length];
        for (int i = 0; i < track.length; i++) {
            points[i] = AppHost.point(i);
            points[i].sessionId = run.rowId;
            // Seconds become milliseconds relative to the workout's start.
            points[i].timeRelative = (long) track[i][0] * 1000;
            points[i].distance = track[i][1];
            points[i].segment = (int) track[i][2];
            points[i].altitude = 500.12345;
        }
        store.bulkInsertTrackpoints(points, points.length);
        int[] heartRate = {100, 110, 120, 130, 140};
        WorkoutSegment[] samples = new WorkoutSegment[heartRate.length];
        for (int i = 0; i < heartRate.length; i++) {
            samples[i] = new WorkoutSegment();
            samples[i].workoutId = run.rowId;
            // Sample durations are 0, 5, 10, 20 and 30 s from the start, carrying 100 to 140 bpm
            // in that order.
            samples[i].duration = i == 0 ? 0 : (i == 1 ? 5000 : (i - 1) * 10000L);
            samples[i].heartRate = heartRate[i];
        }
        store.bulkInsertSegments(samples, samples.length);

        // createSyncResult uploads before returning and reports its outcome in config; the
        // assertions then read the newest activity on the server.
        assertEquals(AuthStatus.OK, smashrun.createSyncResult(run.rowId, context).config);

        JSONArray activities = ((SmashrunServer) StubServers.host("api.smashrun.com")).activities();
        JSONObject sent = activities.getJSONObject(activities.length() - 1);
        assertEquals("[\"distance\",\"latitude\",\"longitude\",\"clock\",\"elevation\",\"heartRate\"]",
                sent.getJSONArray("recordingKeys").toString());
        JSONArray values = sent.getJSONArray("recordingValues");
        // Cumulative kilometres: 0 and 40 m; the second 10 s point at 45 m is skipped; then 45 m
        // at 20 s (100 less the 55 m gap) and 85 m at 30 s (140 less 55).
        assertEquals("[0,0.04,0.045,0.085]", values.getJSONArray(0).toString());
        // Clock values may print as doubles, so ".0" is stripped before comparing whole seconds.
        assertEquals("[0,10,20,30]", values.getJSONArray(3).toString().replace(".0", ""));
        // 500.12345 m is sent rounded to three decimals.
        assertEquals("[500.123,500.123,500.123,500.123]", values.getJSONArray(4).toString());
        // Each point gets the mean of the samples since the previous point. The first point has
        // none before it, so it gets null. The samples at 0 s and 5 s give 105, the sample at 10 s
        // gives 120, and the sample at 20 s gives 130.
        assertEquals("[null,105,120,130]", values.getJSONArray(5).toString());
        // Index 2 is the point at 20 s, the first of segment 1, where the pause ends.
        assertEquals("[2]", sent.getJSONArray("pauseIndexes").toString());
        // The total comes from run.totalDistance, 140 m sent as 0.14 km.
        assertEquals(0.14, sent.getDouble("distance"), 1e-9);
    }

    /** The token JSON of Smashrun's one user, from its sign-in, as the app keeps it. */
    private static String smashrunToken() throws Exception {
        ProviderPreferences parameters = ProviderPreferences.getInstance(RuntimeEnvironment.getApplication());
        String redirect = StubServers.request("GET", "https://secure.smashrun.com/oauth2/authenticate?response_type=code&client_id="
                + parameters.getString("srci", "") + "&redirect_uri=http://localhost/Callback", null);
        // The code is everything after "code=" in the redirect, so the reply must end with the
        // code.
        String code = redirect.substring(redirect.indexOf("code=") + 5);
        // Exchanges the code using the same srci and srcs parameters; the reply body is returned
        // as text, which restoreState takes as it is.
        return StubServers.request("POST", "https://secure.smashrun.com/oauth2/token", "grant_type=authorization_code&code=" + code
                + "&client_id=" + parameters.getString("srci", "") + "&client_secret=" + parameters.getString("srcs", ""));
    }
}
