/*
 * Drives the rating prompt from start to end. It seeds the usage time and version, an active Wi-Fi
 * network and one workout row with status 1 that is not deleted. It then starts MainActivity,
 * reports the recorder idle and clicks through the prompt and then the rating dialog. The checks
 * are that a view intent is started and that the seeded version, 245, is stored as the rated
 * version.
 */
package app.dialogs2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import app.billing2.AppRepository;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    @Test
    public void afterThreeHoursOfUseOnWifiTheAppAsksForARatingAndKeepsTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Three and a half hours of use of this version so far.
        preferences.edit().putInt("FM_OPERATIONVERSION", 245).putLong("FM_OPERATIONTIME", 12600000L).commit();
        // The connectivity shadow reports an active Wi-Fi network in the connected state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ContentValues workout = new ContentValues();
        workout.put("status", 1);
        workout.put("deleted", 0);
        app.getContentResolver().insert(MatDbProvider.workoutUri, workout);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recording service reports that it is idle.
        AppRepository.getInstance(app).setMode(1);
        // Idling the main looper runs the posted work that shows the prompt.
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackDialog prompt = (FeedbackDialog) main.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        // The prompt's button is found by its raw resource id.
        prompt.getDialog().findViewById(2131362571).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same tag now finds the rating dialog, which took the prompt's place.
        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        rate.getDialog().findViewById(R.id.button_ratingsAppStore).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The store button must have fired a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // The rated version must equal the seeded operation version.
        assertEquals(245, preferences.getInt("FM_RATEDVERSION", 0));
    }
}
