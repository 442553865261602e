/*
 * Sorts drive file entries into buckets by their parsed type while tracking the newest
 * modification time seen. addEntry is the only code path here: manifest and lock entries go into
 * lists, while volume entries are indexed by name and also grouped by group key into EntryGroup
 * objects. The collections and logger are not created in this class, so they must be assigned
 * before the first addEntry call.
 */
package app.storage;

import java.util.ArrayList;
import java.util.HashMap;

import app.drive.backup.ErrorLogUploader;

import app.drive.model.DriveFileEntry;

public final class ManifestIndex {
    public String name;
    public ArrayList<DriveFileEntry> manifestEntries;
    public HashMap<String, EntryGroup> volumeGroups;
    public HashMap<String, DriveFileEntry> volumesByName;
    public ArrayList<DriveFileEntry> lockEntries;
    public long maxTimestamp;
    public int level;
    public boolean dirty;
    public ErrorLogUploader logger;


    public final void addEntry(DriveFileEntry entry)
    {
        // Runs before the type check, so every entry, even one of an unrecognised type, can raise
        // maxTimestamp.
        if (this.maxTimestamp < entry.modifiedTime) {
            this.maxTimestamp = entry.modifiedTime;
        }

        // the entry's fields are filled in on first access
        if (!entry.parsed) {
            entry.parse();
        }
        if ( "manifest".equals(entry.type)) {
            this.manifestEntries.add(entry);
        }
        else
        {
            if (!entry.parsed) {
                entry.parse();
            }
            if ( "vol".equals(entry.type)) {
                // Keyed by name, so a later volume with the same name replaces the earlier one in
                // this map, while the earlier one stays in whatever group list it was added to.
                this.volumesByName.put(entry.name, entry);
                if (!entry.parsed) {
                    entry.parse();
                }
                String group = entry.groupKey;
                if (group != null)
                {
                    HashMap<String, EntryGroup> groups = this.volumeGroups;
                    if (!entry.parsed) {
                        entry.parse();
                    }
                    String dirKey = entry.groupKey;
                    // Example: the first volume with key g1 creates a new group holding it; a
                    // second volume with key g1 is appended to that same group.
                    if (groups.containsKey(dirKey))
                    {
                        EntryGroup eg = groups.get(group);
                        if (eg != null) {
                            eg.entries.add(entry);
                        } else {
                            // Reached only when the key is mapped to null; status 2 marks this,
                            // while status 1 below marks a volume with no group key at all.
                            entry.status = 2;
                            this.logger.log("b", "NOT Insert: " + entry.name);
                        }
                    }
                    else
                    {
                        EntryGroup eg = new EntryGroup(this.logger);
                        eg.entries.add(entry);
                        groups.put(group, eg);
                    }
                }
                else
                {
                    entry.status = 1;
                    this.logger.log("b", "NOT Insert: " + entry.name);
                }
            }
            else
            {

                if (!entry.parsed) {
                    entry.parse();
                }
                // Entries whose type is none of manifest, vol or lock are dropped after updating
                // maxTimestamp.
                if ("lock".equals(entry.type))
                {
                    this.lockEntries.add(entry);
                }
            }
        }
    }

}
