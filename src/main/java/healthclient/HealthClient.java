/*
 * Builds the RequestContext sent with each Health Connect call from a context and a foreground
 * flag fixed at construction.
 */
package healthclient;

import android.content.Context;

import androidx.health.platform.client.SdkConfig;
import androidx.health.platform.client.request.RequestContext;

/**
 * The app's side of a call to the Health Connect service: each request carries the context that
 * names the calling package, the client's SDK version and whether the app is in the foreground.
 */
public final class HealthClient {
    public final Context context;
    public final boolean inForeground;

    public HealthClient(Context context, boolean inForeground) {
        this.context = context;
        this.inForeground = inForeground;
    }

    public RequestContext requestContext() {
        // A new context is built on every call, and the package name is read each time; the third
        // argument is left null.
        return new RequestContext(this.context.getPackageName(), SdkConfig.SDK_VERSION, null, this.inForeground);
    }
}
