/*
 * Checks that leaving the workout editor uploads the workout to Runalyze. The app starts, premium
 * is bought, and Runalyze sign-in saves a token. A workout is then inserted and opened, edit is
 * tapped and the editor is left with back. The Runalyze server must then hold an upload whose note
 * is the title and whose file name is built from the workout id.
 */
package app.oauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.activity.WorkoutEditorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.model.MatDbProviderUtils;
import app.diagnostics.Diagnostics;
import app.workout.Workout;
import stubs.RunalyzeServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RunalyzeUploaderTest {

    @Test
    public void editedWorkoutIsUploadedToRunalyze() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.startWithRemoteParameters();
        // the user has bought premium, which the Runalyze service needs
        AppHost.buyPremium();
        AppHost.signInFromServicesSettings(main, R.string.key_x_update_runalyze);
        // waitFor blocks until a token saved under "Runalyze" exists.
        AppHost.waitFor(() -> Diagnostics.loadToken(context, "Runalyze") != null);

        Workout workout = new Workout();
        workout.title = "Evening run";
        workout.startTime = 1700000000000L;
        // All times are in milliseconds; 1800000 ms is 30 minutes, so the end time and the overall
        // duration agree.
        workout.endTime = workout.startTime + 1800000L;
        workout.overallDuration = 1800000L;
        workout.totalDistance = 5000;
        workout.status = 1;
        workout.appVersionCode = 245;
        // The returned id feeds both the details intent and the expected file name.
        long id = new MatDbProviderUtils(context).insertWorkout(workout);

        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(context, WorkoutDetailsV2Activity.class).putExtra("workoutid", id)).setup().get();
        shadowOf(details).clickMenuItem(R.id.action_edit);
        // The editor is built from the intent the details screen started, so it opens this
        // workout.
        WorkoutEditorActivity editor = Robolectric.buildActivity(WorkoutEditorActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The editor is left with back and no field changed; the test expects this alone to start
        // the upload.
        editor.onBackPressed();

        RunalyzeServer runalyze = (RunalyzeServer) StubServers.host("runalyze.com");
        AppHost.waitFor(() -> runalyze.uploads().length() > 0);
        JSONObject upload = runalyze.uploads().getJSONObject(0);
        assertEquals("Evening run", upload.getString("note"));
        // %04d pads the id to at least four digits: id 7 gives a name ending in _0007.tcx, and
        // longer ids keep all their digits.
        assertEquals(String.format("Trackwise_%04d.tcx", id), upload.getString("filename"));
    }
}
