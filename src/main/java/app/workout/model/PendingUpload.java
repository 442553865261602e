/*
 * Plain holder for a count, an enabled flag, a label and a timestamp.
 */
package app.workout.model;

public final class PendingUpload {

    public int count;
    public boolean isEnabled;
    public String label;
    public long timestamp;
}
