/*
 * Immutable pair of a library name and a version that compares, hashes and prints by both fields.
 */
package app.versions;

/** Version of a library. */
public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
      // Both fields are required, and a null for either one is rejected with a
      // NullPointerException that names it.
      if (libraryName == null) {
        throw new NullPointerException("Null libraryName");
      }
      this.libraryName = libraryName;
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof LibraryVersion) {
        LibraryVersion that = (LibraryVersion) o;
        return libraryName.equals(that.libraryName) && version.equals(that.version);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Mixes the hashes of both fields, so objects that are equal under equals always hash the
      // same.
      return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
      return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
