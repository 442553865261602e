/*
 * Splits a recorded track into one TrainingRecord per interval. The intervals come either from a
 * planned list, which is stacked and carries speed, zone and sport targets, or from equal-distance
 * splits. computeSeries walks the samples once, and the cursor carries from one interval to the
 * next. It sums time and distance within each segment and interpolates each boundary between two
 * samples. Ascent and descent count only when the altitude change reaches the threshold. A second
 * pass stamps whole-series maxima and the average on every record, marks the first completed peak
 * and lowest records, and calls fillRow.
 */
package app.display;

import app.workout.TrackPoint;
import app.workout.model.WorkoutInterval;

import stats.TrainingRecord;

import keys.StringUtils2;

import strings.ActionType;

import java.util.ArrayList;
import java.util.List;

public final class SeriesBuilder {

    public final List<WorkoutInterval> items;
    public final List<TrackPoint> samples;

    /**
     * The minimum altitude change counted as ascent or descent. Smaller moves build up against
     * lastAlt until together they reach it.
     */
    public final double threshold;
    /**
     * The sport number used for intervals whose own sport is negative. It is -1 for distance
     * splits.
     */
    public final int defaultIndex;
    public final boolean stacked;

    public SeriesBuilder(ArrayList<WorkoutInterval> items, List<TrackPoint> samples, double threshold, int sport) {
        this.items = items;
        this.samples = samples;
        this.threshold = threshold;
        this.stacked = true;
        this.defaultIndex = sport;
    }

    /**
     * The split count is floor(distance / size) + 1, so a partial last split still gets a record.
     * For example, 5,300 with size 1,000 gives 6 splits, and an exact 5,000 also gives 6.
     */
    public SeriesBuilder(double size, List<TrackPoint> samples, double threshold, double distance) {
        ArrayList<WorkoutInterval> items = new ArrayList<>();

        int kilometers = (int) (distance / size) + 1;

        for (int i = 0; i < kilometers; i++) {
            WorkoutInterval interval = new WorkoutInterval();
            interval.intervalType = 1;
            interval.size = size;

            items.add(interval);
        }

        this.items = items;
        this.samples = samples;
        this.threshold = threshold;
        this.stacked = false;
        this.defaultIndex = -1;
    }

    public final ArrayList<TrainingRecord> computeSeries() {

        // The minimums start at their type maximum and the peaks at 0, so the first completed
        // record sets both. They are updated only when a boundary is crossed.
        double minMetric = Double.MAX_VALUE;
        long minElapsed = Long.MAX_VALUE;
        double peakMetric = 0d;
        long peakElapsed = 0l;
        double maxMetric = 0d;
        double maxElapsed = 0d;

        ArrayList<TrainingRecord> records = new ArrayList<>();

        double alt = 0, lastAlt = 0;
        double nextDist = 0, prevDist = 0, dist = 0;
        long nextTime = 0, prevTime = 0, time = 0;
        int start = 0;
        int index = 0;
        // sample cursor, carried over from one interval to the next
        int i = 0;
        double avgPace;

        for (WorkoutInterval interval : items) {
            TrainingRecord r = new TrainingRecord();
            r.state = 1;
            // Records are numbered from 1 in interval order.
            r.index = ++index;
            r.specialType = 1;
            r.stacked = stacked;

            // record initializing
            if (records.isEmpty()) {
                r.baseDistance = 0d;
                r.baseTime = 0l;
            } else {
                // Each record starts where the record from fromEnd(records, 1) ended, so the bases
                // chain from one interval to the next.
                TrainingRecord last = (TrainingRecord) StringUtils2.fromEnd(records, 1);
                r.baseDistance = last.distance;
                r.baseTime = last.time;
            }

            // interval end
            if (interval.intervalType == 1) {
                r.kind = 2;

                // nextDist and nextTime are cumulative targets. A distance interval keeps nextTime
                // from the last timed interval (0 if there was none), and a timed one keeps the
                // old nextDist. The boundary test needs both to be exceeded. For example, base
                // 2,000 plus size 1,000 gives nextDist 3,000.
                nextDist = r.baseDistance + interval.size;
            }
            else if (interval.intervalType == 2) {
                r.kind = 1;
                nextTime = r.baseTime + (long) interval.size;
            }

            // stacked
            if (r.stacked) {
                if (interval.sport >= 0) {
                    r.sportNumber = interval.sport;
                } else {
                    r.sportNumber = defaultIndex;
                }

                // Interval codes are translated through ActionType tables before they are stored
                // on the record. Only stacked records carry these targets.
                r.goalType = ActionType.tableFor(2)[ActionType.indexOf(interval.goalType)];
                r.hrZone = ActionType.tableFor(5)[ActionType.indexOf(interval.hrZone)];
                r.specialType = ActionType.tableFor(3)[interval.getSpecialTypeCode()];
                r.indication = ActionType.tableFor(2)[ActionType.indexOf(interval.indication)];
                r.speedType = ActionType.tableFor(3)[ActionType.indexOf(interval.speedType)];

                r.maxSpeed = interval.maxSpeed;
                r.minSpeed = interval.minSpeed;
            }

            r.size = interval.size;

            // walk the samples
            int size = samples.size();

            // The loop resumes at the sample where the last interval broke off, so that boundary
            // sample is read again by the next interval.
            for (; i < size; i++) {
                TrackPoint sp = samples.get(i);

                alt = sp.altitude;

                // The first sample seeds the running totals from its absolute values.
                if (i == 0) {
                    time = sp.timeRelative;
                    dist = sp.distance;
                    lastAlt = alt;
                } else {
                    TrackPoint spPrev = samples.get(i - 1);

                    // Time and distance grow only between samples of the same segment. A segment
                    // change adds nothing and resets the altitude baseline, so gaps between
                    // segments are not counted.
                    if (sp.segment == spPrev.segment) {
                        // each samples
                        if (start != i) {
                            time += sp.timeRelative - spPrev.timeRelative;
                            dist += sp.distance - spPrev.distance;
                        }

                        alt = sp.altitude;

                        // The boundary falls between the previous sample and this one, and the
                        // record's end is interpolated there.
                        if (dist > nextDist && time > nextTime) {
                            if (interval.intervalType == 1) {
                                // interpolate at the interval boundary
                                double fraction = (nextDist - prevDist) / (dist - prevDist);
                                double incr = alt - lastAlt;
                                double interpolated = lastAlt + (incr * fraction);

                                r.time = prevTime + (long) ((time - prevTime) * fraction);
                                r.distance = nextDist;

                                // The climb is measured only up to the interpolated altitude. The
                                // rest counts toward the next interval, because the sample is
                                // re-read there.
                                incr = interpolated - lastAlt;

                                if (Math.abs(incr) >= threshold) {
                                    if (incr > 0) {
                                        r.ascent += incr;
                                    } else {
                                        r.descent += (-1 * incr);
                                    }
                                    lastAlt = interpolated;
                                }
                            } else if (interval.intervalType == 2) {
                                // interpolate at the interval boundary
                                double fraction = (double) (nextTime - prevTime) / (double) (time - prevTime);
                                double incr = alt - lastAlt;
                                double interpolated = lastAlt + (incr * fraction);

                                r.time = nextTime;
                                r.distance = prevDist + ((dist - prevDist) * fraction);

                                incr = interpolated - lastAlt;

                                if (Math.abs(incr) >= threshold) {
                                    if (incr > 0) {
                                        r.ascent += incr;
                                    } else {
                                        r.descent += (-1 * incr);
                                    }
                                    lastAlt = interpolated;
                                }
                            }

                            // set real state
                            r.state = 3;

                            // extremes of the completed intervals
                            if (r.getMetric() > peakMetric) {
                                peakMetric = r.getMetric();
                            }
                            if (r.getMetric() < minMetric) {
                                minMetric = r.getMetric();
                            }

                            if (r.getElapsed() > peakElapsed) {
                                peakElapsed = r.getElapsed();
                            }
                            if (r.getElapsed() < minElapsed) {
                                minElapsed = r.getElapsed();
                            }

                            // The loop breaks without moving i, so the next interval starts on
                            // this same sample.
                            start = i;
                            break;
                        }

                        // increment
                        double incr = alt - lastAlt;

                        // lastAlt moves only when the threshold is reached. With threshold 3, for
                        // example, rises of 2 and then 2 give one ascent of 4.
                        if (Math.abs(incr) >= threshold) {
                            if (incr > 0) {
                                r.ascent += incr;
                            } else {
                                r.descent += (-1 * incr);
                            }
                            lastAlt = alt;
                        }
                    } else {
                        lastAlt = sp.altitude;
                    }
                }

                // Reaching the last sample without a crossing ends the record as partial, state 2.
                // Intervals that begin after the samples run out keep state 1 and their default
                // time and distance.
                if (i == size - 1) {
                    // partial
                    r.time = time;
                    r.distance = dist;
                    r.state = 2;
                }

                // next cycle
                prevDist = dist;
                prevTime = time;
            }

            // each run
            if (r.getMetric() > maxMetric) {
                maxMetric = r.getMetric();
            }
            if (r.getElapsed() > maxElapsed) {
                maxElapsed = r.getElapsed();
            }

            records.add(r);
        }

        // whole track
        if (time > 0) {
            // time / 1000 is long division, so the divisor is truncated before the double
            // division. For example, 5,000 over time 1,500,999 uses 1,500 and gives about 3.33.
            avgPace = dist / (time / 1000);
        } else {
            avgPace = 0;
        }

        boolean fast = false, slow = false;

        for (TrainingRecord record : records) {
            record.maxMetric = maxMetric;
            record.maxElapsed = maxElapsed;
            record.averagePace = avgPace;

            // The fast and slow flags let only the first completed record at the peak, and the
            // first at the minimum, be marked. Since peak and min come only from completed
            // records, >= and <= match exact equality here.
            if (record.getMetric() >= peakMetric && record.state == 3 && !fast) {
                record.isPeak = true;
                fast = true;
            } else {
                record.isPeak = false;
            }
            if (record.getMetric() <= minMetric && record.state == 3 && !slow) {
                record.isLowest = true;
                slow = true;
            } else {
                record.isLowest = false;
            }
            record.fillRow();
        }

        return records;
    }

}
