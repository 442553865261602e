/*
 * Every path goes through init, which creates the private tile folder on demand, so callers need
 * no setup call first. initTileCache prunes leftover temp_ files, and getTileFile maps tile
 * coordinates to a file through tileKey.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The map tile cache of the share image: one PNG file a tile, named by its key "zoom_x_y", in the app's
 * private "maptiles" folder, where the tile download task writes them.
 */
public final class WorkSpecUtil {

    private WorkSpecUtil() {
    }

    /** Makes sure the tile folder exists. */
    public static File init(Context context) {
        File dir = context.getDir("maptiles", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Makes the tile folder ready for a new map: temporary files that a broken download left are removed. */
    public static void initTileCache(Context context) {
        File[] files = init(context).listFiles();
        // listFiles gives null when the folder cannot be listed, and then there is nothing to
        // prune.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only names that start with temp_ are removed; finished tiles, named by their key,
            // stay cached.
            if (file.getName().startsWith("temp_")) {
                file.delete();
            }
        }
    }

    public static String tileKey(int zoom, int x, int y) {
        // Locale.US keeps the digits ASCII, so zoom 12, x 2048, y 1361 is always "12_2048_1361"
        // whatever the device locale.
        return String.format(Locale.US, "%d_%d_%d", zoom, x, y);
    }

    public static File getTileFile(Context context, int zoom, int x, int y) {
        return new File(init(context), tileKey(zoom, x, y));
    }
}
