/*
 * Callback that reports whether something has become active or inactive.
 */
package app.tracking;

public interface AvailabilityListener
{
	void onAvailabilityChanged(boolean isActive);
}
