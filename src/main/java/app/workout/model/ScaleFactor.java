/*
 * Three scale choices; DisplaySettings starts with ONE.
 */
package app.workout.model;

public enum ScaleFactor {
    ONE,
    THREEQUARTERS,
    FOURQUARTERS;
}
