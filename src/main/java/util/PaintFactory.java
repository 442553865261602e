/*
 * Stateless static helpers; applyColorAndCreate, buildMessage, describe and update are synonyms
 * that delegate to a single method each. Sound names and values convert both ways through
 * SOUND_NAMES, so soundName(parseSound(n)) gives back n for each stored name.
 */
package util;

import android.graphics.Paint;

/**
 * Small helpers that several parts share: building paints in a row, the texts of some messages and
 * keys, and the names under which the metronome's sound is saved.
 */
public final class PaintFactory {

    /** The metronome sounds, by their value (1, 2, 3) less one: a click, low ticks, high ticks. */
    private static final String[] SOUND_NAMES = {"CLICK", "TICK_LOW", "TICK_HIGH"};

    private PaintFactory() {
    }

    /** Gives the finished paint its colour and starts the next paint with the given flags. */
    public static Paint setColorAndCreate(Paint previous, int color, int flags) {
        // Lets paints be built in a chain: previous is changed in place, and the returned paint is
        // the next one to configure.
        previous.setColor(color);
        return new Paint(flags);
    }

    public static Paint applyColorAndCreate(Paint previous, int color, int flags) {
        return setColorAndCreate(previous, color, flags);
    }

    /** The text of the ClassCastException for a host that lacks a listener: the host, then suffix. */
    public static String describeCastFailure(Object host, StringBuilder builder, String suffix) {
        // The caller's builder is appended to rather than copied, so any text it already holds
        // comes first in the message.
        return builder.append(host).append(suffix).toString();
    }

    public static String buildMessage(Object host, StringBuilder builder, String suffix) {
        return describeCastFailure(host, builder, suffix);
    }

    public static String describe(Object host, StringBuilder builder, String suffix) {
        return describeCastFailure(host, builder, suffix);
    }

    /** prefix, first, middle, second. */
    public static String format(int first, int second, String prefix, String middle) {
        // For example, format(3, 10, "Lap ", " of ") gives "Lap 3 of 10".
        return prefix + first + middle + second;
    }

    /** A per-sport key: prefix, the sport's number, suffix, such as "Sport3ispacetype". */
    public static String concat(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    /** A trace point of the recording; the release build keeps no record of it. */
    public static void consume(Object debugLog) {
        // getClass on a null debugLog throws NullPointerException; otherwise nothing happens.
        debugLog.getClass();
    }

    public static void update(Object debugLog) {
        consume(debugLog);
    }

    public static String stateName(int state) {
        return String.valueOf(state);
    }

    public static String soundName(int sound) {
        // Value 1 is CLICK and 3 is TICK_HIGH; 0 or 4 throws ArrayIndexOutOfBoundsException.
        return SOUND_NAMES[sound - 1];
    }

    /** The sound value of a saved name; an unknown name throws IllegalArgumentException. */
    public static int parseSound(String name) {
        for (int i = 0; i < SOUND_NAMES.length; i++) {
            // The match is exact and case-sensitive, so "click" is unknown.
            if (SOUND_NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No sound " + name);
    }
}
