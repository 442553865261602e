package app.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.ProviderLoginAcivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diagnostics.Diagnostics;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SportsOAuthServiceTest {

    @Test
    public void smashrunLoginFromTheServicesSettingsSavesTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderLoginAcivity login = AppHost.signInFromServicesSettings(AppHost.startWithRemoteParameters(),
                R.string.key_x_update_smashrun);

        AppHost.waitFor(() -> Diagnostics.loadToken(context, "Smashrun") != null);
        JSONObject token = new JSONObject(Diagnostics.loadToken(context, "Smashrun"));
        assertEquals(3600, token.getLong("expires_in"));
        // the service takes the saved token
        assertNotNull(StubServers.request("GET", "https://api.smashrun.com/v1/my/activities?access_token="
                + token.getString("access_token"), null));
        assertTrue(login.isFinishing());
    }
}
