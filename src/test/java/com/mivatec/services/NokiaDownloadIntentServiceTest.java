/*
 * Puts one measure group on the stub Withings server and signs in from the services settings. It
 * opens the body-measure list page and simulates a pull-to-refresh. It then runs the download
 * service the refresh started and checks the measure is stored in the zalretec table and shown in
 * the list. The page is made through its pager adapter and committed with commitNow, so its views
 * exist before the test touches swipeRefresh.
 */
package com.mivatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.zalretec.ZalretecListFragment;
import app.zalretec.ZalretecPagerAdapter;
import stubs.StubServers;
import stubs.WithingsServer;

@RunWith(RobolectricTestRunner.class)
public class NokiaDownloadIntentServiceTest {

    @Test
    public void pullingTheBodyMeasureListImportsTheWithingsMeasures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the user's scale sent a weighing to Withings: 72.5 kg, 21.5 % body fat, on 3 May 2024
        ((WithingsServer) StubServers.host("wbsapi.withings.net")).putMeasureGroup(new JSONObject().put("date", 1714737600L)
                .put("measures", new JSONArray().put(new JSONObject().put("value", 7250).put("type", 1).put("unit", -2))
                        .put(new JSONObject().put("value", 215).put("type", 6).put("unit", -1))));
        MainActivity main = AppHost.startWithRemoteParameters();
        AppHost.signInFromServicesSettings(main, R.string.key_x_update_nokia);

        // the body-measure screen's list page, as its pager adapter makes it
        ZalretecListFragment list = (ZalretecListFragment) new ZalretecPagerAdapter(main.getSupportFragmentManager()).getItem(1);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, list).commitNow();
        // Refreshing must be on once the user is signed in.
        assertTrue(list.swipeRefresh.isEnabled());
        // the user pulls the list down
        list.swipeRefresh.setRefreshing(true);
        // setRefreshing only shows the spinner and does not call the listener, so onRefresh is
        // called directly, as a pull would.
        list.onRefresh();

        Intent download = AppHost.startedService(NokiaDownloadIntentService.class);
        // Runs onStartCommand on the intent the refresh started, rather than only creating the
        // service.
        NokiaDownloadIntentService service = AppHost.runService(NokiaDownloadIntentService.class, download).startCommand(0, 1).get();
        // Done when the spinner is off and the service has stopped itself.
        AppHost.waitFor(() -> !list.swipeRefresh.isRefreshing() && shadowOf(service).isStoppedBySelf());
        try (Cursor c = context.getContentResolver().query(MatDbProvider.rawQueryUri, null,
                "SELECT date, weight, adipose FROM zalretec WHERE deleted=0 AND provider='withings'", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Epoch seconds × 1000: stored in milliseconds.
            assertEquals(1714737600000L, c.getLong(0));
            assertEquals(72.5, c.getDouble(1), 1e-9);
            // The 21.5 % arrives stored as the fraction 0.215.
            assertEquals(0.215, c.getDouble(2), 1e-9);
        }
        // The list reloads in the background after the download, so its item count is polled.
        AppHost.waitFor(() -> list.adapter.getItemCount() == 1);
        assertFalse(list.swipeRefresh.isRefreshing());
    }
}
