package q3;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the iterators of Guava's package-private compact hash map: kind 0 walks its keys, 1
 * its entries, 2 its values.
 */
public final class h implements Iterator {
  public final Iterator entries;
  public final int kind;

  public h(k_2 map, int kind) {
    this.entries = map.entrySet().iterator();
    this.kind = kind;
  }

  @Override
  public boolean hasNext() {
    return entries.hasNext();
  }

  @Override
  public Object next() {
    // Walks the map's entry set, while Guava walks its own arrays.
    Map.Entry entry = (Map.Entry) entries.next();
    return kind == 0 ? entry.getKey() : kind == 1 ? entry : entry.getValue();
  }

  @Override
  public void remove() {
    entries.remove();
  }
}
