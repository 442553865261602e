/*
 * Starts the app with its remote parameters and checks the results. The install id must be
 * non-empty and must agree in three places: the provider preferences, the default shared
 * preferences under the same resource key, and InstallIdProvider. Then the provider preferences
 * must hold the backend URL, a service client id and the cipher transformation name from the
 * vendor's answer.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.mivatec.AppHost;
import com.mivatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.log.ProviderPreferences;

@RunWith(RobolectricTestRunner.class)
public class InstallIdProviderTest {

    @Test
    public void appGetsItsInstallIdAndThenTheRemoteParameters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = context.getString(R.string.instid_key);
        ProviderPreferences store = ProviderPreferences.getInstance(context);
        AppHost.startWithRemoteParameters();

        // The empty default makes a missing id fail the assertFalse that follows.
        String id = store.getString(key, "");
        assertFalse(id.isEmpty());
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(context).getString(key, ""));
        assertEquals(id, InstallIdProvider.getInstance(context).getInstallId());
        // the vendor's answer points the app at its servers and gives it the services' client ids
        assertEquals("https://ssl.workoutapp.example/backend", store.getString("beu", ""));
        assertFalse(store.getString("srci", "").isEmpty());
        assertEquals("AES/ECB/PKCS5Padding", store.getString("etf", ""));
    }
}
