/*
 * Compares two objects for sorting, with kind choosing both the type each object is cast to and
 * the key compared. Kinds not named in the checks all fall through to the last line, which treats
 * both objects as DriveFileEntry. A kind paired with objects of another type makes the cast throw
 * ClassCastException.
 */
package app.sort;

import app.dialogs2.ListItem;

import app.drive.model.DriveFileEntry;
import app.storage.ManifestIndex;

import android.location.Location;

import java.io.File;
import java.util.Comparator;

/**
 * Orders backup files newest first; kind 19 orders the devices of a backup by their newest file,
 * kinds 20 to 22 order backup files by their modified time.
 */
public final class SpeedComparator implements Comparator {
    public final int kind;

    public SpeedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        // Kinds 4, 5 and 7 order location fixes by speed, slowest first, for the median speeds of the
        // GPS filter.
        if (this.kind == 4 || this.kind == 5 || this.kind == 7) {
            return Float.compare(((Location) first).getSpeed(), ((Location) second).getSpeed());
        }
        // Kind 1 orders the sport filter's rows by their names.
        if (this.kind == 1) {
            return ((ListItem) first).label.compareToIgnoreCase(((ListItem) second).label);
        }
        // Kind 3 orders ACRA's approved report files by their modified time, oldest first.
        if (this.kind == 3) {
            return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
        }
        // Kind 19 passes second before first, so the larger maxTimestamp sorts first: with first
        // at 300 and second at 100, Long.compare(100, 300) gives -1 and first comes ahead.
        if (this.kind == 19) {
            return Long.compare(((ManifestIndex) second).maxTimestamp, ((ManifestIndex) first).maxTimestamp);
        }
        // Every other kind lands here, newest modifiedTime first by the same swapped order.
        // Long.compare avoids the overflow that subtracting two long values could hit.
        return Long.compare(((DriveFileEntry) second).modifiedTime, ((DriveFileEntry) first).modifiedTime);
    }
}
