package com.mivatec.activity;

/**
 * The details of a workout entered by hand (the list's type 4): the same tab pager and actions as
 * the details of a GPS workout, for the workout named by the extras workoutid and hasheartrate.
 */
public class WorkoutDetailsManualActivity extends WorkoutDetailsV2Activity {
}
