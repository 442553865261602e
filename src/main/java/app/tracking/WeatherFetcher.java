/*
 * Keeps the latest weather for a location and refreshes it from a server address stored in
 * preferences. getWeather returns the cached data while it is under an hour old, lies within 20000
 * by TrackPoint.greatCircleDistance of the fix, and is valid; otherwise it calls requestWeather.
 * requestWeather checks the enabled flag, the network, a one-minute throttle and a pending flag
 * before starting a BackgroundTask on a shared serial executor. parseWeather turns a
 * semicolon-separated reply into a new WeatherInfo. setStatus records each step as a status code
 * and forwards it to the service's state client.
 */
package app.tracking;

import app.chart.InstallIdProvider;
import app.chart.SerialExecutor2;
import app.filebrowser.BackgroundTask;
import app.health.WeatherInfo;
import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.log.ProviderPreferences;
import app.billing.model.SharedStateHolder;
import app.workout.TrackPoint;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Base64;

import com.mivatec.services.DataCollectorService;

import java.util.concurrent.Executors;

// Fetches weather data for the current location from a server
public final class WeatherFetcher
{
	/**
	 * Compared against now() to hold back new requests for 60000 ms while status is 5, 7 or 8.
	 */
	public long lastRequestTime;

	/**
	 * Volatile, so a WeatherInfo stored by parseWeather is visible to getWeather on another
	 * thread.
	 */
	public volatile WeatherInfo weatherData;

	/**
	 * Starts at 2. This class sets 0 when disabled, 1 when a request starts, 3 when the cache is
	 * missing or stale, 4 when there is no network, and 6 on enabling.
	 */
	public volatile int status = 2;

	public final Context context;

	public final ProviderPreferences prefs;

	/**
	 * Cast to DataCollectorService in setStatus, so any other WeatherListener set here would fail
	 * there.
	 */
	public WeatherListener serviceCallback;

	public static WeatherFetcher instance;

	/**
	 * Static, and overwritten by each constructor. It stays empty if the package lookup fails, and
	 * it is sent with every request.
	 */
	public static String versionCode = "";

	public final Object lock = new Object();

	/**
	 * Read and set only while holding lock. No new request starts while it is true.
	 */
	public boolean requestPending = false;

	public WeatherFetcher(final Context context)
	{
		this.context = context;
		try
		{
			final PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			versionCode = Integer.toString(pInfo.versionCode);
		}
		catch (final PackageManager.NameNotFoundException e1)
		{
			CrashReporter.report(e1);
		}

		prefs = ProviderPreferences.getInstance(context.getApplicationContext());
	}


	public final WeatherInfo getWeather(final Location fix)
	{
		// With no fix, the cached data is returned as it is, which may be null.
		if (fix == null)
		{
			return this.weatherData;
		}

		// In status 5, 7 or 8, the cache is returned for one minute after lastRequestTime without
		// any distance or age check.
		if (((this.status == 8) || (this.status == 7) || (this.status == 5)))
		{
			if (LocalDataStore.getInstance2().now() - this.lastRequestTime < 60000)
			{
				return this.weatherData;
			}
		}

		final double lat = fix.getLatitude();
		final double lon = fix.getLongitude();

		WeatherInfo current = null;

		if (weatherData != null)
		{
			final long dt = LocalDataStore.getInstance2().now() - weatherData.localTime;
			final double distance = TrackPoint.greatCircleDistance(lat, lon, this.weatherData.lat, this.weatherData.lon);

			// A refresh happens when the data is over 3600000 ms old, more than 20000 away by
			// greatCircleDistance, or marked invalid. Example: data 61 minutes old starts a
			// request, and the method returns null.
			if ((dt > 60 * 60 * 1000) || ( distance > 20000) || !weatherData.valid)
			{
				this.setStatus(3);
				requestWeather(lat, lon);
			}
			else
			{
				current = this.weatherData;
			}
		}
		else
		{
			this.setStatus(3);
			requestWeather(lat, lon);
		}

		// Null whenever a refresh was triggered, even though older data is still held in
		// weatherData.
		return current;
	}

	public final void requestWeather(final double lat, final double lon)
	{
		if (!enabled)
		{
			this.setStatus(0);
			return;
		}

		if (!AppUtils.isNetworkAvailable(context))
		{
			this.setStatus(4);
			return;
		}

		if (((this.status == 8) || (this.status == 7) || (this.status == 5)))
		{
			if (LocalDataStore.getInstance2().now() - this.lastRequestTime < 60000)
			{
				return;
			}
		}

		// With no server in the gweu preference, nothing is requested and the status keeps its
		// previous value.
		String server = this.prefs.getString("gweu", "");

		if (server.isEmpty()) return;

		if (!AppUtils.isNetworkAvailable(context))
		{
			return;
		}

		if (!enabled) return;

		// Status 5 stops the request here regardless of how much time has passed since
		// lastRequestTime.
		if (status == 5)
		{
			return;
		}

		final String devdist = InstallIdProvider.getInstance(context).getInstallId();

		if (devdist == null) return;

		synchronized (this.lock)
		{
			// The check and the set happen under the same lock, so two callers cannot both start a
			// task.
			if (this.requestPending) return;

			this.requestPending = true;

			this.setStatus(1);

			SharedStateHolder.getInstance(context).buildStatusJson();
			String jsonStatus = SharedStateHolder.getInstance(context).buildStatusJson().toString();

			// The task receives this fetcher and six strings in this order: server, latitude,
			// longitude, install id, version code and status JSON.
			AsyncTask task = new BackgroundTask(this);

			// Creates the shared serial executor on first use
			if (SerialExecutor2.instance == null)
			{
				SerialExecutor2 serial = new SerialExecutor2();
				SerialExecutor2.executor = Executors.newSingleThreadExecutor();
				SerialExecutor2.instance = serial;
			}

			task.executeOnExecutor(SerialExecutor2.instance, new String[]{server, String.valueOf(lat), String.valueOf(lon), devdist, versionCode, jsonStatus});
		}
	}

	public boolean enabled = true;

	public final void parseWeather(final String result)
	{
		if (result == null)
		{
			return;
		}
		if (result.equals(""))
		{
			return;
		}

		// The reply must have exactly 20 fields, or it is ignored and the cached data is kept.
		// split drops trailing empty fields, so a reply that ends in empty fields fails the count.
		// Fields 10, 13, 15, 16 and 17 are URL-safe Base64 text decoded as UTF-8, and the rest are
		// numbers whose parse exceptions propagate to the caller.
		final String[] values = result.split(";");

		if (values.length != 20)
		{
			return;
		}

		this.weatherData = new WeatherInfo();

		this.weatherData.localTime = Long.parseLong(values[0]);

		this.weatherData.lat = Double.parseDouble(values[1]);
		this.weatherData.lon = Double.parseDouble(values[2]);

		this.weatherData.temperature = Double.parseDouble(values[3]);
		this.weatherData.temperatureMin = Double.parseDouble(values[4]);
		this.weatherData.temperatureMax = Double.parseDouble(values[5]);

		this.weatherData.humidity = Double.parseDouble(values[6]);

		this.weatherData.pressure = Double.parseDouble(values[7]);

		this.weatherData.windSpeed = Double.parseDouble(values[8]);
		this.weatherData.windDirection = Double.parseDouble(values[9]);

		this.weatherData.windDirectionCode = org.apache.commons.codec.binary.StringUtils.newStringUtf8(Base64.decode(values[10], Base64.URL_SAFE));

		this.weatherData.clouds = Integer.parseInt(values[11]);
		this.weatherData.precipitationValue = Double.parseDouble(values[12]);

		this.weatherData.precipitationMode = org.apache.commons.codec.binary.StringUtils.newStringUtf8(Base64.decode(values[13], Base64.URL_SAFE));

		this.weatherData.weatherId = Integer.parseInt(values[14]);

		this.weatherData.provider = org.apache.commons.codec.binary.StringUtils.newStringUtf8(Base64.decode(values[15], Base64.URL_SAFE));

		this.weatherData.city = org.apache.commons.codec.binary.StringUtils.newStringUtf8(Base64.decode(values[16], Base64.URL_SAFE));

		this.weatherData.country = org.apache.commons.codec.binary.StringUtils.newStringUtf8(Base64.decode(values[17], Base64.URL_SAFE));


		this.weatherData.sunsetTime = Long.parseLong(values[18]);
		this.weatherData.sunriseTime = Long.parseLong(values[19]);

		// If the reply's own localTime is more than an hour behind now(), a new request for its
		// coordinates starts at once.
		if (LocalDataStore.getInstance2().now() - this.weatherData.localTime > 60 * 60 * 1000)
		{
			requestWeather(this.weatherData.lat, this.weatherData.lon);
		}
	}

	public final void setStatus(int status)
	{
		this.status = status;

		// Without a callback, only the field changes.
		if (this.serviceCallback != null) {
			((DataCollectorService)this.serviceCallback).stateClient.setWeatherStatus(this.status);
		}
	}

	public final void setEnabled(boolean enable)
	{
		this.enabled = enable;

		// Disabling reports status 0. Enabling reports 6 and marks any cached data invalid, so the
		// next getWeather call with a fix requests fresh data.
		if (!enable)
		{
			setStatus(0);
		}
		else
		{
			setStatus(6);
			if (this.weatherData != null) this.weatherData.valid = false;
		}
	}
}
