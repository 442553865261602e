/*
 * Holds alert flags, readings and the current SportItem and interval for a tracking session, and
 * turns workout intervals into text. buildStatusText and extractRange are static helpers. The
 * first picks resource strings from an interval's goal type, speed type or heart-rate zone, and
 * calls the second to append a numeric zone range. notifyEvent announces interval events through
 * the PlotSample and is latched by the notified flag. getMode and isIdleCandidate read the current
 * SportItem and interval.
 */
package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.billing.model.MatDbProviderUtils;
import app.log.LocalDataStore;
import app.workout.model.SportItem;
import app.workout.model.Workout;
import app.workout.model.WorkoutInterval;
import com.mivatec.services.DataCollectorService;
import strings.ActionType;

public final class TrackingController
{
    public static double lastSpeed;

    public final Context context;
    public final SharedPreferences preferences;
    public final MatDbProviderUtils matDbProvider;
    public final PlotSample plotSample;

    public boolean speedAlerts = true;
    public boolean heartRateAlerts = true;
    public boolean finished = false;
    public boolean heartRateValid;

    public double speed;
    public double heartRate;
    public long startTime;
    public int count = 0;
    public boolean visible = true;
    public boolean notified = false;

    public WorkoutInterval lastEvent = null;
    public WorkoutInterval currentEvent = null;

    public int mode = 0;

    public boolean hasAlert = false;
    public SportItem provider;
    public int[] range;

    public double lastDistance;

    public TrackingController(Context context, PlotSample plot)
    {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        matDbProvider = MatDbProviderUtils.getInstance(context);
        plotSample = plot;
    }

    /**
     * Returns an empty string for goal types other than 1 and 2, and for speed or zone ordinals
     * with no case; r is read only for goal type 2.
     */
    public static String buildStatusText(Context context, WorkoutInterval interval, int[] r)
    {
        String status = "";
        int goalType = interval.goalType;
        int speedType = interval.speedType;
        int hrZone = interval.hrZone;
        double minSpeed = interval.minSpeed;
        double maxSpeed = interval.maxSpeed;
        boolean isSpaceType = interval.isSpaceType;
        int indication = interval.indication;

        // Goal type 1 uses the speed fields: a custom target prints a minimum-to-maximum range,
        // and any other indication prints a single label chosen by speedType.
        if (goalType == 1)
        {

            if (indication == 2) //custom
            {
                MatDbProviderUtils matDbProviderUtils = MatDbProviderUtils.getInstance(context);
                // Both branches join label, minimum, separator word and maximum with single
                // spaces; the pace branch passes true only for the maximum.
                if (isSpaceType)
                {
                    status = context.getResources().getString(2131953162)
                            + " " + matDbProviderUtils.getPaceFromSpeedAnnouncement(minSpeed, false)
                            + " " + context.getResources().getString(2131953196)
                            + " " + matDbProviderUtils.getPaceFromSpeedAnnouncement(maxSpeed, true);
                }
                else
                {
                    status = context.getResources().getString(2131953179)
                            + " " + matDbProviderUtils.getSpeedAnnouncement(minSpeed, false)
                            + " " + context.getResources().getString(2131953196)
                            + " " + matDbProviderUtils.getSpeedAnnouncement(maxSpeed, false);
                }
            }
            else
            {
                switch (ActionType.ordinalOf(speedType))
                {
                    case 0:
                        status += context.getResources().getString(2131953182);
                        break;
                    case 1:
                        status += context.getResources().getString(2131953181);
                        break;
                    case 2:
                        status += context.getResources().getString(2131953180);
                        break;
                }
            }
        }
        else if (goalType == 2)
        {
            // Zone ordinals 0 to 4 each have their own label, and the same ordinal picks the range
            // below.
            switch (ActionType.ordinalOf(hrZone))
            {
                case 0:
                    status += context.getResources().getString(2131953094);
                    break;
                case 1:
                    status += context.getResources().getString(2131953091);
                    break;
                case 2:
                    status += context.getResources().getString(2131953093);
                    break;
                case 3:
                    status += context.getResources().getString(2131953090);
                    break;
                case 4:
                    status += context.getResources().getString(2131953092);
                    break;
            }

            // Example: r = {100,120,140,160,180} and ordinal 1 give the label followed by ", 100
            // <word> 120"; a null r returns the label alone.
            int[] bounds = extractRange(hrZone, r);
            if (bounds == null)
            {
                return status;
            }
            else
            {
                return status + ", " + bounds[0] + " " + context.getResources().getString(2131953196) + " " + bounds[1];
            }
        }

        return status;
    }

    /**
     * Maps a zone ordinal to a {low, high} pair taken from consecutive boundaries. Returns null
     * for a null array or an ordinal outside 0..4. Throws ArrayIndexOutOfBoundsException when the
     * array holds fewer than ordinal+1 values.
     */
    public static int[] extractRange(int hrZone, int[] intervalValues)
    {
        int[] toReturn = null;

        boolean found = false;
        int low = 0;
        int high = 0;

        if (intervalValues != null)
        {
            switch (ActionType.ordinalOf(hrZone))
            {

                case 0:
                    // Example: {100,120,140,160,180} with ordinal 0 gives {0,100}, and with
                    // ordinal 2 gives {120,140}.
                    high = intervalValues[0];
                    found = true;
                    break;
                case 1:
                    low = intervalValues[0];
                    high = intervalValues[1];
                    found = true;
                    break;
                case 2:
                    low = intervalValues[1];
                    high = intervalValues[2];
                    found = true;
                    break;
                case 3:
                    low = intervalValues[2];
                    high = intervalValues[3];
                    found = true;
                    break;
                case 4:
                    low = intervalValues[3];
                    high = intervalValues[4];
                    found = true;
                    break;
            }
        }

        if (found)
        {
            toReturn = new int[] {low, high};
        }

        return toReturn;
    }

    /**
     * Acts only while notified is false and then sets it, so repeated calls do nothing until
     * notified is set back to false. Event 10 announces one message and events 9 or 11 another;
     * both add a lap when lapOnIntervalEnd is set. Other codes, or a null plotSample, only latch
     * the flag and clear lastEvent.
     */
    public final void notifyEvent(int i)
    {
        if (!this.notified)
        {
            Context context = this.context;
            PlotSample sample = this.plotSample;
            if (sample != null && i == 10)
            {
                // The cast requires plotSample to be a DataCollectorService; any other PlotSample
                // throws ClassCastException here.
                String msg = context.getResources().getString(2131953117);
                ((DataCollectorService) sample).announce(msg);
                ActionType.ordinalOf(i);
                // Elapsed time comes from the shared LocalDataStore clock, so the lap is stamped
                // at announcement time.
                long t = LocalDataStore.getInstance2().getElapsedTime();
                if (((DataCollectorService) sample).lapOnIntervalEnd)
                {
                    ((DataCollectorService) sample).addLap(t);
                }
            }

            else if (sample != null && (i == 9 || i == 11))
            {
                String msg = context.getResources().getString(2131953198);
                ((DataCollectorService) sample).announce(msg);
                ActionType.ordinalOf(i);
                long t = LocalDataStore.getInstance2().getElapsedTime();
                if (((DataCollectorService) sample).lapOnIntervalEnd)
                {
                    ((DataCollectorService) sample).addLap(t);
                }
            }

            this.notified = true;
            this.lastEvent = null;
        }
    }

    /**
     * Without a SportItem the mode defaults to 1.
     */
    public final int getMode()
    {
        SportItem sportItemProvider = provider;
        if (sportItemProvider != null)
        {
            return sportItemProvider.type;
        }
        else
        {
            return 1;
        }
    }

    /**
     * True only for a Workout whose current interval has intervalType 2 and size below 30000.0:
     * 25000.0 qualifies but 30000.0 does not. Any other provider or a null interval gives false.
     */
    public final boolean isIdleCandidate()
    {
        SportItem sportItemProvider = provider;
        boolean toReturn = false;

        if (sportItemProvider != null && sportItemProvider instanceof Workout)
        {
            WorkoutInterval interval = currentEvent;
            if (interval != null && interval.intervalType == 2 && interval.size < 30000.0)
            {
                toReturn = true;
            }
        }

        return toReturn;
    }
}
