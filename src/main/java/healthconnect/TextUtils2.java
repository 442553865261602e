/*
 * Stateless helpers: createScanner wraps a provider name in a new SensorScanner, and
 * syncParameters asks the server for this install's parameters and stores the answer.
 */
package healthconnect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

import app.log.ProviderPreferences;
import sensor.SensorScanner;
import work.WorkSpecUtil;

/**
 * Static helpers of the sensor settings and of the data worker: the scanner of a heart-rate sensor
 * provider, and the sync of the settings that the vendor's server gives this install.
 */
public final class TextUtils2 {

    private TextUtils2() {
    }

    /** The scanner for the provider, "AndroidBLE" or "PolarWearLink". */
    public static SensorScanner createScanner(String provider) {
        // Each call makes a new scanner, and the name is passed on as given, with no check against
        // the two provider names.
        return new SensorScanner(provider);
    }

    /**
     * Fetches the settings of this install (server URLs, the services' client ids ...) from the
     * vendor server that WorkSpecUtil names, into the provider preferences.
     */
    public static void syncParameters(Context context, SharedPreferences preferences, ProviderPreferences storage,
                                      String instanceId, int appVersionCode) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        // A null install id is sent as an empty instid, and the version is the app's version code
        // as text.
        query.put("instid", instanceId == null ? "" : instanceId);
        query.put("version", Integer.toString(appVersionCode));
        // The raw answer is handed to storeParameters unchanged.
        WorkSpecUtil.storeParameters(storage, WorkSpecUtil.request(context, "getParameters", query, null, null));
    }
}
