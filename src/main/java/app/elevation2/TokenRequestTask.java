package app.elevation2;

import app.workout.TripRecorder;
import app.workout.Workout;

import app.log.CrashReporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Base64;

import com.mivatec.R;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;
import com.mivatec.services.export.oauth2client.OAuth2Activity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import model.ProgressOwner;
import app.http.ParamMap;

/**
 * Background task that downloads an elevation tile, names a workout after its
 * start location or requests an OAuth2 token, depending on the mode
 */
public final class TokenRequestTask extends AsyncTask
{
	/** Action to perform */
	public final int mode;

	/** Tile file name, workout editor or activity reference, depending on the mode */
	public Object payload;

	/** Download owner, context or request parameters, depending on the mode */
	public final Object owner;


	/**
	 * Workout title reverse geocoder
	 * @param ctx the context
	 * @param   workoutEditortFragment the UI for workout retitling
	 */
	public TokenRequestTask(final Activity ctx, WorkoutEditortFragmentV7 workoutEditortFragment)
	{
		super();

		// Mode 0 downloads a tile, 1 names a workout, any other value requests a token; both
		// doInBackground and onPostExecute switch on it.
		mode = 1;

		payload = workoutEditortFragment;
		owner = ctx;
	}


	/**
	 * Elevation tile download
	 * @param downloadOwner the owner of the pending downloads
	 */
	public TokenRequestTask(ProgressOwner downloadOwner)
	{
		super();

		mode = 0;

		owner = downloadOwner;
	}


	/**
	 * OAuth2 token request
	 * @param activity the activity waiting for the result
	 * @param params the request parameters to post
	 */
	public TokenRequestTask(OAuth2Activity activity, ParamMap params)
	{
		super();

		mode = 2;

		// Held weakly so the pending request does not keep the activity alive; if it is gone when
		// the answer arrives, the answer is dropped.
		payload = new WeakReference<>(activity);
		owner = params;
	}



	/**
	 * Perform the work of the current mode
	 * @param params tile name and URL, trip recorder, or token URL
	 */
	@Override
	public final Object doInBackground(Object params[])
	{
	    switch (mode)
		{
    	// Download HGT file
			case 0: {
				String[] args = (String[]) params;
				// Tags this thread's socket traffic so TrafficStats attributes it to tile
				// downloads.
				TrafficStats.setThreadStatsTag(140);
				File elevationDir = ((Context)((ProgressOwner) owner).context).getDir("dem", 0);
				DownloadResult result = null;
				HttpsURLConnection urlConnection = null;
				InputStream in = null;
				BufferedInputStream dis = null;
				ZipInputStream zips = null;
				OutputStream fos = null;
				// Remember hgt file name
				payload = args[0];

				try
				{
					// args[1] is the tile URL; the response body is a zip archive.
					URL url = new URL (args[1]);
					urlConnection = (HttpsURLConnection) url.openConnection();

					urlConnection.setConnectTimeout(15000);
					urlConnection.setReadTimeout(60000);
					urlConnection.setRequestProperty("Authorization", "Basic " +
							Base64.encodeToString ("USERNAME:PASSWORD".getBytes("UTF-8"), Base64.NO_WRAP));

					urlConnection.connect();

					int reponseCode = urlConnection.getResponseCode();

					if (reponseCode == HttpURLConnection.HTTP_OK)
					{
						result = new DownloadResult();
						result.responseCode = HttpURLConnection.HTTP_OK;
						// Named after args[0], the tile name, inside the app-private dem
						// directory.
						result.file = new File(elevationDir.getAbsolutePath(), "" + (String) payload);

						result.file.createNewFile();
						// Buffered save response
						in = urlConnection.getInputStream();
						dis = new BufferedInputStream(in);
						zips = new ZipInputStream(dis);
						fos = new FileOutputStream(result.file);
						byte buffer[] = new byte[1024];
						int readed = 0;

						// Only the first zip entry is extracted; an archive with no entries leaves
						// an empty file.
						if (zips.getNextEntry() != null)
						{
							while ((readed = zips.read(buffer)) != -1)
								fos.write(buffer, 0, readed);
						}

						fos.flush();
					}
					else
					{
						// Every non-200 answer is stored as 404; onPostExecute treats any code
						// other than 200 as a failed download.
						result = new DownloadResult();
						result.responseCode = 404;
					}
				}
				catch (Exception e)
				{
					// Exceptions are reported, not rethrown; a partly written tile is removed and
					// the null result is taken as a failure by onPostExecute.
					CrashReporter.report(e);
					if (result != null && result.file != null)
						result.file.delete();
					result = null;
				}
				finally
				{
					// Each stream is closed on its own so one failing close does not skip the
					// others.
					if (zips != null)
					{
						try { zips.close(); } catch (Exception e1) { CrashReporter.report(e1); }
					}
					if (dis != null)
					{
						try { dis.close(); } catch (Exception e1) { CrashReporter.report(e1); }
					}
					if (in != null)
					{
						try { in.close(); } catch (Exception e1) { CrashReporter.report(e1); }
					}
					if (fos != null)
					{
						try { fos.close(); } catch (Exception e1) { CrashReporter.report(e1); }
					}
					if (urlConnection != null)
					{
						try { urlConnection.disconnect(); } catch (Exception e) { CrashReporter.report(e); }
					}
				}

				return result;
			}
			// Get City Name from latitude, longitude
			case 1: {
				// Get workout
				TripRecorder trips[]    = (TripRecorder[])params;
				Geocoder     geocoder   = null;
				Context c = (Context) owner;
				// This default title stays when there is no trip, no geocoder service, no address,
				// or an exception.
				String title 		  = c.getString(R.string.Mivatec_Workout);
				String locationName   = null;
				String countryName    = null;
				Workout w;

				if (trips[0] != null)
				{
					w = trips[0].getTrip();

					try
					{
						geocoder = new Geocoder(c, Locale.getDefault());

						if (geocoder.isPresent())
						{
							// Only the first address for the trip start point is used; a locality
							// wins over the country name.
							List<Address> addresses = geocoder.getFromLocation(w.startLat, w.startLon, 1);

							if ((addresses != null) && (addresses.size() > 0))
							{
								locationName = addresses.get(0).getLocality();
								countryName  = addresses.get(0).getCountryName();

								if ((locationName != null) && !locationName.isEmpty())
									title = locationName;
								else if ((countryName != null) && !countryName.isEmpty())
									title = countryName;
							}
						}
					}
					catch (Exception eg){}
				}

				return title;
			}
			// Request the token
			default: {
				String[] args = (String[]) params;
				// Token requests get their own traffic tag.
				TrafficStats.setThreadStatsTag(304);
				Intent tokenResult = new Intent();
				tokenResult.putExtra("url", args[0]);
				int resultCode = Activity.RESULT_OK;
				HttpsURLConnection connection = null;

				try
				{
					URL requestUrl = new URL(args[0]);
					connection = (HttpsURLConnection) requestUrl.openConnection();

					connection.setConnectTimeout(15000);
					connection.setReadTimeout(20000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

					// The form-encoded parameters are the POST body; the stream is closed before
					// the response is read.
					OutputStream out = new BufferedOutputStream(connection.getOutputStream());

					((ParamMap)owner).writeTo(out);

					out.flush();
					out.close();

					// getInputStream throws on HTTP error answers, so those end as RESULT_CANCELED
					// with the exception text under "ex".
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				    StringBuilder stringBuilder = new StringBuilder();
				    char buffer[] = new char[1024];
				    int byteread;

				    while ((byteread = in.read(buffer)) != -1)
				        stringBuilder.append(buffer, 0, byteread);

				    tokenResult.putExtra("auth_config",
				    		stringBuilder.toString());
				}
				catch (Exception ex)
				{
					resultCode = Activity.RESULT_CANCELED;
					CrashReporter.report(ex);
					ex.printStackTrace();
					tokenResult.putExtra("ex", ex.toString());
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}

				tokenResult.putExtra("resultCode", resultCode);					
				return tokenResult;
			}
		}
	}


	/**
	 * Deliver the result of the current mode
	 */
	@Override
	public final void onPostExecute(Object result)
	{
		switch (mode)
		{
		// Elevation download
		case 0: {
			DownloadResult elevationResult = (DownloadResult) result;
			ProgressOwner task = (ProgressOwner) owner;

			// The tile name is removed from pendingDownloads after success and failure alike.
			if (elevationResult != null)
			{
				if (elevationResult.responseCode.intValue() != HttpURLConnection.HTTP_OK)
				{
					task.onDownloadFailed((String)payload);
				}
			}
			else
			{
				task.onDownloadFailed((String)payload);
			}

			((ArrayList) task.pendingDownloads).remove((String)payload);
		} break;
		// Workout auto naming
		case 1: {
			WorkoutEditortFragmentV7 workoutEditortFragment = (WorkoutEditortFragmentV7) payload;
			String title = (String) result;

			if (workoutEditortFragment != null)
			{
				workoutEditortFragment.title    = title;
				workoutEditortFragment.hasTitle = true;
				workoutEditortFragment.titleText.setText(title);
			}
		} break;
		// Token request
		default: {
			// Return the token response to the waiting activity
			Intent tokenResult = (Intent) result;
			// A missing extra reads as 0, the value of RESULT_CANCELED.
			int resultCode = tokenResult.getIntExtra("resultCode", 0);
			// Null once the activity has been garbage collected; the result is then discarded.
			Activity authorizationActivity = (Activity) ((WeakReference) payload).get();

			if (authorizationActivity != null)
			{
			    authorizationActivity.setResult(resultCode, tokenResult);
			    authorizationActivity.finish();
			}
		} break;
		}
	}
}
