/*
 * Keyed by string: putting an entry under a key that is already present replaces the earlier
 * entry.
 */
package manifest;

import java.util.HashMap;

/**
 * The items of one backup, by key.
 */
public final class BackupManifest {
    public final HashMap<String, ManifestEntry> entries = new HashMap<>();

    public void put(String key, ManifestEntry entry) {
        this.entries.put(key, entry);
    }
}
