/*
 * A fix's position picks a tile file; the tile is read from the open tiles, opened from disk on
 * first use, or else its download starts and the fix gets no height. The open tiles, the failed
 * set and the pending downloads are shared by these paths, and every method takes the instance
 * lock.
 */
package elevation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import app.elevation2.ElevationTile;
import app.elevation2.TokenRequestTask;
import app.log.CrashReporter;
import app.log.ProviderPreferences;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import model.ProgressOwner;

/**
 * The elevation tiles opened from the private "dem" directory, one shared cache per process.
 * clear() closes and forgets them, so that deleted tile files are not read again. It owns the
 * downloads of the tiles that are missing there.
 */
public final class ElevationCache extends ProgressOwner {
    private static ElevationCache instance;

    public final HashMap<String, ElevationTile> tiles = new HashMap<>();
    /** Tiles whose download failed; they are not asked for again. */
    public final HashSet<String> failed = new HashSet<>();

    private ElevationCache(Context context) {
        this.context = context;
    }

    public static synchronized ElevationCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared cache never holds on to an activity.
            instance = new ElevationCache(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void clear() {
        for (ElevationTile tile : tiles.values()) {
            try {
                // A close failure is only logged, so the other tiles still get closed and the map
                // is emptied.
                tile.file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tiles.clear();
    }

    /**
     * Hands on the terrain elevation at a fix as its "dem" extra, read from the HGT tile of its 1°
     * square (N48E011.hgt for 48.x°N 11.x°E). A tile missing in the "dem" directory is downloaded,
     * zipped, from the URL of the remote parameter "demu" and is there for the later fixes.
     */
    public synchronized void putElevation(Location fix) {
        // Floor before abs makes southern and western positions name the square they lie in:
        // -33.4°, 151.2° gives S34E151.hgt, not S33.
        String name = String.format(Locale.US, "%s%02d%s%03d.hgt", fix.getLatitude() < 0 ? "S" : "N",
                (int) Math.abs(Math.floor(fix.getLatitude())), fix.getLongitude() < 0 ? "W" : "E",
                (int) Math.abs(Math.floor(fix.getLongitude())));
        // While its download runs, fixes in that square get no height and start no second
        // download.
        if (pendingDownloads.contains(name)) {
            return;
        }
        File file = new File(context.getDir("dem", Context.MODE_PRIVATE), name);
        try {
            ElevationTile tile = tiles.get(name);
            if (tile == null && file.exists()) {
                tile = new ElevationTile(new RandomAccessFile(file, "r"));
                tiles.put(name, tile);
            }
            if (tile != null) {
                Double elevation = tile.interpolateElevation(fix.getLatitude(), fix.getLongitude());
                if (elevation != null) {
                    // Existing extras are kept and only "dem" is added to them.
                    Bundle extras = fix.getExtras() != null ? fix.getExtras() : new Bundle();
                    extras.putDouble("dem", elevation);
                    fix.setExtras(extras);
                }
            } else if (!failed.contains(name)) {
                String server = ProviderPreferences.getInstance(context).getString("demu", "");
                if (!server.isEmpty()) {
                    // Marked pending before the task starts, so the next fix of this square
                    // returns early.
                    pendingDownloads.add(name);
                    new TokenRequestTask(this).execute(new String[]{name, server + name + ".zip"});
                }
            }
        } catch (IOException e) {
            // A file that cannot be opened is reported, and the fix is left without a height.
            CrashReporter.report(e);
        }
    }

    @Override
    public synchronized void onDownloadFailed(String tileName) {
        // failed is not emptied by clear(), so the tile stays skipped for the life of the process.
        failed.add(tileName);
        // Deleting any file of that name keeps a partial download from being opened at a later
        // fix.
        new File(context.getDir("dem", Context.MODE_PRIVATE), tileName).delete();
    }
}
