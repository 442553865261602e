/*
 * Shows a workout's time in each heart-rate zone. onCreateView reads the workout id from the
 * arguments and builds the zones from the user profile. It then queries and sums the datapoints on
 * a background thread and posts the result to the histogram's thread, where show copies it in and
 * redraws.
 */
package heartrate;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.billing2.UserProfile;
import app.health.HeartRateZones;
import app.log.CrashReporter;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.widget.hrhistogramview.HrHistogramView;

/**
 * The heart-rate page of a workout's details: the time spent in each of the user's heart-rate
 * zones, drawn as a histogram. The samples are the workout's datapoints (heart rate, and time since
 * the start in ms, per segment); each sample's zone lasts until the next sample of its segment.
 */
public class HeartRateFragment extends Fragment {
    public HrHistogramView histogram;
    /**
     * Stays -1 when the fragment has no arguments or no workoutid.
     */
    public long workoutId = -1L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_heart_rate, container, false);
        histogram = (HrHistogramView) root.findViewById(R.id.heart_rate_histogram);
        if (getArguments() != null) {
            workoutId = getArguments().getLong("workoutid", -1L);
        }
        // The background query uses the application context.
        final Context context = requireContext().getApplicationContext();
        UserProfile profile = UserProfile.getInstance(context);
        final HeartRateZones zones = new HeartRateZones(profile.getMaxHeartRate(), profile.getHrZones());
        histogram.zones = zones;
        // The database query runs on a new thread, and post hands the result back to the view's
        // thread for drawing.
        new Thread(() -> {
            final long[] durations = zoneDurations(context, workoutId, zones);
            histogram.post(() -> show(durations));
        }).start();
        return root;
    }

    private void show(long[] durations) {
        // Each zone's time is copied into the histogram and summed, so the total is the sum of all
        // zones.
        long total = 0L;
        for (int zone = 0; zone < durations.length; zone++) {
            histogram.durations[zone] = durations[zone];
            total += durations[zone];
        }
        histogram.setTotalDuration(total);
        histogram.invalidate();
    }

    /** The time in ms in each zone, 0 (no reading) to 5 (above the maximum zone). */
    public static long[] zoneDurations(Context context, long workoutId, HeartRateZones zones) {
        long[] durations = new long[6];
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MatDbProvider.datapointsUri,
                    new String[]{"heartrate", "duration", "segment"}, "workoutid=?",
                    new String[]{Long.toString(workoutId)}, null);
            if (cursor == null) {
                return durations;
            }
            int lastZone = -1;
            long lastTime = 0L;
            int lastSegment = 0;
            while (cursor.moveToNext()) {
                int heartRate = cursor.getInt(0);
                long time = cursor.getLong(1);
                int segment = cursor.getInt(2);
                // Time is credited to the previous sample's zone only within the same segment and
                // only when time moves forward. Samples (120 bpm, 0 ms, seg 0), (150, 1000, 0),
                // (150, 3000, 1) add 1000 ms to the zone of 120. The change of segment adds
                // nothing, and the last sample's zone gets no time.
                if (lastZone >= 0 && segment == lastSegment && time > lastTime) {
                    durations[lastZone] += time - lastTime;
                }
                lastZone = zones.zoneFor(heartRate);
                lastTime = time;
                lastSegment = segment;
            }
        } catch (Exception e) {
            // A query failure is reported, and the sums reached so far are returned.
            CrashReporter.report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return durations;
    }
}
