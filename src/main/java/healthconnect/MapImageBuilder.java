/*
 * Two static helpers. One draws a workout track into a small bitmap scaled to the screen density.
 * The other gathers battery and warning facts about the device and sends them as the body of a
 * "setErrors" request through WorkSpecUtil.
 */
package healthconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.gpx.SessionRecorder;
import app.log.ProviderPreferences;
import app.workout.ThumbnailRenderer;
import work.WorkSpecUtil;

/**
 * The route thumbnail that an imported workout is saved with, drawn the same way as the workout
 * editor's: a 32 dp square with a 2 dp line; and the data worker's "err" report.
 */
public final class MapImageBuilder {

    private MapImageBuilder() {
    }

    public static Bitmap createThumbnail(Context context, SessionRecorder recorder) {
        float density = context.getResources().getDisplayMetrics().density;
        return ThumbnailRenderer.renderTrackBitmap(recorder.getStats(), recorder.segments, 32 * density, 2 * density);
    }

    /**
     * Tells the vendor server (as WorkSpecUtil names it) how the device treats the app in the
     * background: its maker, model and Android version, whether the app is spared from battery
     * optimization, and whether the energy manager warning is still shown. Sent when that warning is
     * dismissed and when a workout is edited.
     */
    public static void buildImage(Context context, SharedPreferences preferences, ProviderPreferences storage,
                                  String instanceId) throws Exception {
        // If the power service is missing, battery optimization is reported as not ignored.
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        JSONObject report = new JSONObject();
        report.put("manufacturer", Build.MANUFACTURER);
        report.put("model", Build.MODEL);
        report.put("sdk", Build.VERSION.SDK_INT);
        report.put("batteryOptimizationIgnored", power != null && power.isIgnoringBatteryOptimizations(context.getPackageName()));
        // The warning flag is false when the key was never stored.
        report.put("energyManagerWarning", preferences.getBoolean("SHOWENERGYMANAGERWARNING_KEY", false));
        Map<String, String> query = new LinkedHashMap<>();
        // A null id is sent as an empty instid, so the key is always present.
        query.put("instid", instanceId == null ? "" : instanceId);
        WorkSpecUtil.request(context, "setErrors", query, null, report.toString());
    }
}
