package com.mivatec.activity;

/**
 * The details of a workout recorded indoors (the list's type 3): the same tab pager and actions as
 * the details of a GPS workout, for the workout named by the extras workoutid and hasheartrate.
 */
public class WorkoutDetailsIndoorActivity extends WorkoutDetailsV2Activity {
}
