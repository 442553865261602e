package app.handlers;

import java.util.HashMap;

import app.drive.model.DriveFileEntry;

/**
 * Holds drive file entries alongside two lookup maps, one keyed by group and one by file type.
 */
public final class SplitStore {

    public DriveFileEntry[] entries;
    public HashMap indexById;
    public HashMap filesByType;
}
