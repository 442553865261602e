/*
 * Tests the two-way workout sync against an account backend answered by StubServers. The first
 * test goes the user's way: remote parameters at start, the sync and cloud switches in settings,
 * then sign-in from the drawer header. It then waits until the local workout is on the backend and
 * the account's workout is in the local header table. The second test builds five uuid cases on
 * both sides and calls SyncEngine.sync once. It checks that each side ends with the higher
 * workoutVersion and that a downloaded track replaces the local one. accountToken runs the
 * authorization-code exchange both tests need before writing to the account.
 */
package com.mivatec.services.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import androidx.preference.PreferenceFragmentCompat;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.model.MatDbProviderUtils;
import app.log.ProviderPreferences;
import app.sync.remote.SyncEngine;
import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BackendWorkerTest {

    /**
     * Workouts are PUT to this collection and read back by their uuid appended to the path; every
     * call carries the access token as a query parameter.
     */
    private static final String BACKEND = "https://ssl.workoutapp.example/backend/v1/workouts";

    @Test
    public void loginToTheAccountSyncsWorkoutsBothWays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Called before accountToken in both tests, whose URLs and client values come from
        // ProviderPreferences.
        MainActivity main = AppHost.startWithRemoteParameters();
        // the user's other phone has already stored a workout in the account
        String token = accountToken();
        Workout other = new Workout();
        other.uuid = "S2T00000099_7";
        other.title = "Lake loop";
        other.status = 1;
        other.sport = 1;
        other.startTime = 1714730400000L;
        other.endTime = other.startTime + 1800000L;
        other.totalDistance = 6000;
        other.workoutVersion = 1714732300000L;
        TrackPoint point = AppHost.point(0);
        // The backend body nests the track: the workout's JSON gets a data object holding a
        // waypoints array, the same shape read back from the upload below.
        JSONObject otherJson = other.toJson().put("data", new JSONObject().put("waypoints", new JSONArray().put(point.toJson())));
        StubServers.request("PUT", BACKEND + "?access_token=" + token, otherJson.toString());
        // The local run's 2000 m and 21 points are what the upload's totdist and waypoint count
        // are checked against.
        long localId = AppHost.saveWorkout("Morning run", 1, 0, 1714816800000L, 2000, 21, true);

        // the account's sync and cloud are switched on in the settings
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(main, R.id.nav_view_hormonal);
        settings.findPreference(context.getString(R.string.settings_social_mivatec_key)).performClick();
        settings.findPreference(context.getString(R.string.pref_showsportractivecloud_key)).performClick();
        // developer mode shows the account's sync in the drawer's header, which opens its login
        AppHost.signInFromDeveloperHeader(main);

        // the local workout goes up, the other phone's comes down
        String localUuid = uuid(context, "_id=?", Long.toString(localId));
        // Both directions are awaited in one condition: the GET must find the upload and the local
        // query must find the account's uuid, and a null from either keeps waiting.
        AppHost.waitFor(() -> get(BACKEND + "/" + localUuid + "?access_token=" + token) != null
                && uuid(context, "uuid=?", other.uuid) != null);
        // Lets the unique BackendSync work end, so the upload read next is complete.
        AppHost.waitForWork("BackendSync");
        // The GET wraps the stored workout in data, and that workout's own data holds the track.
        JSONObject uploaded = new JSONObject(get(BACKEND + "/" + localUuid + "?access_token=" + token)).getJSONObject("data");
        assertEquals(2000, uploaded.getDouble("totdist"), 0);
        assertEquals(21, uploaded.getJSONObject("data").getJSONArray("waypoints").length());
        // The downloaded workout must keep the title and the 6000 m distance set on the other
        // phone.
        try (Cursor row = context.getContentResolver().query(MatDbProvider.workoutHeaderUri, null, "uuid=?",
                new String[]{other.uuid}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Lake loop", row.getString(row.getColumnIndexOrThrow("title")));
            assertEquals(6000, row.getDouble(row.getColumnIndexOrThrow("totdist")), 0);
        }
    }

    @Test
    public void theSyncKeepsTheNewerSideOfEachWorkout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.startWithRemoteParameters();
        String token = accountToken();
        // in the account: one workout this phone lacks, and three it has, older, newer and the same
        put(token, workout("S2T00000098_2", "Only in the account", 5));
        put(token, workout("S2T00000098_3", "Older in the account", 1));
        // the newer one in the account has a track of one point and one heart-rate sample
        StubServers.request("PUT", BACKEND + "?access_token=" + token, workout("S2T00000098_4", "Newer in the account", 9)
                .toJson().put("data", new JSONObject().put("waypoints", new JSONArray().put(AppHost.point(0).toJson()))
                        .put("datapoints", new JSONArray().put(new WorkoutSegment().toJson()))).toString());
        put(token, workout("S2T00000098_5", "Same in the account", 4));
        MatDbProviderUtils store = new MatDbProviderUtils(context);
        store.insertWorkout(workout("S2T00000001_1", "Only on the phone", 5));
        store.insertWorkout(workout("S2T00000098_3", "Newer on the phone", 3));
        // The row id is kept so the track rows under it can be counted after the sync.
        long older = store.insertWorkout(workout("S2T00000098_4", "Older on the phone", 2));
        // the older one on the phone has two of each
        TrackPoint point = AppHost.point(0);
        point.sessionId = older;
        // The same point and the same sample are each inserted twice, giving two rows each under
        // that id, against one each in the account.
        store.bulkInsertTrackpoints(new TrackPoint[]{point, point}, 2);
        WorkoutSegment sample = new WorkoutSegment();
        sample.workoutId = older;
        store.bulkInsertSegments(new WorkoutSegment[]{sample, sample}, 2);
        store.insertWorkout(workout("S2T00000098_5", "Same on the phone", 4));

        // A direct sync pass with the token, outside WorkManager, so the results can be read as
        // soon as it returns.
        assertEquals(1, new SyncEngine(0, 1, "/v1/workouts/content", "/v1/workouts", "/v1/workouts")
                .sync(context, token, "Mivatec"));

        // Each entry gives the uuid, the title expected in the account, then the title expected on
        // the phone. With equal versions each side keeps its own title; every other pair takes the
        // higher version's.
        String[][] expected = {
                {"S2T00000001_1", "Only on the phone", "Only on the phone"},
                {"S2T00000098_2", "Only in the account", "Only in the account"},
                {"S2T00000098_3", "Newer on the phone", "Newer on the phone"},
                {"S2T00000098_4", "Newer in the account", "Newer in the account"},
                {"S2T00000098_5", "Same in the account", "Same on the phone"}};
        for (String[] workout : expected) {
            JSONObject stored = new JSONObject(get(BACKEND + "/" + workout[0] + "?access_token=" + token)).getJSONObject("data");
            // The account stores titles Base64-encoded from UTF-8, so the title is decoded before
            // comparing; the uuid serves as the failure message.
            assertEquals(workout[0], workout[1], new String(Base64.decode(stored.getString("title"), Base64.DEFAULT), StandardCharsets.UTF_8));
            try (Cursor row = context.getContentResolver().query(MatDbProvider.workoutHeaderUri, null, "uuid=?",
                    new String[]{workout[0]}, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(workout[0], workout[2], row.getString(row.getColumnIndexOrThrow("title")));
            }
        }
        // the account's track replaced the phone's older one instead of adding to it
        assertEquals(1, rows(context, MatDbProvider.waypointsUri, older));
        assertEquals(1, rows(context, MatDbProvider.datapointsUri, older));
    }

    private static int rows(Context context, Uri uri, long workoutId) {
        // Counts the rows of a track or sample table whose workoutid matches.
        try (Cursor rows = context.getContentResolver().query(uri, null, "workoutid=?", new String[]{Long.toString(workoutId)}, null)) {
            return rows.getCount();
        }
    }

    /** A finished run of 5 km with this sync key (uuid), title and version. */
    private static Workout workout(String uuid, String title, long version) {
        // Start, 30 min end (1800000 ms), distance and status are the same for every case, so only
        // uuid, title and version tell them apart.
        Workout workout = new Workout();
        workout.uuid = uuid;
        workout.title = title;
        workout.workoutVersion = version;
        workout.status = 1;
        workout.startTime = 1714730400000L;
        workout.endTime = workout.startTime + 1800000L;
        workout.totalDistance = 5000;
        return workout;
    }

    private static void put(String token, Workout workout) throws Exception {
        // Stores the workout in the account without any track data.
        StubServers.request("PUT", BACKEND + "?access_token=" + token, workout.toJson().toString());
    }

    /** A token of the account's one user from the vendor's sign-in, as the user's other phone has one. */
    private static String accountToken() throws Exception {
        ProviderPreferences parameters = ProviderPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Builds the code request from the stored parameters sau, sci and sru; the answer is the
        // redirect carrying the code.
        String redirect = StubServers.request("GET", parameters.getString("sau", "") + "?response_type=code&client_id="
                + parameters.getString("sci", "") + "&redirect_uri=" + parameters.getString("sru", ""), null);
        // The code is everything after the first "code=" in the redirect, so it must be the
        // redirect's last parameter.
        String code = redirect.substring(redirect.indexOf("code=") + 5);
        // The code is exchanged at the stu URL together with the sci and scs values, and the JSON
        // answer's access_token is returned.
        return new JSONObject(StubServers.request("POST", parameters.getString("stu", ""), "grant_type=authorization_code&code="
                + code + "&client_id=" + parameters.getString("sci", "") + "&client_secret=" + parameters.getString("scs", "")))
                .getString("access_token");
    }

    private static String get(String url) {
        try {
            return StubServers.request("GET", url, null);
        } catch (java.io.IOException e) {
            // IOException is rethrown unchecked so get can be used inside waitFor conditions.
            throw new IllegalStateException(e);
        }
    }

    private static String uuid(Context context, String where, String arg) {
        try (Cursor row = context.getContentResolver().query(MatDbProvider.workoutHeaderUri, null, where, new String[]{arg}, null)) {
            // Returns the uuid of the first matching header row, or null when there is no cursor
            // or no row; the wait for the download polls on that null.
            return row != null && row.moveToFirst() ? row.getString(row.getColumnIndexOrThrow("uuid")) : null;
        }
    }
}
