package app.tracking;

import android.location.Location;

import app.health.WeatherInfo;

/**
 * Receives weather, workout id, location and the weather state.
 */
public interface LocationSink
{
   void onWeather(final WeatherInfo weather);
	void onTimeUpdate(final long workoutId);
	void onLocation(Location location);
	void onStatus(final int weatherState);
}
