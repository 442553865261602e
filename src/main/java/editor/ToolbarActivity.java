package editor;

/**
 * Marks the hosts of the workout editor (the editor activities and the workout list): the editor
 * fragment takes its target fragment, or else its activity, as this callback.
 */
public interface ToolbarActivity {
}
