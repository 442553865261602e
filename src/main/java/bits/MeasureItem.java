/*
 * Plain mutable record of three int fields with an empty constructor.
 */
package bits;

public final class MeasureItem {
  public int rows;
  public int columns;
  public int count;

  public MeasureItem() {

  }
}
