/*
 * Turns recording records into comma-separated lines and appends each to the archive. send routes
 * through writeLine, so anything given this object as a CommandSender writes log lines.
 */
package app.dispatch2;

import app.health.TrackingState;

/**
 * Writes the records of a recording's raw data log into its archive, one line each: the record's
 * type number and values, comma-separated.
 */
public final class RawDataWriter implements CommandSender {
    public final RawDataArchive archive;

    public RawDataWriter(RawDataArchive archive) {
        this.archive = archive;
    }

    public void writeLine(String line) {
        this.archive.write(line);
    }

    @Override
    public void send(String line) {
        writeLine(line);
    }

    /**
     * Record 6: time, GNSS status (0 stopped, 1 no fix, 3 fix), satellites in view and in the fix,
     * GPS provider on and recording paused (1 or 0).
     */
    public void writeGpsStatus(long time, TrackingState state) {
        // The fields go out in the order count, zoneCount, peakZone, active, paused. For time
        // 1000, count 3, zoneCount 9, peakZone 7, active and not paused, the line is
        // 6,1000,3,9,7,1,0.
        writeLine("6," + time + "," + state.count + "," + state.zoneCount + "," + state.peakZone + ","
                + (state.active ? 1 : 0) + "," + (state.paused ? 1 : 0));
    }
}
