/*
 * Mutable holder for one sport's restored thresholds: its sport number, the boolean flag and four
 * speeds, as read from one six-value array.
 */
package app.sync.handlers;

public final class SportSetting {
    public int index;
    public boolean isSpaceType;
    public float speedTooFast;
    public float speedSteadyFast;
    public float speedSlowSteady;
    public float speedTooSlow;

    /**
     * Valid means the index is not negative and every speed is strictly positive; readManifest
     * checks the upper bound of 43 separately.
     */
    public final boolean isValid() {
        return this.index >= 0 && this.speedTooFast > 0.0f && this.speedSteadyFast > 0.0f && this.speedSlowSteady > 0.0f && this.speedTooSlow > 0.0f;
    }

    public final String toString() {
        return this.index + " | " + this.isSpaceType + " | " + this.speedTooFast + " | " + this.speedSteadyFast + " | " + this.speedSlowSteady + " | " + this.speedTooSlow;
    }
}
