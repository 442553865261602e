package app.elevation2;

import java.io.File;

/**
 * Elevation tile download result
 */
public final class DownloadResult
{
    /** Downloaded tile file */
	public File file;
	/** Server answer */
	public Integer responseCode;
}
