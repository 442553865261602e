package app.tracking;

import android.location.Location;

import app.health.WeatherInfo;

/**
 * Receives weather, workout id, location and sport changes.
 */
public interface LocationSink
{
   void onWeather(final WeatherInfo weather);
	void onWorkoutId(final long id);
	void onLocation(Location location);
	void onSportChanged(final int sport);
}
