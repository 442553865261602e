package share.tiles;

/**
 * Bounds of a map area.
 */
public final class Viewport {
  public double maxX;
  public double maxY;
  public double minX;
  public double minY;
}
