package app.elevation2;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read elevation tile object
 *
 * - A heightmap tile covers a tile of 1°x1°
 * - each HGT tile contains 1200x1200 (or 3600x3600) elevation steps, stored as
 *   1201x1201 (or 3601x3601) 16 bit samples
 * - samples below -15000 mark missing data
 */
public final class ElevationTile
{
    /** Open HGT tile file */
    public final RandomAccessFile file;


    /**
     * Create a new elevation tile
     * @param f the open file
     */
    public ElevationTile(RandomAccessFile f)
    {
        file = f;
    }


    /**
     * Perform bilinear interpolation on elevation point
     * @param lat latitude
     * @param lon longitude
     * @return the interpolated elevation or null if no elevation available
     * @throws IOException if the tile has an invalid size or cannot be read
     */
    public Double interpolateElevation(Double lat, Double lon) throws IOException
    {
        if (file != null)
        {
            int intLat = lat.intValue();
            int intLon = lon.intValue();

            if (lat < 0)
            {
                // Correct calculation of integer lat,lon for southern,western hemisphere
                // (casting a double to an int rounds toward zero, but we need to round
                // toward negative infinity). Example: -10.02 should have int = 11 and
                // fraction = 0.98)
                intLat--;
                // Example: -10.02 gives intValue -10, then -11, then 11; adding 11 twice gives
                // 11.98, so lat - intLat is the fraction 0.98.
                intLat *= -1;

                // Also, reflect the decimal fraction of the coordinate.
                lat += intLat;
                lat += intLat;
            }

            // Western longitudes get the same reflection, e.g. -0.25 becomes intLon 1 with
            // fraction 0.75.
            if (lon < 0)
            {
                intLon--;
                intLon *= -1;
                lon += intLon;
                lon += intLon;
            }

            int size;
            long fileSize = file.length();

            // Only the two HGT sizes are accepted: 2,884,802 bytes (1201x1201) or 25,934,402 bytes
            // (3601x3601).
            if (fileSize == 1201 * 1201 * 2L)
                size = 1200;
            else
            if (fileSize == 3601 * 3601 * 2L)
                size = 3600;
            else
                throw new IOException ("Elevation tile " + file + " has invalid size " + fileSize);
            // Transform into native HGT reference system
            int latStart = (int)((lat - intLat) * size);
            int lonStart = (int)((lon - intLon) * size);

            // Inexactitudes...
            if (latStart >= size)
            { latStart = size - 1; }
            // Clamping to size - 1 keeps the row index at least 0 and lonStart + 1 inside a row.
            if (lonStart >= size)
            { lonStart = size - 1; }

            final double lat0 = lat - intLat;
            final double lon0 = lon - intLon;

            // Rounded to 1/size steps => {0, 1/size, [...] (size-1)/size} for which we have data
            final double lat1 = latStart * (1.0 / (double)size);
            final double lon1 = lonStart * (1.0 / (double)size);

            // Grid distance
            final double delta  = 1.0 / (double)size;

            // Rows hold size + 1 samples, from west to east, and run from north to south, so they
            // are counted down from the end as latStart grows; size 1200 with both starts 0 gives
            // pos 1199 * 1201 = 1439999.
            int pos = ((size - latStart - 1) * (size + 1)) + lonStart;

            double northWest, southWest, northEast, southEast;

            // Samples are two bytes each, read big-endian by readShort; stepping size + 1 moves
            // one row on.
            file.seek(pos * 2);
            northWest = file.readShort();
            pos += size + 1;

            file.seek(pos * 2);
            southWest = file.readShort();
            pos -= size + 1;
            pos++;

            file.seek(pos * 2);
            northEast = file.readShort();
            pos += size + 1;

            file.seek(pos * 2);
            southEast = file.readShort();

            // A corner below -15000 skips interpolation: valid corners are averaged, and null
            // means all four are missing.
            if (northWest < -15000 || southWest < -15000 || northEast < -15000 || southEast < -15000)
            {
                double avg = 0.0;
                int count = 0;

                if (northWest >= -15000) { avg += northWest; count++; }
                if (southWest >= -15000) { avg += southWest; count++; }
                if (northEast >= -15000) { avg += northEast; count++; }
                if (southEast >= -15000) { avg += southEast; count++; }

                if (count > 0)
                    return avg / count;

                return null;
            }

            // (lat0 - lat1) / delta is the position inside the cell, from 0 to just below 1.
            double interpolX0 = southWest - ((southWest - northWest) * (lat0 - lat1) / delta);
            double interpolX1 = southEast - ((southEast - northEast) * (lat0 - lat1) / delta);

            double interpolated = interpolX0 - ((interpolX0 - interpolX1) * (lon0 - lon1) / delta);

            return interpolated;
        }

        return null;
    }
}
