/*
 * An immutable value: the three fields are set once in the constructor and then read directly.
 */
package share.tiles;

/**
 * A route marker on the share map: its pixel position and the colour resource it is drawn in.
 */
public final class RoutePoint {
    public final float x;
    public final float y;
    public final int colorRes;

    public RoutePoint(float x, float y, int colorRes) {
        this.x = x;
        this.y = y;
        this.colorRes = colorRes;
    }
}
