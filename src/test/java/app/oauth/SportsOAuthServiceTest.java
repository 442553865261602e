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
import app.workout.Workout;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SportsOAuthServiceTest {

    @Test
    public void smashrunLoginUploadsAFinishedRunUntilTheUserLogsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.startWithRemoteParameters();
        ProviderLoginAcivity login = AppHost.signInFromServicesSettings(main, R.string.key_x_update_smashrun);

        AppHost.waitFor(() -> Diagnostics.loadToken(context, "Smashrun") != null);
        JSONObject token = new JSONObject(Diagnostics.loadToken(context, "Smashrun"));
        assertEquals(3600, token.getLong("expires_in"));
        assertTrue(login.isFinishing());

        // a run the app recorded, finished in its editor from the workout's details
        Workout run = new Workout();
        run.title = "Evening run";
        run.status = 1;
        run.startTime = 1700000000000L;
        run.endTime = run.startTime + 1800000L;
        run.overallDuration = run.segmentsDuration = 1800000L;
        run.totalDistance = 5000;
        new MatDbProviderUtils(context).createWorkout(run, "S2T00000001", 245);
        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(context, WorkoutDetailsV2Activity.class).putExtra("workoutid", run.rowId)).setup().get();
        shadowOf(details).clickMenuItem(R.id.action_edit);
        Robolectric.buildActivity(WorkoutEditorActivity.class, shadowOf(details).getNextStartedActivity()).setup().get().onBackPressed();

        String activities = "https://api.smashrun.com/v1/my/activities?access_token=" + token.getString("access_token");
        JSONArray[] uploaded = new JSONArray[1];
        AppHost.waitFor(() -> {
            try {
                uploaded[0] = new JSONArray(StubServers.request("GET", activities, null));
                return uploaded[0].length() > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(5.0, uploaded[0].getJSONObject(0).getDouble("distance"), 0);
        assertEquals(1800.0, uploaded[0].getJSONObject(0).getDouble("duration"), 0);

        // unticking the service's box logs out: the token is gone, the service is no longer connected
        CheckBoxPreference box = AppHost.openServicesSettings(main).findPreference(context.getString(R.string.key_x_update_smashrun));
        assertTrue(box.isChecked());
        box.performClick();
        assertNull(Diagnostics.loadToken(context, "Smashrun"));
        assertFalse(new ServiceSelector(context, "Smashrun").isLoggedIn());
    }
}
