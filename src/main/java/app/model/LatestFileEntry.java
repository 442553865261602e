/*
 * Immutable triple of file name, id and version, all fixed at construction.
 */
package app.model;

/**
 * A remote manifest file and the version taken from its name.
 */
public final class LatestFileEntry {
    public final String name;
    public final String id;
    public final long version;

    public LatestFileEntry(String name, String id, long version) {
        this.name = name;
        this.id = id;
        this.version = version;
    }
}
