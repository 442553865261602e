/*
 * Mutable holder whose public fields callers set and read directly; nothing sets defaults here, so
 * a field left unassigned reads 0, not the -1 that marks unknown.
 */
package app.workout.model;

/**
 * The newest weighed body measurement, read to prefill a new entry in the body measure editor;
 * -1 marks a value that is unknown.
 */
public final class MeasurementInput {
    public double waist;
    public double neck;
    public double hip;
    public double weight;
    public double thigh;
    public double biceps;
    public double adipose;
    public double diastolic;
    public double systolic;
    public int heartRate;
    public double so2;
}
