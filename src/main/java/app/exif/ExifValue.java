/*
 * Wraps one EXIF attribute's text.
 */
package app.exif;

import java.nio.ByteOrder;

/**
 * One EXIF attribute value, as text.
 */
public final class ExifValue {
    public final String value;

    public ExifValue(String value) {
        this.value = value;
    }

    /**
     * The value as a number; throws NumberFormatException when it is none.
     */
    public int getIntValue(ByteOrder byteOrder) {
        // Surrounding spaces are trimmed first, so " 6 " gives 6.
        return Integer.parseInt(value.trim());
    }
}
