/*
 * Tests premium gating and purchase sync. The first test gives billing no price and no purchase,
 * then checks three things: the offer screen hides its buy button, PremiumManager reports neither
 * premium nor paid access, and the backup and Runalyze settings start no activity when clicked.
 * The second test buys premium through AppHost, waits until the purchase row is marked synced, and
 * reads what the vendor server received for that purchase token.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.PremiumFeaturesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;
import stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumManagerTest {

    @Test
    public void withoutAPurchaseThePremiumServicesStayLocked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.startWithRemoteParameters();

        // Play billing gives the app no price and no purchase: the offer has nothing to buy
        PremiumFeaturesActivity offer = Robolectric.buildActivity(PremiumFeaturesActivity.class).setup().get();
        // The assertion demands GONE exactly; an INVISIBLE button would fail it.
        assertEquals(View.GONE, offer.purchaseButton.getVisibility());
        PremiumManager premium = new PremiumManager(context);
        assertFalse(premium.isPremium());
        assertFalse(premium.hasPaidAccess());

        // the Drive backup and Runalyze open no sign-in
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(main, R.id.nav_view_hormonal);
        settings.findPreference(context.getString(R.string.pref_backupwo_subscription_cb_key)).performClick();
        // A null result means the click started no sign-in activity. getNextStartedActivity also
        // removes what it returns, so each later check sees only new starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The flag defaults to false here, so the check passes when the key is unset or when it
        // was stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BACKUP_IF_POSSIBLE_KEY", false));
        PreferenceFragmentCompat services = AppHost.openServicesSettings(main);
        services.findPreference(context.getString(R.string.key_x_update_runalyze)).performClick();
        // The services screen is checked through its own hosting activity, not through main.
        assertNull(shadowOf(services.getActivity()).getNextStartedActivity());
    }

    @Test
    public void aPurchaseThatPlayReportsIsPostedToTheVendor() throws Exception {
        AppHost.startWithRemoteParameters();
        String installId = InstallIdProvider.getInstance(RuntimeEnvironment.getApplication()).getInstallId();
        assertNotNull(installId);
        AppHost.buyPremium();

        // the purchase is stored, and marked synced once the vendor's server has it from this install
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AppHost.waitFor(() -> {
            // The selection binds the literal token "token" and requires a positive sync_time, so
            // the wait ends only once the row is both stored and marked synced.
            try (Cursor stored = resolver.query(MatDbProvider.purchasesUri, null, "token=? AND sync_time>0", new String[]{"token"}, null)) {
                return stored.moveToFirst();
            }
        });
        // The vendor server keeps received purchases by token; the one posted must carry this
        // install's id and the monthly premium sku.
        JSONObject posted = ((VendorServer) StubServers.host("sync.example")).purchases().getJSONObject("token");
        assertEquals(installId, posted.getString("instid"));
        assertEquals("premium_ae_monthly", posted.getString("sku"));
    }
}
