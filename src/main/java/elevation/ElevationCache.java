package elevation;

import android.content.Context;

import app.elevation2.ElevationTile;

import java.util.HashMap;

/**
 * The elevation tiles opened from the private "dem" directory, one shared cache per process.
 * clear() closes and forgets them, so that deleted tile files are not read again.
 */
public final class ElevationCache {
    private static ElevationCache instance;

    public final Context context;
    public final HashMap<String, ElevationTile> tiles = new HashMap<>();

    private ElevationCache(Context context) {
        this.context = context;
    }

    public static synchronized ElevationCache getInstance(Context context) {
        if (instance == null) {
            instance = new ElevationCache(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void clear() {
        for (ElevationTile tile : tiles.values()) {
            try {
                tile.file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tiles.clear();
    }
}
