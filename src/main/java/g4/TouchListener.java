package g4;

/**
 * Listener that a DataPlot takes for touches on its plot area.
 */
public interface TouchListener {
}
