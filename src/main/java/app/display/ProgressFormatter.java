/*
 * Builds a ProgressLabel for display from a running workout state. When the state's item is a
 * GoalItem, the workout's accumulated time, distance, energy or climbing is compared with the
 * goal's target to get a capped percent, a fraction and the amount still left; a non-matching
 * workout shows 0% and the full target. When the item is a structured workout, the label instead
 * shows the position within the intervals and the current interval's progress, plus a speed or
 * heart-rate target. The bonusEnabled flag adds a suffix to the percent text in the goal branch
 * and in state codes 2 and 3.
 */
package app.display;

import android.content.Context;

import app.billing2.UserProfile;
import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.UnitFormatter;
import app.health.HeartRateZones;
import app.log.AppUtils;
import app.workout.Workout;
import app.workout.model.GoalItem;
import app.workout.model.IntervalState;
import app.workout.model.WorkoutInterval;

import stats.ProgressLabel;

import keys.StringUtils2;

import strings.ActionType;

import java.util.ArrayList;
import java.util.Objects;

public final class ProgressFormatter {

    /**
     * Created once from the context and used for every distance, energy, altitude, pace and speed
     * string.
     */
    public final UnitFormatter formatter;
    /**
     * Read only for the maximum heart rate and zone settings when an interval targets a heart-rate
     * zone.
     */
    public final UserProfile profile;
    public final Context context;

    public IntervalState state;
    public Workout workout;
    /**
     * When true, the percent strings get " + " and a fixed string resource appended after them.
     */
    public boolean bonusEnabled;

    public ProgressLabel result = new ProgressLabel();

    public ProgressFormatter(Context context) {
        this.context = context;
        this.formatter = new UnitFormatter(context);
        this.profile = UserProfile.getInstance(context);
    }

    /**
     * Each call returns a new label. A null state, or an item that is neither a GoalItem nor a
     * structured workout, gives back a label with only its default values.
     */
    public final ProgressLabel buildLabel(Workout workout, IntervalState state) {

        ProgressLabel progressLabel = new ProgressLabel();

        if (state != null && state.item instanceof GoalItem) {
            int goalType = ((GoalItem) state.item).goalType;

            // Goal index cases 1 to 4 pick the title resource: time, distance, energy and
            // climbing, as the later cases use them. Any other index leaves text unset.
            switch (ActionType.indexOf(goalType)) {
                case 1:
                    progressLabel.text = context.getString(2131951788);
                    break;
                case 2:
                    progressLabel.text = context.getString(2131951780);
                    break;
                case 3:
                    progressLabel.text = context.getString(2131951800);
                    break;
                case 4:
                    progressLabel.text = context.getString(2131951796);
                    break;
            }

            // Progress is counted only when the workout's goalUuid equals the goal item's json.
            // Objects.equals also treats two nulls as a match. Any other workout falls to the
            // zero-progress branch.
            if (workout != null && Objects.equals(workout.goalUuid, state.item.json)) {

                // The four running totals are read once, and each case uses only the one that
                // matches its goal type.
                long time = workout.segmentsDuration;
                double distance = workout.distanceSegments;
                int energy = workout.energy;
                double ascent = workout.thresholdClimbing;

                switch (ActionType.indexOf(goalType)) {
                    case 1: {
                        double target = ((GoalItem) state.item).targetValue;
                        // Time is a long and target a double, so the division is in floating
                        // point. For example, time 1,800 against target 3,600 gives 0.5, which
                        // becomes "50%". A positive total over a zero target gives infinity, which
                        // the clamp below turns into 1.
                        double progress = time / target;

                        // Capping at 1 keeps the percent at 100% once the goal is passed.
                        if (progress > 1) progress = 1;

                        // "%,.0f%%" rounds to a whole number with locale grouping, so 0.5 becomes
                        // "50%" and 12.345 becomes "1,235%". The app's supported locale decides
                        // the separators.
                        progressLabel.percent = String.format(AppUtils.getSupportedLocale(), "%,.0f%%", (progress * 100)) + (bonusEnabled ? " + " + context.getString(2131952297) : "");
                        progressLabel.fraction = progress;

                        // The target is cut to a long before subtracting. Past the goal, the
                        // remainder is negative and is clamped to 0.
                        long left = (long) target - time;

                        if (left < 0) left = 0;

                        // The remaining duration plus a space is passed with a fixed string
                        // resource to StringUtils2.appendString to make the detail line.
                        progressLabel.detail = StringUtils2.appendString(context, 2131952862, new StringBuilder().append(UnitFormatter.formatShortDuration(left)).append(" "));
                        break;
                    }
                    case 2: {
                        double target = ((GoalItem) state.item).targetValue;
                        // Distance goal: the same clamp pattern applies. The remainder is
                        // formatted with 2 as its second argument and the resource follows after a
                        // space.
                        double progress = distance / target;

                        if (progress > 1) progress = 1;

                        progressLabel.percent = String.format(AppUtils.getSupportedLocale(), "%,.0f%%", (progress * 100)) + (bonusEnabled ? " + " + context.getString(2131952297) : "");
                        progressLabel.fraction = progress;

                        double left = target - distance;

                        if (left < 0) left = 0;

                        progressLabel.detail = formatter.formatDistance(left, 2, true) + " " + context.getString(2131952862);
                        break;
                    }
                    case 3: {
                        double target = ((GoalItem) state.item).targetValue;
                        // Energy is an int but the target is a double, so this is not integer
                        // division. For example, 250 / 1000.0 gives 0.25.
                        double progress = energy / target;

                        if (progress > 1) progress = 1;

                        progressLabel.percent = String.format(AppUtils.getSupportedLocale(), "%,.0f%%", (progress * 100d)) + (bonusEnabled ? " + " + context.getString(2131952297) : "");
                        progressLabel.fraction = progress;

                        // The target is truncated before subtracting. A target of 500.7 with 200
                        // used gives 300 left.
                        int left = (int) target - energy;

                        if (left < 0) left = 0;

                        progressLabel.detail = formatter.formatEnergy(left, true) + " " + context.getString(2131952862);
                        break;
                    }
                    case 4: {
                        double target = ((GoalItem) state.item).targetValue;
                        // Climbing goal: progress is the ascent so far over the target, capped at
                        // 1. The remainder, clamped at 0, is shown with the short altitude format.
                        double progress = ascent / target;

                        if (progress > 1) progress = 1;

                        progressLabel.percent = String.format(AppUtils.getSupportedLocale(), "%,.0f%%", (progress * 100d)) + (bonusEnabled ? " + " + context.getString(2131952297) : "");
                        progressLabel.fraction = progress;

                        double left = target - ascent;

                        if (left < 0) left = 0;

                        progressLabel.detail = StringUtils2.appendString(context, 2131952862, new StringBuilder().append(formatter.formatAltitudeShort(left)).append(" "));
                        break;
                    }
                }
            } else {
                // No matching workout: the percent is formatted from 0 as "0%", and the fraction
                // is 0.
                progressLabel.percent = String.format(AppUtils.getSupportedLocale(), "%,.0f%%", (double) 0) + (bonusEnabled ? " + " + context.getString(2131952297) : "");
                progressLabel.fraction = 0d;

                // The detail shows the whole target, since nothing has been covered yet. The time
                // and energy targets are cast to long and int the same way as the remainders
                // above.
                switch (ActionType.indexOf(goalType)) {
                    case 1:
                        progressLabel.detail = StringUtils2.appendString(context, 2131952862, new StringBuilder().append(UnitFormatter.formatShortDuration((long) ((GoalItem) state.item).targetValue)).append(" "));
                        break;
                    case 2:
                        progressLabel.detail = formatter.formatDistance(((GoalItem) state.item).targetValue, 2, true) + " " + context.getString(2131952862);
                        break;
                    case 3:
                        progressLabel.detail = formatter.formatEnergy((int) ((GoalItem) state.item).targetValue, true) + " " + context.getString(2131952862);
                        break;
                    case 4:
                        progressLabel.detail = StringUtils2.appendString(context, 2131952862, new StringBuilder().append(formatter.formatAltitudeShort(((GoalItem) state.item).targetValue)).append(" "));
                        break;
                }
            }

            // Goal labels never carry extra text and are never marked finished, whatever the
            // progress.
            progressLabel.extra = null;
            progressLabel.finished = false;

        } else if (state != null && state.item instanceof app.workout.model.Workout) {

            // The fully qualified name separates this model type from the app.workout.Workout
            // parameter.
            app.workout.model.Workout executing = (app.workout.model.Workout) state.item;
            ArrayList<WorkoutInterval> intervals = executing.intervals;

            // This is the denominator in every "n/total" percent below.
            int intervalsTotal = intervals.size();
            int current = 0;

            WorkoutInterval currentInterval = null;

            progressLabel.text = executing.title;

            // stateCode 2 shows "0/total", 3 shows the running interval, 4 shows "total/total"
            // and the extra text, and 5 marks the workout finished. Any other code leaves percent, detail and
            // extra unset.
            switch (state.stateCode) {
                case 2:
                    // State 2 writes its percent through StringUtils2.concat. Detail is cleared
                    // and extra gets a fixed resource.
                    progressLabel.percent = StringUtils2.concat(intervalsTotal, "0/");
                    progressLabel.percent += (bonusEnabled ? " + " + context.getString(2131952297) : "");
                    progressLabel.detail = "";
                    progressLabel.extra = context.getString(2131952148);
                    break;
                case 3:
                    // The interval is taken only when the counter is in range and recordingState
                    // is 0 or 2. Otherwise currentInterval stays null and the label drops to the
                    // fallback extra further down. The index is then current, which is 0 when no
                    // interval was taken.
                    if (state.intervalCounter >= 0 && state.intervalCounter < intervals.size()) {
                        if (state.recordingState == 0 || state.recordingState == 2) {
                            currentInterval = intervals.get(state.intervalCounter);
                            current = state.intervalCounter + 1;
                        }
                        progressLabel.index = current;
                    } else {
                        // Counter out of range: the index still shows counter + 1, but no interval
                        // is taken.
                        progressLabel.index = state.intervalCounter + 1;
                        current = intervals.size();
                    }

                    if (currentInterval != null) {
                        // A counter of 2 with 5 intervals gives "3/5".
                        progressLabel.percent = current + "/" + intervalsTotal;
                        progressLabel.percent += (bonusEnabled ? " + " + context.getString(2131952297) : "");

                        // Interval type 1 is measured in distance and type 2 in time. The size
                        // field holds the length in the matching unit.
                        if (currentInterval.intervalType == 1) {
                            double length = currentInterval.size;
                            // Distance covered in this interval is the running total minus the
                            // total at the interval's start.
                            double distance = state.sumDistance - state.intervalStartDistance;

                            // With announce 0 the detail is the plain "covered / length".
                            // Otherwise special-type codes 1 and 2 add a resource prefix and ": ",
                            // and any other code gives the plain form.
                            if (currentInterval.announce == 0) {
                                progressLabel.detail = formatter.formatDistance(distance, 2, true) + " / " + formatter.formatDistance(length, 2, true);
                            } else {
                                int specialType = currentInterval.getSpecialTypeCode();

                                if (specialType == 1) {
                                    progressLabel.detail = context.getString(2131952443) + ": " + formatter.formatDistance(distance, 2, true) + " / " + formatter.formatDistance(length, 2, true);
                                } else if (specialType == 2) {
                                    progressLabel.detail = context.getString(2131951739) + ": " + formatter.formatDistance(distance, 2, true) + " / " + formatter.formatDistance(length, 2, true);
                                } else {
                                    progressLabel.detail = formatter.formatDistance(distance, 2, true) + " / " + formatter.formatDistance(length, 2, true);
                                }
                            }
                        } else if (currentInterval.intervalType == 2) {
                            long timeLength = (long) currentInterval.size;
                            // Elapsed time in this interval is the running total minus the time at
                            // the interval's start, shown against the size cast to long.
                            long time = state.sumTime - state.intervalStartTime;

                            if (currentInterval.announce == 0) {
                                progressLabel.detail = UnitFormatter.formatShortDuration(time) + " / " + UnitFormatter.formatShortDuration(timeLength);
                            } else {
                                int specialType = currentInterval.getSpecialTypeCode();

                                if (specialType == 1) {
                                    progressLabel.detail = context.getString(2131952443) + ": " + UnitFormatter.formatShortDuration(time) + " / " + UnitFormatter.formatShortDuration(timeLength);
                                } else if (specialType == 2) {
                                    progressLabel.detail = context.getString(2131951739) + ": " + UnitFormatter.formatShortDuration(time) + " / " + UnitFormatter.formatShortDuration(timeLength);
                                } else {
                                    progressLabel.detail = UnitFormatter.formatShortDuration(time) + " / " + UnitFormatter.formatShortDuration(timeLength);
                                }
                            }

                            // speed or heart rate target, only shown for timed intervals
                            if (currentInterval.goalType == 1) {
                                // Indication 2 shows an explicit min–max range. isSpaceType picks
                                // pace formatting over speed formatting for both ends.
                                if (currentInterval.indication == 2) {
                                    double floor = currentInterval.minSpeed;
                                    double ceiling = currentInterval.maxSpeed;

                                    if (currentInterval.isSpaceType) {
                                        progressLabel.extra = formatter.formatPace(floor, true) + " - " + formatter.formatPace(ceiling, true);
                                    } else {
                                        progressLabel.extra = formatter.formatSpeed(floor, true) + " - " + formatter.formatSpeed(ceiling, true);
                                    }
                                } else {
                                    // Otherwise speed types 1 to 3 each map to a fixed resource,
                                    // and any other value leaves extra unset. With announce
                                    // nonzero, the text is instead prefixed with the string whose
                                    // resource id is in the sport preferences' sportCount field,
                                    // followed by ": ".
                                    if (currentInterval.announce == 0) {
                                        switch (currentInterval.speedType) {
                                            case 3:
                                                progressLabel.extra = context.getString(2131952259);
                                                break;
                                            case 2:
                                                progressLabel.extra = context.getString(2131952260);
                                                break;
                                            case 1:
                                                progressLabel.extra = context.getString(2131952262);
                                                break;
                                        }
                                    } else {
                                        SportPreferences sport = SportType.forType(currentInterval.sport);

                                        switch (currentInterval.speedType) {
                                            case 3:
                                                progressLabel.extra = context.getString(sport.sportCount) + ": " + context.getString(2131951825);
                                                break;
                                            case 2:
                                                progressLabel.extra = context.getString(sport.sportCount) + ": " + context.getString(2131952017);
                                                break;
                                            case 1:
                                                progressLabel.extra = context.getString(sport.sportCount) + ": " + context.getString(2131952249);
                                                break;
                                        }
                                    }
                                }
                            } else if (currentInterval.goalType == 2) {
                                // Zone bounds come from the profile's maximum heart rate and zone
                                // settings.
                                HeartRateZones zones = new HeartRateZones(profile.getMaxHeartRate(), profile.getHrZones());

                                // Each zone index appends a resource and then the range to extra.
                                // Index 0 is 0 to lightZone, 1 is lightZone to moderateZone, 2 is
                                // moderateZone to hardZone, 3 is hardZone to maxZone, and 4 is
                                // maxZone to maxHr.
                                switch (ActionType.indexOf(currentInterval.hrZone)) {
                                    case 0:
                                        progressLabel.extra += context.getString(2131951930);
                                        // Only zone 0 builds its text through
                                        // StringUtils2.appendString. The other zones concatenate
                                        // the unit resource directly.
                                        progressLabel.extra = StringUtils2.appendString(context, 2131952561, new StringBuilder().append(progressLabel.extra).append(": 0 - ").append(zones.lightZone).append(" "));
                                        break;
                                    case 1:
                                        progressLabel.extra += context.getString(2131951930);
                                        progressLabel.extra += ": " + zones.lightZone + " - " + zones.moderateZone + " " + context.getString(2131952561);
                                        break;
                                    case 2:
                                        progressLabel.extra += context.getString(2131951930);
                                        progressLabel.extra += ": " + zones.moderateZone + " - " + zones.hardZone + " " + context.getString(2131952561);
                                        break;
                                    case 3:
                                        progressLabel.extra += context.getString(2131951930);
                                        progressLabel.extra += ": " + zones.hardZone + " - " + zones.maxZone + " " + context.getString(2131952561);
                                        break;
                                    case 4:
                                        progressLabel.extra += context.getString(2131951930);
                                        progressLabel.extra += ": " + zones.maxZone + " - " + zones.maxHr + " " + context.getString(2131952561);
                                        break;
                                }
                            }
                        }
                    } else {
                        // With no current interval, the percent and detail stay unset and only
                        // extra is filled.
                        progressLabel.extra = context.getString(2131952383);
                    }
                    break;
                case 4:
                    // Finished: all intervals of the total are done.
                    progressLabel.percent = intervalsTotal + "/" + intervalsTotal;
                    // Detail is cleared, and extra gets the same resource as the no-interval
                    // fallback. No bonus suffix is added here.
                    progressLabel.detail = "";
                    progressLabel.extra = context.getString(2131952383);
                    break;
                case 5:
                    // Only the finished flag changes. Percent, detail and extra keep their
                    // defaults, and the text is still the title.
                    progressLabel.finished = true;
                    break;
            }
        }

        return progressLabel;
    }

}
