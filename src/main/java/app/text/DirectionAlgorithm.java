/*
 * A single-method contract, so each implementation holds one rule for reading direction and
 * callers can swap rules.
 */
package app.text;

/**
 * Decides the text direction of a character sequence from a start index: 0 for right-to-left, 1
 * for left-to-right, any other value when the text does not tell.
 */
public interface DirectionAlgorithm {
    int checkDirection(CharSequence text, int start);
}
