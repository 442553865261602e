/*
 * Pairs one drive file entry with a per-row checked flag.
 */
package filemanager;

import app.drive.model.DriveFileEntry;

public final class FileEntry
{
 public boolean checked;
 public DriveFileEntry file;
}
