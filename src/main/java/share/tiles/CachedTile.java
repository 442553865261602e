package share.tiles;

import java.io.File;

/**
 * Holds a tile key, an index and its cache file.
 */
public final class CachedTile {
	public String key;
	public int index;
	public File cacheFile;
}
