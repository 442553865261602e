/*
 * Works out, once when the class loads, the external-storage paths the app uses: the app's root
 * folder as a File, and its workout, GPX export and backup subfolders as strings. Each path is the
 * storage root, the separator, the app folder, then a subfolder name. Because the values are fixed
 * in a static initializer, later changes to the storage root are not reflected.
 */
package storage;

import android.os.Environment;

import java.io.File;
import java.util.Objects;

/**
 * The directory paths used to store app data on external storage.
 */
public abstract class StoragePaths {

    /**
     * The Backup directory.
     */
    public static final String backupDir;

    /**
     * The GPX export directory.
     */
    public static final String gpxDir;

    /**
     * The app's root directory.
     */
    public static final File mivatecDir;

    /**
     * Workout directory.
     */
    public static final String workoutDir;

    static {
        // With a root of /storage/emulated/0, workoutDir becomes that root, then the app folder,
        // then "workout", joined by File.separator with no trailing separator.
        String prefix = String.valueOf(Environment.getExternalStorageDirectory());
        String separator = File.separator;
        workoutDir = prefix + separator + "Trackfit" + separator + "workout";
        // Joining the root File to a String uses its path text, so mivatecDir names the same
        // folder that prefixes the string paths.
        mivatecDir = new File(Environment.getExternalStorageDirectory() + separator + "Trackfit");
        Objects.toString(Environment.getExternalStorageDirectory());
        new File(Environment.getExternalStorageDirectory() + separator + "Trackfit" + separator + "gpximport");

        // gpxDir and backupDir are plain strings without a trailing separator, built the same way
        // as workoutDir.
        gpxDir = Environment.getExternalStorageDirectory() + separator + "Trackfit" + separator + "gpxexport";
        new File(Environment.getExternalStorageDirectory() + separator + "Trackfit" + separator + "gpxexport");

        new File(workoutDir);
        new File(Environment.getExternalStorageDirectory() + separator + "Trackfit" + separator + "thumbs");

        Objects.toString(Environment.getExternalStorageDirectory());
        new File(Environment.getExternalStorageDirectory() + separator + "Trackfit" + separator + "tempfile");

        String dir = Environment.getExternalStorageDirectory() + separator + Environment.DIRECTORY_DCIM + separator
                + "Trackfit";
        new File(dir);

        new File(Environment.getExternalStorageDirectory() + separator + "Trackfit" + separator + "backup");

        backupDir = Environment.getExternalStorageDirectory() + separator + "Trackfit" + separator + "backup";
    }
}
