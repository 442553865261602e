/*
 * Holds one share image's choices as public fields with no checks. The defaults are an unknown
 * source, stats on the map, every row shown and pace in the speed row.
 */
package settings;

/**
 * What a shared workout image shows. sourceKind is where the workout comes from: 2 outdoors with
 * a route, 3 indoors, 1 unknown; each kind keeps its own stored choice. displayMode 1 puts the
 * stats on the map, 2 on a photo. The flags choose the duration, distance and energy rows, and
 * speedPace (1 pace, 2 speed, 3 none) the speed row.
 */
public class ShareSettings {

    public int sourceKind = 1;
    public int displayMode = 1;
    public boolean isDistanceOn = true;
    public boolean isDurationOn = true;
    public boolean isEnergyOn = true;
    public int speedPace = 1;
}
