package app.tracking;

/**
 * Told by a BroadcastRelay when the recording settings change: the recording mode, the sport picked,
 * the energy manager warning and the heart rate sensor ids.
 */
public interface ModeListener
{
	void onModeChanged(int mode);

	void onCountChanged(int count);
	void setActive(boolean active);

	void onFinished();
}
