package app.tracking;

/**
 * Callbacks for mode selection and the disabled state.
 */
public interface ModeListener
{
	void onModeReady(int mode);

	void onDisabledChanged(boolean disabled);
	void onModeSelected(int mode);

	void onModeCleared();
}
