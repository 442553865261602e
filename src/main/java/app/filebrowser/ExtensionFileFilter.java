/*
 * Accepts directories and files whose lowercased name ends with extension, so extension must be
 * given in lowercase to match.
 */
package app.filebrowser;

import java.io.File;
import java.io.FileFilter;

public final class ExtensionFileFilter implements FileFilter {
    public final String extension;

    public ExtensionFileFilter(String ext) {
        this.extension = ext;
    }

    @Override
    public final boolean accept(File file) {
        return file.getName().toLowerCase().endsWith(this.extension) || file.isDirectory();
    }
}
