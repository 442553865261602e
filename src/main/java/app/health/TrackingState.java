/*
 * Keeps mutable counters, progress values and zone markers for one tracking session, and maps
 * flag, mode, sleep zone and ts combinations to small integer codes. Callers set the public fields
 * directly and reset returns them to start values, while computeCode is static and reads no
 * instance state.
 */
package app.health;

public final class TrackingState {
    public long timestamp;

    public int count;

    /**
     * A new instance starts at 1, but reset sets it to 0.
     */
    public int step = 1;

    public int phase = 0;

    public double distance;

    public double ratio;

    public int state;

    public int lastZone;

    public int peakZone;

    public int zoneCount;

    public boolean active;

    public boolean paused;

    /**
     * Leaves active and paused as they are; only counters, progress values and zone markers are
     * cleared.
     */
    public final void reset() {
        this.timestamp = (long) 0;

        this.count = 0;
        this.step = 0;
        this.phase = 0;
        this.distance = 0.0;
        this.ratio = 0.0;
        this.state = 0;

        // After reset this is -1, whereas a new instance holds 0.
        this.lastZone = -1;
        this.peakZone = 0;
        this.zoneCount = 0;
    }

    /**
     * Maps the flag, mode, zone and ts values to a result code; 0 when no code applies.
     */
    public static int computeCode(
            final boolean flag,
            final int mode,
            final int sleepZone,
            final int ts) {
        // True only for ts 2, 3 or 4; every other ts, negatives included, keeps it false.
        boolean bVar = false;
        switch (ts) {
            case 0:
            case 1:
            default:
                break;
            case 2:
            case 3:
            case 4:
                bVar = true;
                break;
        }

        // Each inner switch either returns or breaks to this label, so no mode case falls into the
        // next; a mode outside 0 to 3, or a sleepZone not listed for that mode, reaches return 0.
        description: switch (mode) {
            case 0:
                switch (sleepZone) {
                    case 0:
                        return flag ? 3 : 2;
                    case -1:
                    case 1:
                    case 2:
                    case 3:
                        // Example: mode 0, sleepZone 2, ts 3, flag false returns 8; the same
                        // inputs with ts 1 return 6.
                        if (bVar) {
                            return flag ? 1 : 8;
                        }
                        return flag ? 7 : 6;
                    default:
                        break description;
                }
            case 1:
                switch (sleepZone) {
                    case -1:
                        return flag ? 3 : 2;
                    case 0:
                        return flag ? 3 : 2;
                    case 1:
                        return flag ? 7 : 6;
                    case 2:
                        return flag ? 5 : 4;
                    case 3:
                        return flag ? 7 : 6;
                    default:
                        break description;
                }
            case 2:
                switch (sleepZone) {
                    case -1:
                    case 0:
                        return flag ? 3 : 2;
                    case 1:
                    case 3:
                        if (bVar) {
                            return flag ? 1 : 8;
                        }
                        return flag ? 7 : 6;
                    case 2:
                        return flag ? 5 : 4;
                    default:
                        break description;
                }

            case 3:
                switch (sleepZone) {
                    case -1:
                        return flag ? 3 : 2;
                    case 0:
                        return flag ? 3 : 2;
                    case 1:
                        return flag ? 7 : 6;
                    case 2:
                        return flag ? 3 : 2;
                    case 3:
                        return flag ? 7 : 6;
                    default:
                        break description;
                }
        }
        return 0;
    }
}
