/*
 * Holds four bounds named east, north, west and south as plain doubles, with no behaviour of its
 * own.
 */
package share.tiles;

public final class Viewport {
  public double east;
  public double north;
  public double west;
  public double south;
}
