/*
 * Plain mutable wrapper around a single untyped list field named items.
 */
package bits;

import java.util.List;

public final class MeasureGroupList {
  public List items;
}
