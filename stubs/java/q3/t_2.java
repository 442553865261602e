package q3;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Guava's package-private value iterator of a map view: walks an iterator of map
 * entries and hands out their values.
 */
public final class t_2 implements Iterator {
  public final Iterator entries;

  public t_2(Iterator entries) {
    this.entries = entries;
  }

  @Override
  public boolean hasNext() {
    return entries.hasNext();
  }

  @Override
  public Object next() {
    return ((Map.Entry) entries.next()).getValue();
  }

  @Override
  public void remove() {
    entries.remove();
  }
}
