package app.handlers;

import java.util.HashMap;

import r5.DriveFileEntry;

/**
 * Holds drive file entries alongside two lookup maps, one keyed by id and one by name.
 */
public final class SplitStore {

    public DriveFileEntry[] entries;
    public HashMap indexById;
    public HashMap indexByName;
}
