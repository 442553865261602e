/*
 * Filters file browser entries by a name ending, ignoring case.
 */
package app.filebrowser;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lets the file browser list the folders, to go into, and the files whose names end with the
 * pattern, in any case; an empty pattern lets every file through.
 */
public final class NameFilter implements FilenameFilter {
    public final String pattern;

    public NameFilter(String pattern) {
        this.pattern = pattern != null ? pattern.toLowerCase() : "";
    }

    @Override
    public boolean accept(File dir, String name) {
        // Directories always pass, and the pattern .GPX lets run.gpx through. Each call checks the
        // disk to see whether the entry is a directory.
        return new File(dir, name).isDirectory() || name.toLowerCase().endsWith(this.pattern);
    }
}
