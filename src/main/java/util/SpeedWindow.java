/*
 * Public mutable fields with no methods; whoever writes samples must also advance position and
 * count.
 */
package util;

/**
 * The last speeds of an imported track, as a ring: the slot to write next and how many slots hold
 * a speed.
 */
public final class SpeedWindow {
    public int position;
    public int count;
    public double[] samples;
}
