package share.tiles;

import java.io.File;

/**
 * Holds a tile key, the HTTP response code of its download and its cache file.
 */
public final class CachedTile {
	public String key;
	public int responseCode;
	public File file;
}
