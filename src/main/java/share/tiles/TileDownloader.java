/*
 * Queues tile image downloads. The constructor reads three hosts, user agents and referrers from
 * preferences into static arrays, so the last instance created sets them for all. requestTile
 * builds an https URL of the form host/zoom/x/y.png with a randomly chosen host. It skips keys
 * already in the static pending list and runs a BackgroundTask in mode 6 on a shared single-thread
 * SerialExecutor. It returns true when the tile is queued or already pending, and false when the
 * context is gone, the network is unavailable, or the task fails to start.
 */
package share.tiles;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import app.chart.SerialExecutor;
import app.filebrowser.BackgroundTask;

import storage.WorkSpecUtil;

import app.log.AppUtils;
import app.log.CrashReporter;
import app.log.ProviderPreferences;

public final class TileDownloader {
	public final WeakReference<Context> contextRef;
	public static String[] hosts;
	public static String[] userAgents;
	public static String[] referrers;
	public ShareMapView view;
	/**
	 * requestTile adds each key here. While a key is present, later requests for it return true
	 * without starting another download.
	 */
	public static final ArrayList<String> pending = new ArrayList();
	public static TileDownloader instance;

	public TileDownloader(Context context) {

		contextRef = new WeakReference(context);

		WorkSpecUtil.init(context);

		ProviderPreferences preferences = ProviderPreferences.getInstance(context);

		hosts = new String[3];

		// These OpenStreetMap tile hosts are the defaults when the preference keys are missing.
		hosts[0] = preferences.getString("SHARE_MAPURL_1", "a.tile.openstreetmap.org");
		hosts[1] = preferences.getString("SHARE_MAPURL_2", "b.tile.openstreetmap.org");
		hosts[2] = preferences.getString("SHARE_MAPURL_3", "c.tile.openstreetmap.org");

		userAgents = new String[3];

		userAgents[0] = preferences.getString("SHARE_USERAGENT_1", null);
		userAgents[1] = preferences.getString("SHARE_USERAGENT_2", null);
		userAgents[2] = preferences.getString("SHARE_USERAGENT_3", null);

		referrers = new String[3];

		referrers[0] = preferences.getString("SHARE_REFERRER_1", null);
		referrers[1] = preferences.getString("SHARE_REFERRER_2", null);
		referrers[2] = preferences.getString("SHARE_REFERRER_3", null);
	}

	public final boolean requestTile(int tileZoom, int tileX, int tileY) {
		boolean queued = false;

		String tileKey = WorkSpecUtil.tileKey(tileZoom, tileX, tileY);

		Context context = contextRef.get();


		if (context != null) {

			if (!AppUtils.isNetworkAvailable(context)) {
				return false;
			}

			// The pending check comes before the add, so each key is queued at most once while it
			// remains in the list.
			if (pending.contains(tileKey)) {
				return true;
			}
			pending.add(tileKey);

			String downloadURL = String.format(Locale.US, "https://%s/%d/%d/%d.png", new Object[]{hosts[new Random().nextInt(hosts.length)], tileZoom, tileX, tileY});

			try {

				BackgroundTask imgDownloader = new BackgroundTask(6);

				imgDownloader.owner = new WeakReference(this);

				// The shared executor and its single-thread service are created on the first
				// request.
				if (SerialExecutor.instance == null) {
					SerialExecutor serialExecutor = new SerialExecutor();
					SerialExecutor.executor = Executors.newSingleThreadExecutor();
					SerialExecutor.instance = serialExecutor;
				}

				// The task receives the tile key first and the URL second.
				imgDownloader.executeOnExecutor(SerialExecutor.instance, new String[]{tileKey, downloadURL});
				queued = true;
			} catch (Exception e) {
				// A failed start leaves queued false, so notifyChanged marks the tile with status
				// 4.
				CrashReporter.report(e);
			}
		}
		return queued;
	}
}
