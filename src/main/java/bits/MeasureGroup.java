/*
 * Plain mutable record holding a sample count, an untyped sample list and two long timestamps.
 */
package bits;

import java.util.List;

public final class MeasureGroup {
  public int sampleCount;
  public List samples;
  public long startTime;
  public long endTime;
}
