/*
 * A single track point with position, time, distance and rate figures, carried between components
 * as a Parcel. writeToParcel writes all twenty fields, and toString lists all of them for logging.
 * For the points WorkoutTracker reports, it fills only workoutId, segment, distance, position and
 * durationWithPause.
 */
package app.workout;

import android.os.Parcel;
import android.os.Parcelable;

import app.health.parcel.ParcelCreator;

public final class WorkoutPoint implements Parcelable {
    /**
     * Anything that rebuilds points from parcels has to read the fields in writeToParcel's order.
     */
    public static final Parcelable.Creator<WorkoutPoint> CREATOR = new ParcelCreator(11);
    public int markerType;
    public double latitude;
    public double longitude;
    public double altitude;
    public int unit;
    /**
     * WorkoutTracker stores the interpolated split time here.
     */
    public long durationWithPause;
    public double distanceWithPause;
    public long duration;
    public double distance;
    public int segment;
    public long durationToPrev;
    public double distanceToPrev;
    public long prevId;
    public double speed;
    public double pace;
    public double climbing;
    public double descent;
    public int steps;
    public long localId;
    public long workoutId;

    /**
     * Both ids start at -1 and every other field at 0; the int constructor leaves the ids at 0 as
     * well.
     */
    public WorkoutPoint() {
        this.localId = -1L;
        this.workoutId = -1L;
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Builds one Label=value list separated by semicolons, ending with Steps.
     */
    public final String toString() {
        long localId = this.localId;
        long workoutId = this.workoutId;
        int markerType = this.markerType;
        double latitude = this.latitude;
        double longitude = this.longitude;
        double altitude = this.altitude;
        int unit = this.unit;
        long durationWithPause = this.durationWithPause;
        double distanceWithPause = this.distanceWithPause;
        long duration = this.duration;
        double distance = this.distance;
        int segment = this.segment;
        long durationToPrev = this.durationToPrev;
        double distanceToPrev = this.distanceToPrev;
        long prevId = this.prevId;
        double speed = this.speed;
        double pace = this.pace;
        double climbing = this.climbing;
        double descent = this.descent;
        return "ID=" + localId + "; WorkouId=" + workoutId + "; Markertype=" + markerType + "; Lat=" + latitude + "; Lon=" + longitude + "; Altitude=" + altitude + "; Unit=" + unit + "; DurationWithPause=" + durationWithPause + "; DistanceWithPause=" + distanceWithPause + "; Duration=" + duration + "; Distance=" + distance + "; Segment=" + segment + "; Durationtoprev=" + durationToPrev + "; Distancetoprev=" + distanceToPrev + "; IdPrev=" + prevId + "; Speed=" + speed + "; Pace=" + pace + "; Climbing=" + climbing + "; Descent=" + descent + "; Steps=" + this.steps;
    }

    /**
     * Fixed order: localId and workoutId first, then the other fields in declaration order, with
     * steps last; a new field has to go at the same position on both the writing and the reading
     * side.
     */
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.localId);
        out.writeLong(this.workoutId);
        out.writeInt(this.markerType);
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        out.writeDouble(this.altitude);
        out.writeInt(this.unit);
        out.writeLong(this.durationWithPause);
        out.writeDouble(this.distanceWithPause);
        out.writeLong(this.duration);
        out.writeDouble(this.distance);
        out.writeInt(this.segment);
        out.writeLong(this.durationToPrev);
        out.writeDouble(this.distanceToPrev);
        out.writeLong(this.prevId);
        out.writeDouble(this.speed);
        out.writeDouble(this.pace);
        out.writeDouble(this.climbing);
        out.writeDouble(this.descent);
        out.writeInt(this.steps);
    }

    // Leaves every field at its Java default.
    public WorkoutPoint(int i) {
    }

}
