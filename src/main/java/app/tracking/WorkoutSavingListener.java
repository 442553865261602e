/*
 * A single-method interface, so an implementation can be given as a lambda.
 */
package app.tracking;

/**
 * Told by a BroadcastRelay how the saving of a stopped workout goes: status 1 while the recording
 * service saves it, 0 once it is saved, with the workout's goal type, goal uuid and id (-1: no
 * workout).
 */
public interface WorkoutSavingListener
{
	void onWorkoutSaving(int status, int goalType, String goalUuid, long workoutId);
}
