/*
 * Reduces a stream of (position, value, slot) samples to rows of double[3] {position, value, slot}
 * in buckets. By default, samples are averaged per equal-width position bucket, and one pending
 * row per bucket is updated in place. With collapseRuns, a slot change instead closes the current
 * run with a row at its last position and its average value. bucketIndex only moves forward, so a
 * sample behind the current bucket is averaged into that bucket.
 */
package app.chart.view;

import java.util.ArrayList;

public final class BucketAverager {
    public final ArrayList<Object> buckets;
    public final double bucketWidth;
    public final boolean collapseRuns;
    public double valueSum = 0.0;
    public double positionSum = 0.0;
    public int count = 0;
    public double[] pending;
    public double lastPosition;
    public int lastSlot;
    public int bucketIndex;
    private final double start;

    public BucketAverager(double start, double end, int bucketCount, boolean collapseRuns) {
        buckets = new ArrayList<>(bucketCount);
        // Ten units over five buckets gives a width of 2. A bucketCount of 0 makes the width
        // infinite, or NaN when end equals start, so no sample ever advances the bucket.
        bucketWidth = (end - start) / bucketCount;
        // Starts at 1 so the first bucket covers positions up to one bucketWidth past start.
        bucketIndex = 1;
        this.collapseRuns = collapseRuns;
        this.start = start;
    }

    public final void addSample(double position, double value, int slot) {
        // Run-collapsing mode: a change of slot closes the current run
        if (collapseRuns) {
            // lastSlot starts at 0, so a first sample with slot 0 is accumulated rather than
            // opening a row here.
            if (lastSlot != slot) {
                if (buckets.size() == 0) {
                    buckets.add(new double[]{position, value, slot});
                } else {
                    double avgVal = count > 0 ? valueSum / count : 0.0;

                    if (count > 0) {
                        // The closing row records where the run ended with the run's average
                        // value.
                        buckets.add(new double[]{lastPosition, avgVal, lastSlot});
                    }

                    pending = null;
                    valueSum = 0.0;
                    positionSum = 0.0;
                    count = 0;

                    // The new run's opening row is added raw and is not pending, so the next
                    // sample in this slot starts a fresh pending row through accumulate.
                    buckets.add(new double[]{position, value, slot});
                }
            } else {
                accumulate(position, value, slot);
            }
        } else {
            // Regular bucketing mode
            accumulate(position, value, slot);
        }

        lastPosition = position;
        lastSlot = slot;
    }

    public final void accumulate(double position, double value, int slot) {
        int steps = 0;
        boolean isNewBucket = false;

        // Advance to next bucket(s) if needed, at most 60 per sample
        while (position > start + bucketIndex * bucketWidth && steps < 60) {
            bucketIndex++;
            steps++;
            isNewBucket = true;
        }

        // Entering a new bucket freezes the previous pending row at its average position and
        // value, but the row takes the incoming sample's slot.
        if (isNewBucket && pending != null) {
            writeBucket(pending, position, slot, isNewBucket);
            pending = null;

            valueSum = 0.0;
            positionSum = 0.0;
            count = 0;
        }

        // Accumulate into current bucket
        valueSum += value;
        positionSum += position;
        count++;

        // Update pending bucket with averaged values
        pending = writeBucket(pending, position, slot, isNewBucket);
    }

    public final double[] writeBucket(double[] existingBucket, double position,
                                      int slot, boolean isNewBucket) {
        double avgPos = count > 0 ? positionSum / count : 0.0;
        double avgVal = count > 0 ? valueSum / count : 0.0;

        if (existingBucket != null) {
            // Reuse existing bucket
            if (isNewBucket) {
                existingBucket[0] = avgPos;
            } else {
                existingBucket[0] = position;
            }
            existingBucket[1] = avgVal;
            existingBucket[2] = slot;
        } else {
            // Create new bucket
            existingBucket = new double[]{avgPos, avgVal, slot};
            buckets.add(existingBucket);
        }

        return existingBucket;
    }
}
