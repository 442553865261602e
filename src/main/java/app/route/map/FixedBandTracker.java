package app.route.map;

import android.content.Context;

/**
 * Keeps the band constant.
 */
public final class FixedBandTracker implements BandTracker {
    public final Context context;
    public double lower;
    public double upper;

    public FixedBandTracker(Context context) {
        this.context = context;
    }

    @Override public boolean update() {
        return false;
    }

    @Override public void setLower(double bound) {
        this.lower = bound;
    }

    @Override public void setUpper(double bound) {
        this.upper = bound;
    }

    /** The overview map's slow/steady speed limit: the lower bound. */
    public void setSlow(double bound) {
        setLower(bound);
    }

    /** The overview map's steady/fast speed limit: the upper bound. */
    public void setFast(double bound) {
        setUpper(bound);
    }

    @Override public double getLower() { return lower; }

    @Override public double getUpper() { return upper; }
}
