/*
 * Turns an ordered stream of readings into six-component samples: x, value, category, secondary
 * value, and cumulative x and y offsets. Each sample is fed to eight BucketAverager instances. A
 * line segment is recorded whenever the category changes between consecutive samples, and
 * per-component minimum and maximum values are tracked. State carried between calls (lastSample,
 * offsetX, offsetY, lastCategory) makes the result depend on call order. The first sample seeds
 * the offsets. processSample picks its layout by mode, while recordSample always uses the
 * time-and-category layout.
 */
package app.elevation;

import app.chart.view.BucketAverager;
import app.chart.view.LineSegment;

import java.util.ArrayList;
import java.util.LinkedList;

public final class RouteSampler {
    /**
     * Length of every sample array and of minValues and maxValues; updateBounds walks this many
     * components.
     */
    public final int dimensions;
    /**
     * The four averagers built with flag true take raw components: the x pair takes sample[0] and
     * the y pair sample[1]. The four Alt averagers built with flag false take the offset
     * components sample[4] and sample[5]. Each pair has one averager with 80 buckets and one with
     * 160.
     */
    public final BucketAverager xShortHistogram;
    public final BucketAverager xLongHistogram;
    public final BucketAverager yShortHistogram;
    public final BucketAverager yLongHistogram;
    public final BucketAverager xShortHistogramAlt;
    public final BucketAverager xLongHistogramAlt;
    public final BucketAverager yShortHistogramAlt;
    public final BucketAverager yLongHistogramAlt;
    /**
     * Grows only on a category change between two consecutive samples; xSegments joins raw points
     * and ySegments joins the matching offset points.
     */
    public final ArrayList xSegments;
    public final ArrayList ySegments;
    /**
     * Start at positive and negative infinity so the first sample overwrites both; until then
     * every minimum exceeds its maximum.
     */
    public final double[] minValues;
    public final double[] maxValues;
    /**
     * Copied into sample[4] and sample[5]; seeded by the first sample, then moved by per-sample
     * deltas.
     */
    public double offsetX;
    public double offsetY;
    public int mode;
    /**
     * Starts at 1 through the three mode-setting constructors, so a first sample of category 1
     * adds no segment.
     */
    public int lastCategory;
    /**
     * Null until the first sample; drives both offset seeding and segment creation.
     */
    public double[] lastSample;

    /**
     * processSample runs case 1 for mode 1, case 0 for mode 0, and the default branch for any
     * other value.
     */
    public RouteSampler(double durationFallback, long distanceMeters, long distanceMetersAlt, int mode) {
        this(durationFallback, distanceMeters, distanceMetersAlt, (byte) 0);
        this.mode = mode;
        offsetX = 0.0;
        offsetY = 0.0;
        lastCategory = 1;
    }

    public RouteSampler(double durationFallback, long distanceMeters, long distanceMetersAlt) {
        this(durationFallback, distanceMeters, distanceMetersAlt, (byte) 0);
        // Mode 3 falls into processSample's default branch.
        mode = 3;
        offsetX = 0.0;
        offsetY = 0.0;
        lastCategory = 1;
        new LinkedList();
    }

    public RouteSampler(double durationFallback) {
        // Both distance bounds are 0, so all four x averagers are built with 0 and 0.
        this(durationFallback, 0L, 0L, (byte) 0);
        mode = 0;
        offsetX = 0.0;
        offsetY = 0.0;
        lastCategory = 1;
    }

    // Shared initializer; the byte parameter only selects this overload.
    public RouteSampler(double durationFallback, long distanceMeters, long distanceMetersAlt, byte unused) {
        // Called directly, this leaves mode and lastCategory at 0; the first category-1 sample
        // then just sets lastCategory, since no previous sample exists for a segment.
        this.dimensions = 6;
        this.xShortHistogram = new BucketAverager(0.0, ((double) distanceMeters), 80, true);
        this.xLongHistogram = new BucketAverager(0.0, ((double) distanceMeters), 160, true);
        this.yShortHistogram = new BucketAverager(0.0, durationFallback, 80, true);
        this.yLongHistogram = new BucketAverager(0.0, durationFallback, 160, true);
        this.xShortHistogramAlt = new BucketAverager(0.0, ((double) distanceMetersAlt), 80, false);
        this.xLongHistogramAlt = new BucketAverager(0.0, ((double) distanceMetersAlt), 160, false);
        this.yShortHistogramAlt = new BucketAverager(0.0, durationFallback, 80, false);
        this.yLongHistogramAlt = new BucketAverager(0.0, durationFallback, 160, false);
        this.xSegments = new ArrayList();
        this.ySegments = new ArrayList();
        this.minValues = new double[6];
        this.maxValues = new double[6];
        for (int i = 0; i < this.dimensions; ++i) {
            this.minValues[i] = Double.POSITIVE_INFINITY;
            this.maxValues[i] = Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Requires at least dimensions entries. A NaN component never moves a bound, because both
     * comparisons are false.
     */
    public final void updateBounds(double[] sample) {
        for (int i = 0; i < this.dimensions; ++i) {
            if (sample[i] < this.minValues[i]) {
                this.minValues[i] = sample[i];
            }
            if (sample[i] > this.maxValues[i]) {
                this.maxValues[i] = sample[i];
            }
        }
    }

    /**
     * In every branch the steps are the same. Build the sample, seed or advance the offsets, and
     * feed all eight averagers with sample[3] as second argument and the truncated category as
     * third. Then add segments on a category change, store the sample and widen the bounds.
     */
    public void processSample(long time, double value, int category, double secondaryValue) {
        double nudge;
        double[] sample;
        switch (this.mode) {
            case 0: {
                // Mode 0 ignores the timestamp and category.
                nudge = 0.1;
                // Mode 0 fixes x at 0 and category at 1. With lastCategory at 1, the offsets
                // always advance (1.1 >= 1), offsetX stays 0 and offsetY tracks value. For
                // example, values 5, 7 and 4 give offsetY 5, 7 and 4, and no segment is ever
                // added.
                sample = new double[]{0.0, value, 1.0, secondaryValue, 0.0, 0.0};
                if (this.lastSample != null) {
                    // Offsets only advance while the previous category is not below the current one.
                    if (this.lastSample[2] + nudge >= ((double) 1)) {
                        this.offsetX += sample[0] - this.lastSample[0];
                        this.offsetY += sample[1] - this.lastSample[1];
                    }
                } else {
                    this.offsetX = sample[0];
                    this.offsetY = sample[1];
                }
                sample[4] = this.offsetX;
                sample[5] = this.offsetY;
                this.xShortHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
                this.xLongHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
                this.yShortHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
                this.yLongHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
                this.xShortHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
                this.xLongHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
                this.yShortHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
                this.yLongHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
                if (((int) sample[2]) != this.lastCategory) {
                    if (this.lastSample != null) {
                        this.xSegments.add(new LineSegment(this.lastSample[0], sample[0], this.lastSample[1], sample[1]));
                        this.ySegments.add(new LineSegment(this.lastSample[4], sample[4], this.lastSample[5], sample[5]));
                    }
                    this.lastCategory = ((int) sample[2]);
                }
                this.lastSample = sample;
                this.updateBounds(sample);
                return;
            }
            case 1: {
                nudge = 0.1;
                // Casting time to double loses precision for magnitudes above 2^53.
                sample = new double[]{((double) time), value, ((double) category), secondaryValue, 0.0, 0.0};
                if (this.lastSample != null) {
                    // With integer categories, the 0.1 nudge lets offsets advance only when the
                    // previous category is at least the current one. Example: previous point (100,
                    // 50, category 1) with offsets (100, 50), then current (130, 80, category 2).
                    // Since 1.1 < 2, the offsets stay at (100, 50) and that jump is left out of
                    // sample[4] and sample[5].
                    if (this.lastSample[2] + nudge >= ((double) category)) {
                        this.offsetX += sample[0] - this.lastSample[0];
                        this.offsetY += sample[1] - this.lastSample[1];
                    }
                } else {
                    // The first sample seeds the offsets with its own x and y, so the offset
                    // series starts equal to the raw one.
                    this.offsetX = sample[0];
                    this.offsetY = sample[1];
                }
                sample[4] = this.offsetX;
                sample[5] = this.offsetY;
                this.xShortHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
                this.xLongHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
                this.yShortHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
                this.yLongHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
                this.xShortHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
                this.xLongHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
                this.yShortHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
                this.yLongHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
                // Segment arguments are previous x, current x, previous y, current y. The first
                // sample never adds a segment but still updates lastCategory.
                if (((int) sample[2]) != this.lastCategory) {
                    if (this.lastSample != null) {
                        this.xSegments.add(new LineSegment(this.lastSample[0], sample[0], this.lastSample[1], sample[1]));
                        this.ySegments.add(new LineSegment(this.lastSample[4], sample[4], this.lastSample[5], sample[5]));
                    }
                    this.lastCategory = ((int) sample[2]);
                }
                this.lastSample = sample;
                this.updateBounds(sample);
                return;
            }
            // Same steps as case 1, used for every mode other than 0 and 1.
            default: {
                nudge = 0.1;
                sample = new double[]{((double) time), value, ((double) category), secondaryValue, 0.0, 0.0};
                if (this.lastSample != null) {
                    if (this.lastSample[2] + nudge >= ((double) category)) {
                        this.offsetX += sample[0] - this.lastSample[0];
                        this.offsetY += sample[1] - this.lastSample[1];
                    }
                } else {
                    this.offsetX = sample[0];
                    this.offsetY = sample[1];
                }
                sample[4] = this.offsetX;
                sample[5] = this.offsetY;
                this.xShortHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
                this.xLongHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
                this.yShortHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
                this.yLongHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
                this.xShortHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
                this.xLongHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
                this.yShortHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
                this.yLongHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
                if (((int) sample[2]) != this.lastCategory) {
                    if (this.lastSample != null) {
                        this.xSegments.add(new LineSegment(this.lastSample[0], sample[0], this.lastSample[1], sample[1]));
                        this.ySegments.add(new LineSegment(this.lastSample[4], sample[4], this.lastSample[5], sample[5]));
                    }
                    this.lastCategory = ((int) sample[2]);
                }
                this.lastSample = sample;
                this.updateBounds(sample);
            }
        }
    }

    /**
     * Follows the default branch of processSample whatever the mode, with an int secondaryValue
     * widened to double. It shares the same state, so mixing calls with processSample continues
     * one offset and segment sequence.
     */
    public void recordSample(long time, double value, int category, int secondaryValue) {
        double nudge = 0.1;
        double[] sample = new double[]{((double) time), value, ((double) category), secondaryValue, 0.0, 0.0};
        if (this.lastSample != null) {
            if (this.lastSample[2] + nudge >= ((double) category)) {
                this.offsetX += sample[0] - this.lastSample[0];
                this.offsetY += sample[1] - this.lastSample[1];
            }
        } else {
            this.offsetX = sample[0];
            this.offsetY = sample[1];
        }
        sample[4] = this.offsetX;
        sample[5] = this.offsetY;
        this.xShortHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
        this.xLongHistogram.addSample(sample[0], sample[3], ((int) sample[2]));
        this.yShortHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
        this.yLongHistogram.addSample(sample[1], sample[3], ((int) sample[2]));
        this.xShortHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
        this.xLongHistogramAlt.addSample(sample[4], sample[3], ((int) sample[2]));
        this.yShortHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
        this.yLongHistogramAlt.addSample(sample[5], sample[3], ((int) sample[2]));
        if (((int) sample[2]) != this.lastCategory) {
            if (this.lastSample != null) {
                LineSegment segmentXY = new LineSegment(this.lastSample[0], sample[0], this.lastSample[1], sample[1]);
                this.xSegments.add(segmentXY);
                LineSegment segmentAltXY = new LineSegment(this.lastSample[4], sample[4], this.lastSample[5], sample[5]);
                this.ySegments.add(segmentAltXY);
            }
            this.lastCategory = ((int) sample[2]);
        }
        // Set only after the segment check, which still needs the previous sample.
        this.lastSample = sample;
        // Runs after the offsets are written so components 4 and 5 are included in the bounds.
        this.updateBounds(sample);
    }
}
