/*
 * Pairs one listed file with whether it is currently selected.
 */
package app.filebrowser;

import java.io.File;

public final class FileItem {
    public File file;
    public boolean selected;
}
