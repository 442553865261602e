package signal;

/**
 * A low-pass filter of the accelerometer magnitude; FilterConfig keeps a slow and a fast one.
 */
public final class LowPassFilter {
}
