/*
 * An immutable pair of two strings, set once in the constructor and read through public fields.
 */
package persistence;

/**
 * One metadata row of a stored event: its name and its value.
 */
public final class MetadataEntry {

    public final String name;
    public final String value;

    public MetadataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
