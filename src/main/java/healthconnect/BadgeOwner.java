/*
 * Static helpers with no shared state: one appends a polyline run to a map and a list, one turns
 * share settings into a JSON string, and one gathers device facts into a JSONObject. A caller
 * drawing a route calls addPolyline once per run and passes isFirst true only for the first run.
 */
package healthconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import settings.ShareSettings;
import strings.ActionType;

/**
 * Helpers of the route map and of the share screen: drawing one run of a route, and the stored
 * form of the share settings; and the device facts sent with the profile to the backend.
 */
public final class BadgeOwner {

    private BadgeOwner() {
    }

    /**
     * Draws the run of points as one polyline and adds it to lines, then empties the run for the
     * next one. Only the first polyline of a route gets the start cap.
     */
    public static void addPolyline(GoogleMap map, ArrayList lines, ArrayList<LatLng> points, int color, boolean isFirst,
                                   float width, int zIndex, Cap startCap, Cap endCap) {
        // Width, color, z-index and end cap apply to every run; the start cap is added below only
        // for the first run.
        PolylineOptions options = new PolylineOptions().addAll(points).color(color).width(width).zIndex(zIndex).endCap(endCap);
        if (isFirst) {
            options.startCap(startCap);
        }
        lines.add(map.addPolyline(options));
        // Clearing the caller's list lets it collect the next run of points in the same list.
        points.clear();
    }

    /** The share settings as the JSON that the share screen reads back for the workout's kind. */
    public static String serialize(ShareSettings settings) {
        JSONObject json = new JSONObject();
        try {
            json.put("isDistanceOn", settings.isDistanceOn);
            json.put("isDurationOn", settings.isDurationOn);
            json.put("isEnergyOn", settings.isEnergyOn);
            // speedPace is stored as its ordinal from ActionType, not by name, so a reader must
            // map the number back the same way.
            json.put("speedPace", ActionType.ordinal(settings.speedPace));
        } catch (JSONException e) {
            // A JSONException is turned into an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The device that the profile comes from: install id, app version, maker, model, Android version, language. */
    public static JSONObject buildDeviceInfo(Context context, SharedPreferences preferences, int versionCode, String installId) {
        JSONObject json = new JSONObject();
        try {
            json.put("instid", installId);
            json.put("appversioncode", versionCode);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            // sdk is the API level number, and language is the default locale's language code,
            // such as "en".
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
