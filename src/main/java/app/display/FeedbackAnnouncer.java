/*
 * Turns workout samples into spoken and audible feedback. processSample reads the trip's segment
 * distance and duration and detects when a multiple of the configured distance or time interval is
 * crossed. It estimates where the crossing fell between the previous and current sample and passes
 * text from buildAnnouncement to the host's y method. Heart-rate zone alerts are spaced out by
 * zoneDebounceMs, and checkAutoPause announces a pause or resume only once its phase has held for
 * more than 15 s. loadDistanceInterval and setTimeInterval set the interval lengths processSample
 * checks, and reset clears the crossing markers before a new workout.
 */
package app.display;

import app.chart.SportType;
import app.health.TrackingState;
import app.billing.model.MatDbProviderUtils;
import app.log.AppUtils;
import app.workout.TripRecorder;
import app.workout.Workout;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Vibrator;

import com.mivatec.R;
import com.mivatec.services.DataCollectorService;

public final class FeedbackAnnouncer
{
    public final Context context;
    public final FeedbackHost host;

    // -- Audio settings --------------------------------------------------
    public boolean soundEnabled = true;
    public boolean soundOnStart = true;
    public float   beepVolume   = 1.0f;

    // -- Announce and alert behavior -------------------------------------
    public boolean announceEnabled;
    public boolean announceOnStart;

    /**
     * 0 pairs with beepOnDistanceAlert and 1 with beepOnTimeAlert to allow interval announcements.
     * reset also requires 0 before it speaks the start text. Any other value blocks both.
     */
    public int alertMode = 0;

    public boolean beepOnDistanceAlert = true;
    public boolean beepOnTimeAlert     = false;
    public boolean beepEnabled;
    public boolean vibrateEnabled      = true;
    public boolean vibrateOnAlert      = true;

    // -- What to speak ---------------------------------------------------
    public boolean speakDistance;

    public boolean speakTime;

    public boolean metricUnits;

    /** 1 = cumulative pace, 2 = interval pace, 3 = current pace, anything else = none */
    public int paceFormat;

    /** 1 = cumulative speed, 2 = interval speed, 3 = current speed, anything else = none */
    public int speedFormat;

    public boolean speakHeartRate;
    public boolean speakHeartRateLabel;

    /** 0 = metric, 1 = imperial */
    public int unitSystem = 0;

    // -- Heart rate zone alerts ------------------------------------------
    public boolean zoneAlertsEnabled;

    public boolean zoneAlertsOn;

    public int  zoneState;
    /**
     * Phase last announced by checkAutoPause, not a heart-rate zone. Starting at 1 means a first
     * "moving" phase is never announced as a resume.
     */
    public int lastZoneState = 1;
    public long lastZoneTime = 0;
    /**
     * Minimum gap in trip time between two zone alerts. A sample at trip time 0 always passes the
     * check.
     */
    public long zoneDebounceMs = 15000L;
    /**
     * Phase seen on the latest checkAutoPause call: 1 moving, 2 stopped, 0 not yet evaluated.
     */
    public int pendingPhase = 0;
    /**
     * Time at which pendingPhase last changed. It is zeroed after each announcement check, which
     * holds off further checks until the phase changes again.
     */
    public long pauseStartTime = 0;

    private static final long AUTO_PAUSE_DELAY_MS = 15000L;

    /**
     * Interval length in metres, set by loadDistanceInterval. 0 disables distance alerts.
     */
    public double distanceIntervalM;
    public int    distanceIntervalIndex;
    /**
     * Index of the last distance multiple that was announced. A new alert fires only when the
     * floor index differs from it.
     */
    public int    lastDistanceInterval;
    /**
     * Interval length in milliseconds, set by setTimeInterval. 0 disables time alerts.
     */
    public long   timeIntervalMs;
    public int    timeIntervalIndex;
    public int    lastTimeInterval;

    // -- Tracking state for interval detection ---------------------------
    public double lastDistance      = 0;
    public long   lastTime          = 0;
    /**
     * Only updated when processSample gets lapNumber 2. It is the time base for distance-alert
     * interpolation, and reset does not clear it.
     */
    public long   lastLapTime       = 0;
    public long   lastIntervalTime  = 0;
    public double lastIntervalDistance = 0;
    public long   lastSplitTime     = 0;
    public double lastSplitDistance = 0;

    public boolean settingsFromIntent;
    public boolean running;
    public boolean active;
    public boolean ready;
    /**
     * Heart rate read by processSample for zone checks and announcements. reset sets it to 0.
     */
    public int heartRate;
    public int minHeartRate;
    public int maxHeartRate;

    public FeedbackAnnouncer(Context context, FeedbackHost host)
    {
        this.context = context;
        this.host = host;
    }

    /**
     * Must be called once per sample. The last* fields saved at the end become the base for
     * interpolating the next crossing, so skipping or repeating samples shifts the estimated
     * crossing points.
     */
    public void processSample(TripRecorder tripRecorder, int lapNumber)
    {
        if (tripRecorder != null && tripRecorder.getTrip() != null)
        {
            final Workout trip = tripRecorder.getTrip();
            final double distanceM = trip.distanceSegments;
            final long currentTimeMs = trip.segmentsDuration;
            final int currentEnergy = trip.energy;

            final double currentSpeed = trip.evrSpeed;
            final double averageSpeed = trip.extraMetric;
            // Speeds at or below the threshold give a split of 0, avoiding division by zero or
            // huge values. Example: speed 2.5 gives split 0.4.
            final double currentSplit = currentSpeed > 0.2777777777d ? (1.0d / currentSpeed) : 0.0d;
            final int currentHeartRate = heartRate;

            // Check for interval completion
            boolean alertDistance = false;
            boolean alertTime = false;
            double alertDistanceM = 0;
            long alertTimeMs = 0;
            double intervalSpeed = 0;
            double intervalSplit = 0;
            double cumulativeSpeed = averageSpeed;
            double cumulativeSplit = 0;

            // Distance alerts
            if (distanceIntervalM != 0)
            {
                // Example: interval 1000 and distance 2350 give index 2. If lastDistanceInterval
                // was 1, an alert is placed at 2000.
                int currentDistanceInterval = (int) Math.floor(distanceM / distanceIntervalM);
                if (currentDistanceInterval != lastDistanceInterval)
                {
                    alertDistanceM = currentDistanceInterval * distanceIntervalM;

                    // Interpolate between tracks
                    double ratio = (alertDistanceM - lastDistance) / (distanceM - lastDistance);
                    alertTimeMs = lastLapTime + (long) ((currentTimeMs - lastLapTime) * ratio);
                    alertDistance = true;

                    long durationSec = (alertTimeMs - lastSplitTime);
                    double distanceM_ = alertDistanceM - lastSplitDistance;
                    // Both values come from the stretch since the previous distance crossing.
                    // Example: 1000 m over 300000 ms gives speed 3.333 and split 0.3. A zero
                    // distance or duration yields 0 rather than dividing by zero.
                    intervalSpeed = durationSec > 0 ? distanceM_ * 1000.0 / durationSec : 0;
                    intervalSplit = distanceM_ > 0 ? durationSec / (distanceM_ * 1000.0) : 0;

                    // Replaces the trip's extraMetric with speed over the whole run up to the
                    // crossing point.
                    cumulativeSpeed = alertTimeMs > 0 ? alertDistanceM * 1000.0 / alertTimeMs : 0;
                    cumulativeSplit = cumulativeSpeed > 0.2777777777d ? (1.0d / cumulativeSpeed) : 0.0d;

                    lastSplitTime = alertTimeMs;
                    lastSplitDistance = alertDistanceM;
                    lastDistanceInterval = currentDistanceInterval;
                }
            }

            // Time alerts
            if (timeIntervalMs != 0)
            {
                // Example: interval 300000 and time 610000 give index 2, so the alert time is
                // 600000.
                int currentTimeInterval = (int) Math.floor(currentTimeMs / timeIntervalMs);
                if (currentTimeInterval != lastTimeInterval)
                {
                    // Interpolate between tracks
                    alertTimeMs = timeIntervalMs * currentTimeInterval;

                    // Uses lastTime, the previous sample's time, as the base. Example: lastTime
                    // 590000 and currentTimeMs 610000 give ratio 0.5, so the distance is halfway
                    // between the two samples. If both alerts fire in one sample, this branch
                    // overwrites the distance branch's alert point, interval speed and split.
                    double ratio = (alertTimeMs - lastTime) / (double) (currentTimeMs - lastTime);
                    alertDistanceM = lastDistance + (distanceM - lastDistance) * ratio;
                    alertTime = true;

                    long durationSec = (alertTimeMs - lastIntervalTime);
                    double distanceM_ = alertDistanceM - lastIntervalDistance;
                    intervalSpeed = durationSec > 0 ? distanceM_ * 1000.0 / durationSec : 0;
                    intervalSplit = distanceM_ > 0 ? durationSec / (distanceM_ * 1000.0) : 0;

                    // cumulativeSpeed is not recomputed here. It stays as the trip's extraMetric
                    // unless the distance branch set it in the same sample.
                    cumulativeSplit = cumulativeSpeed > 0.2777777777d ? (1.0d / cumulativeSpeed) : 0.0d;

                    lastIntervalTime = alertTimeMs;
                    lastIntervalDistance = alertDistanceM;
                    lastTimeInterval = currentTimeInterval;
                }
            }

            // Check HR zone alert (debounced by zoneDebounceMs)
            boolean alertZone = false;
            // Debounced by trip time, not wall time. The currentTimeMs == 0 case lets an alert
            // fire at the very start.
            if (zoneAlertsEnabled && zoneAlertsOn
                    && (currentTimeMs - lastZoneTime >= zoneDebounceMs || currentTimeMs == 0))
            {
                // Triggers when heart rate is outside [minHeartRate, maxHeartRate] or the zone
                // state is anything but 2 or 4. Firing also restarts the debounce window.
                if (currentHeartRate < minHeartRate || currentHeartRate > maxHeartRate
                        || (zoneState != 2 && zoneState != 4))
                {
                    alertZone = true;
                    lastZoneTime = currentTimeMs;
                }
            }

            // Interval alert -- speak only if announcements are enabled
            if ((alertDistance || alertTime) && running && active && host != null
                && ((alertMode == 0 && beepOnDistanceAlert) || (alertMode == 1 && beepOnTimeAlert)))
            {
                if (beepEnabled)
                {
                    // host must actually be a DataCollectorService or this cast throws
                    // ClassCastException.
                    DataCollectorService service = (DataCollectorService) host;
                    service.y(1, "");
                    service.x(beepVolume, 1, "beep_sound");
                }

                // metricUnits is set by reset from the sport type. It gates the distance, pace,
                // speed and energy parts of the text.
                boolean instantPaceString = metricUnits;
                boolean showZoneState = zoneAlertsOn && (zoneState == 2 || zoneState == 4);

                final String text = buildAnnouncement(
                    alertTimeMs,
                    alertDistanceM,
                    intervalSplit,
                    intervalSpeed,
                    cumulativeSplit,
                    cumulativeSpeed,
                    currentSplit,
                    currentSpeed,
                    currentEnergy,
                    currentHeartRate,
                    instantPaceString,
                    showZoneState);
                ((DataCollectorService) host).y(1, text);
            }

            // Zone alert -- speak only if zone alerts are enabled
            if (alertZone && running && active && host != null)
            {
                // In states 2 and 4 the alert can only have fired because the rate is out of
                // range, so the spoken text says which side.
                if (zoneAlertsEnabled && (zoneState == 2 || zoneState == 4))
                {
                    if (currentHeartRate < minHeartRate)
                    {
                        final String text = context.getResources().getString(R.string.zone_below);
                        ((DataCollectorService) host).y(1, text);
                    }
                    else if (currentHeartRate > maxHeartRate)
                    {
                        final String text = context.getResources().getString(R.string.zone_above);
                        ((DataCollectorService) host).y(1, text);
                    }
                }
                // States 1 and 3 speak a fixed text whatever the heart rate. Other states such as
                // 0 still consume the debounce window but say nothing.
                if (zoneAlertsEnabled && (zoneState == 3 || zoneState == 1))
                {
                    final String text = context.getResources().getString(R.string.zone_unoptimal);
                    ((DataCollectorService) host).y(1, text);
                }
            }

            // These become the interpolation base for the next sample.
            lastDistance = distanceM;
            lastTime = currentTimeMs;
            if (lapNumber == 2)
            {
                lastLapTime = currentTimeMs;
            }
        }
    }

    /**
     * Each enabled part is appended with a trailing comma. The heart-rate label part ends with a
     * period, and nothing enabled yields an empty string. The pace and speed format fields each
     * pick which of the three computed values is spoken.
     */
    public String buildAnnouncement(
            long alertTimeMs,
            double alertDistanceM,
            double intervalSplit,
            double intervalSpeed,
            double cumulativeSplit,
            double cumulativeSpeed,
            double currentSplit,
            double currentSpeed,
            int currentEnergy,
            int currentHeartRate,
            boolean instantPaceString,
            boolean showZoneState)
    {
        StringBuilder strBuilder = new StringBuilder();

        if (speakDistance && instantPaceString)
        {
            strBuilder.append(MatDbProviderUtils.getInstance(context).getDistanceAnnouncement(alertDistanceM, 1));
            strBuilder.append(",");
        }
        if (speakTime)
        {
            strBuilder.append(MatDbProviderUtils.getInstance(context).getDurationAnnouncement(alertTimeMs));
            strBuilder.append(",");
        }
        if (instantPaceString)
        {
            if (paceFormat == 1)
            {
                strBuilder.append(MatDbProviderUtils.getInstance(context).getPaceAnnouncement(cumulativeSplit));
                strBuilder.append(",");
            }
            else if (paceFormat == 2)
            {
                strBuilder.append(MatDbProviderUtils.getInstance(context).getPaceAnnouncement(intervalSplit));
                strBuilder.append(",");
            }
            else if (paceFormat == 3)
            {
                strBuilder.append(MatDbProviderUtils.getInstance(context).getPaceAnnouncement(currentSplit));
                strBuilder.append(",");
            }

            if (speedFormat == 1)
            {
                strBuilder.append(MatDbProviderUtils.getInstance(context).getSpeedAnnouncement(cumulativeSpeed, true));
                strBuilder.append(",");
            }
            else if (speedFormat == 2)
            {
                strBuilder.append(MatDbProviderUtils.getInstance(context).getSpeedAnnouncement(intervalSpeed, true));
                strBuilder.append(",");
            }
            else if (speedFormat == 3)
            {
                strBuilder.append(MatDbProviderUtils.getInstance(context).getSpeedAnnouncement(currentSpeed, true));
                strBuilder.append(",");
            }
        }
        // Guarded by speakHeartRate but appends the energy announcement built from currentEnergy.
        if (speakHeartRate && instantPaceString)
        {
            strBuilder.append(MatDbProviderUtils.getInstance(context).getEnergyAnnouncement(currentEnergy));
            strBuilder.append(",");
        }
        // Only spoken while the zone state is 2 or 4. Text layout depends on the app language.
        if (speakHeartRateLabel && showZoneState)
        {
            MatDbProviderUtils utils = MatDbProviderUtils.getInstance(context);
            String language = AppUtils.getLanguage();
            Resources resources = (Resources) utils.resources;
            String heartRateText;
            // For ru, cs and pl the number follows the label with no beats-per-minute suffix.
            if (language.contentEquals("ru"))
            {
                heartRateText = " " + resources.getString(R.string.tts_heartrate) + " " + currentHeartRate;
            }
            else if (language.contentEquals("cs"))
            {
                heartRateText = " " + resources.getString(R.string.tts_heartrate) + " " + currentHeartRate;
            }
            else if (language.contentEquals("pl"))
            {
                heartRateText = " " + resources.getString(R.string.tts_heartrate) + " " + currentHeartRate;
            }
            else if (language.contentEquals("nl"))
            {
                StringBuilder dutchBuilder = new StringBuilder(" ");
                dutchBuilder.append(resources.getString(R.string.tts_heartrate));
                dutchBuilder.append(" ");
                // 112 is spoken as "100 12" in Dutch
                if (currentHeartRate == 112)
                {
                    dutchBuilder.append("100 12");
                }
                else
                {
                    dutchBuilder.append(currentHeartRate);
                }
                heartRateText = dutchBuilder.append(" ").append(resources.getString(R.string.tts_beats_per_minute)).toString();
            }
            else
            {
                heartRateText = " " + resources.getString(R.string.tts_heartrate) + " " + currentHeartRate + " "
                        + resources.getString(R.string.tts_beats_per_minute);
            }
            strBuilder.append(heartRateText);
            strBuilder.append(".");
        }

        strBuilder.trimToSize();
        return strBuilder.toString();
    }

    /**
     * Reads the index from distanceIntervalIndex, which must be set beforehand, unlike
     * setTimeInterval which takes it as an argument. Example: entry "5" gives 5000 m with
     * unitSystem 0 or 8046.72 m otherwise. An out-of-range index gives 0 and disables distance
     * alerts. A non-numeric entry makes parseDouble throw NumberFormatException.
     */
    public void loadDistanceInterval()
    {
        final String[] distanceValues = context.getResources().getStringArray(R.array.alert_distance);
        if (distanceIntervalIndex >= 0 && distanceIntervalIndex < distanceValues.length)
        {
            if (unitSystem == 0)
            {
                distanceIntervalM = Double.parseDouble(distanceValues[distanceIntervalIndex]) * 1000;
            }
            else
            {
                distanceIntervalM = Double.parseDouble(distanceValues[distanceIntervalIndex]) * 1609.344;
            }
        }
        else
        {
            distanceIntervalM = 0;
        }
    }

    /**
     * Array entries are minutes. Example: "5" gives 300000 ms. An out-of-range position gives 0,
     * which disables time alerts.
     */
    public void setTimeInterval(int position)
    {
        timeIntervalIndex = position;
        final String[] timeValues = context.getResources().getStringArray(R.array.alert_time);
        if (timeIntervalIndex >= 0 && timeIntervalIndex < timeValues.length)
        {
            timeIntervalMs = Long.parseLong(timeValues[timeIntervalIndex]) * 60 * 1000;
        }
        else
        {
            timeIntervalMs = 0;
        }
    }

    /**
     * Clears crossing progress so the next processSample measures from zero. lastLapTime,
     * lastZoneState and pendingPhase are kept.
     */
    public void reset(TripRecorder tripRecorder, boolean entriesDeleted)
    {
        if (tripRecorder != null && tripRecorder.getTrip() != null)
        {
            final Workout trip = tripRecorder.getTrip();
            int sportCaption = trip.sport;
            // metricUnits is true only for sports whose sportOrder is 0, and it later decides most
            // of the announcement content.
            metricUnits = SportType.getSportInfo(sportCaption).sportOrder == 0;
        }

        heartRate = 0;
        zoneState = 0;
        // The start text is skipped when entriesDeleted is true. It is the only call here that
        // passes 0 as the first argument to y.
        if (running && active && host != null && announceOnStart && alertMode == 0 && !entriesDeleted)
        {
            final String startText = context.getResources().getString(R.string.tts_activity_start);
            ((DataCollectorService) host).y(0, startText);
        }

        lastDistance = 0;
        lastTime = 0;
        lastZoneTime = 0;
        lastTimeInterval = 0;
        lastDistanceInterval = 0;
        lastIntervalTime = 0;
        lastIntervalDistance = 0;
        lastSplitTime = 0;
        lastSplitDistance = 0;
    }

    /**
     * Meant to be called repeatedly with the current time. An announcement needs two calls with
     * the same phase more than AUTO_PAUSE_DELAY_MS apart.
     */
    public void checkAutoPause(long now, TrackingState tracking)
    {
        if (!running || !active || host == null || !ready) return;

        int newPhase;
        // Phase 2 covers missing tracking data, a count of 0 to 2, count 3 with state 5, or
        // inactive tracking. Everything else is phase 1.
        if (tracking == null || tracking.count == 0
                || tracking.count == 1 || tracking.count == 2
                || (tracking.count == 3 && tracking.state == 5)
                || !tracking.active)
        {
            newPhase = 2;
        }
        else
        {
            newPhase = 1;
        }

        // A phase change only restarts the timer. Example: the phase turns 2 at 10000; a call at
        // 25000 waits, and a call at 25001 may announce.
        if (pendingPhase != newPhase)
        {
            pendingPhase = newPhase;
            pauseStartTime = now;
            return;
        }

        if (pauseStartTime <= 0 || now - pauseStartTime <= AUTO_PAUSE_DELAY_MS)
            return;

        // Comparing against lastZoneState makes each pause or resume announced once, not on every
        // delay period.
        boolean paused = pendingPhase == 2 && lastZoneState != 2;
        boolean resumed = pendingPhase == 1 && lastZoneState != 1;

        if (paused)
        {
            final String text;
            // The no-resume text is chosen when tracking data exists and is not flagged paused;
            // otherwise the start text is used.
            if (tracking != null && !tracking.paused)
            {
                text = context.getString(R.string.auto_pause_detection_no_resume);
            }
            else
            {
                text = context.getString(R.string.auto_pause_detection_start);
            }
            ((DataCollectorService) host).y(1, text);
            lastZoneState = 2;
        }
        else if (resumed)
        {
            final String text = context.getString(R.string.auto_resume_detection);
            ((DataCollectorService) host).y(1, text);
            lastZoneState = 1;
        }
        // Zeroing here makes later calls return at the delay check until the phase changes and
        // sets a new start time.
        pauseStartTime = 0;
    }

    /**
     * Types 0 to 4 map to sound names, and any other value plays nothing. Passes 0 as the second
     * argument to x, where processSample's interval beep passes 1.
     */
    public void playBeep(int beepType)
    {
        if (running && active && host != null && soundEnabled)
        {
            switch (beepType)
            {
                case 0:
                    ((DataCollectorService) host).x(beepVolume,  0, "beep_sound");
                    break;
                case 1:
                    ((DataCollectorService) host).x(beepVolume, 0, "medium_beep_sound");
                    break;
                case 2:
                    ((DataCollectorService) host).x(beepVolume, 0, "medium_long_beep_sound");
                    break;
                case 3:
                    ((DataCollectorService) host).x(beepVolume, 0, "low_beep_sound");
                    break;
                case 4:
                    ((DataCollectorService) host).x(beepVolume, 0, "low_long_beep_sound");
                    break;
            }
        }
    }

    /**
     * Unlike playBeep, this ignores running, active and host and only needs vibrateEnabled.
     */
    public void vibrate(int beepType)
    {
        if (vibrateEnabled)
        {
            final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null && v.hasVibrator())
            {
                // Patterns are {delay, on, off, on, ...} in milliseconds. Long and intense are
                // identical.
                long[] vibrationShort = new long[] {0, 500};
                long[] vibrationMedium = new long[] {0, 300};
                long[] vibrationLong = new long[] {0, 150, 100, 150};
                long[] vibrationVeryLong = new long[] {0, 120, 100, 120, 120, 150};
                long[] vibrationIntense = new long[] {0, 150, 100, 150};

                // From API 26 the pattern goes through NotificationHelper.createVibration. Older
                // versions use the array overload with repeat index -1, which plays the pattern
                // once. Types outside 0 to 4 do nothing on both paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    switch (beepType)
                    {
                        case 0:
                            v.vibrate(NotificationHelper.createVibration(vibrationShort));
                            break;
                        case 1:
                            v.vibrate(NotificationHelper.createVibration(vibrationMedium));
                            break;
                        case 2:
                            v.vibrate(NotificationHelper.createVibration(vibrationLong));
                            break;
                        case 3:
                            v.vibrate(NotificationHelper.createVibration(vibrationVeryLong));
                            break;
                        case 4:
                            v.vibrate(NotificationHelper.createVibration(vibrationIntense));
                            break;
                    }
                }
                else
                {
                    switch (beepType)
                    {
                        case 0:
                            v.vibrate(vibrationShort, -1);
                            break;
                        case 1:
                            v.vibrate(vibrationMedium, -1);
                            break;
                        case 2:
                            v.vibrate(vibrationLong, -1);
                            break;
                        case 3:
                            v.vibrate(vibrationVeryLong, -1);
                            break;
                        case 4:
                            v.vibrate(vibrationIntense, -1);
                            break;
                    }
                }
            }
        }
    }
}
