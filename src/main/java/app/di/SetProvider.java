/*
 * Provider that builds a set from the results of its initializer providers on the first get,
 * caches it, and returns read-only views afterwards.
 */
package app.di;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.inject.Provider;

public final class SetProvider implements Provider {

  public volatile Set initializers;
  public volatile Set cache;

  @Override
  public final Object get() {
    // Double-checked so that after the first build, calls skip the lock. initializers must be set
    // before the first get.
    if(this.cache == null) {
      synchronized(this) {
        if(this.cache == null) {
          // A concurrent-backed set, so duplicate results from different providers collapse into
          // one element.
          Set set = Collections.newSetFromMap(new ConcurrentHashMap());
          synchronized(this) {
            Iterator<Provider> iterator = ((Set<Provider>) this.initializers).iterator();
            while(iterator.hasNext()) {
              set.add(iterator.next().get());
            }

            this.cache = set;
            // Initializers are dropped once their results are cached, so later calls rely only on
            // cache.
            this.initializers = null;
          }
        }
      }
    }

    // Each call returns a fresh unmodifiable wrapper over the same cached set.
    return Collections.unmodifiableSet(this.cache);
  }
}
