/*
 * Holds the pixel offsets that fixed-position map overlays such as ScaleOverlay subtract from
 * their screen position when drawing.
 */
package app.map;

import org.osmdroid.views.overlay.Overlay;

/**
 * A map overlay drawn at a fixed place on the screen, which the overview layout moves out of the
 * way of the panel that slides over the map: offsetX and offsetY are that panel's share of the
 * map, in pixels from the left and the bottom edge.
 */
public abstract class ScrollOffsetOverlay extends Overlay {
    public int offsetX;
    public int offsetY;
}
