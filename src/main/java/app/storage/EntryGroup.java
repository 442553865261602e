/*
 * Holds the drive file entries collected under one group key, plus the logger passed in by whoever
 * creates the group.
 */
package app.storage;

import java.util.ArrayList;

import app.drive.backup.ErrorLogUploader;

import app.drive.model.DriveFileEntry;

public final class EntryGroup {
    public final ArrayList<DriveFileEntry> entries;
    public final ErrorLogUploader logger;

    public EntryGroup(ErrorLogUploader logger) {
        this.entries = new ArrayList();
        this.logger = logger;
    }
}
