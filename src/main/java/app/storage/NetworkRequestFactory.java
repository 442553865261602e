/*
 * Base for factories that build request objects for remote copy, delete, fetch, info, list, move
 * and upload operations, and that decide whether the current network may be used. The constructor
 * captures the connectivity service and the wifi-only preference once, and subclasses supply the
 * concrete requests.
 */
package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import app.drive.backup.ErrorLogUploader;

import com.mivatec.R;

import filter.LowPassFilter;

import java.io.File;

public abstract class NetworkRequestFactory {
    public final ConnectivityManager connectivityManager;
    public final Context context;
    public final boolean wifiOnly;
    public final ErrorLogUploader logger;

    public abstract LowPassFilter createCopyRequest(String source, String dest);

    public abstract LowPassFilter createDeleteRequest(String Id);

    public abstract LowPassFilter createFileRequest(String fileId, String name);

    public abstract LowPassFilter createInfoRequest(String path);

    public abstract LowPassFilter createListRequest(String path);

    public abstract LowPassFilter createMoveRequest(String source, String dest);

    public abstract LowPassFilter createUploadRequest(File localFile, String remoteId);


    public NetworkRequestFactory(Context context, ErrorLogUploader logger) {
        // Keeps the application context rather than the caller's, so the factory does not hold on
        // to a shorter-lived context.
        this.context = context.getApplicationContext();
        this.logger = logger;
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        // Read once here with a default of true, so an unset preference means wifi-only and later
        // changes are not seen by this instance.
        this.wifiOnly = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(context.getString(R.string.pref_onlywifi_key), true);
    }

    // false only when on mobile data while the wifi-only preference is set
    public final boolean isNetworkAllowed() {
        NetworkInfo ni = this.connectivityManager.getActiveNetworkInfo();
        // With no active network the method still returns true; the check only blocks the mobile
        // type.
        if (ni == null || ni.getType() != ConnectivityManager.TYPE_MOBILE || !this.wifiOnly) {
            return true;
        }
        return false;
    }
}
