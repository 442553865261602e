/*
 * Subclasses decide how a failed tile is reported. The pending list is created empty with the
 * object, while context stays null until it is assigned.
 */
package model;

import android.content.Context;

import java.util.ArrayList;

/**
 * What waits for the elevation tiles that TokenRequestTask downloads: the context that holds the
 * "dem" folder, the names of the tiles still being fetched, and the report of a failed one.
 */
public abstract class ProgressOwner {
    public Context context;
    public final ArrayList pendingDownloads = new ArrayList();

    public abstract void onDownloadFailed(String tileName);
}
