/*
 * Reads an image's EXIF header from a stream and hands out its attributes as text values.
 */
package app.exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * The EXIF header of an image, read by the platform's ExifInterface: its attributes by tag name.
 */
public final class ExifData {
    public final ExifInterface exif;
    // The platform converts the values itself; the order is kept for callers that pass it on.
    public final ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    public ExifData(InputStream in) throws IOException {
        // The stream is read right away, so read errors surface here as IOException.
        this.exif = new ExifInterface(in);
    }

    /**
     * The attribute under the tag, or null when the image has none.
     */
    public ExifValue getAttribute(String tag) {
        String value = exif.getAttribute(tag);
        return value != null ? new ExifValue(value) : null;
    }
}
