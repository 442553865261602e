package q3;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Stand-in for Guava's hash map with a compact array layout (com.google.common.collect.CompactHashMap),
 * which Guava keeps package-private: app.collect.ViewCollection views its values. b() gives the map
 * it delegates to once it has switched to one, or null.
 */
public abstract class k_2 extends AbstractMap {
  public abstract Map b();
}
