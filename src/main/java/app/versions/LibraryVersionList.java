/*
 * Produces a version string from a fixed set of libraries, joined once at construction, plus
 * whatever the shared registry holds when the string is requested.
 */
package app.versions;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionList {
    public final String libraryVersionsString;
    public final LibraryVersionRegistry registry;

    public LibraryVersionList(Set<LibraryVersion> libraries, LibraryVersionRegistry registry) {
      this.libraryVersionsString = joinVersions(libraries);
      this.registry = registry;
    }

    /**
     * Each entry becomes name/version, with single spaces between entries and none at the end, and
     * an empty set gives an empty string. Entries appear in the set iterator's order.
     */
    public static String joinVersions(Set<LibraryVersion> versions) {
      StringBuilder builder = new StringBuilder();
      for (Iterator<LibraryVersion> i = versions.iterator(); i.hasNext();) {
        LibraryVersion version = i.next();
        builder.append(version.libraryName).append('/').append(version.version);
        if (i.hasNext()) {
          builder.append(' ');
        }
      }
      return builder.toString();
    }

    public String getVersionString() {
      Set<LibraryVersion> registered;
      // Each read locks on the registry's set. With a fixed string of a/1 and registry entry c/3,
      // the result is "a/1 c/3"; with an empty registry, only "a/1" is returned.
      synchronized (registry.libraries) {
        registered = Collections.unmodifiableSet(registry.libraries);
      }
      if (registered.isEmpty()) {
        return libraryVersionsString;
      }
      Set<LibraryVersion> current;
      synchronized (registry.libraries) {
        current = Collections.unmodifiableSet(registry.libraries);
      }
      return libraryVersionsString
          + ' '
          + joinVersions(current);
    }
}
