package listeners;

/**
 * What a {@link StateListener} is told about: the thing that starts, ends, is cancelled, paused or resumed.
 */
public interface StateSource {
}
