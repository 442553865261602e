/*
 * Holds the sixteen lowercase hexadecimal digit characters in a private table.
 */
package app.types;

public final class HexCodec extends ValueBase {
    private static final char[] digits = "0123456789abcdef".toCharArray();
}
