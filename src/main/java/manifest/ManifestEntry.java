/*
 * A mutable record. The no-argument constructor leaves every field at its default (null strings,
 * zero numbers, remote false). The full constructor sets every field except remote, which both
 * constructors leave false.
 */
package manifest;

/**
 * One backed-up item in a backup manifest: its kind, its key, its date and version, the volume file
 * that holds it and the sub-version of its data format.
 */
public final class ManifestEntry {
    public String type;
    public String uuid;
    public long date;
    public long version;
    public String filename;
    public int subVersion;
    /**
     * Set when the volume file is on the remote side.
     */
    public boolean remote;

    public ManifestEntry() {
    }

    public ManifestEntry(String type, String uuid, long date, long version, String filename, int subVersion) {
        this.type = type;
        this.uuid = uuid;
        this.date = date;
        this.version = version;
        this.filename = filename;
        this.subVersion = subVersion;
    }
}
