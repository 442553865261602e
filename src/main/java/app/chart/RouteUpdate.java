/*
 * Result holder filled by SampleLoader's background load and handed to its listener; lastPosition
 * lets a later load resume after the points already sent.
 */
package app.chart;

import app.workout.TrackPoint;

import java.util.ArrayList;

/**
 * A workout's route as SampleLoader reads it for the map: the sport, which colours the speeds, and
 * every sampleRate-th track point after the position the load started from, with the position of
 * the last one.
 */
public final class RouteUpdate {
    public int sport;
    public int sampleRate;
    public int lastPosition;
    public final ArrayList<TrackPoint> points = new ArrayList<>();
}
