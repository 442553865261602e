/*
 * Creates one ServiceClient per process from the application context, on first use, and returns it
 * to every caller.
 */
package healthconnect;

import android.content.Context;

import service.ServiceClient;

/**
 * Hands out the service client of the app, one for the process.
 */
public final class ServiceLocator {
    private static ServiceClient client;

    private ServiceLocator() {
    }

    /**
     * Synchronized so that two first calls at once can't build two clients.
     */
    public static synchronized ServiceClient getClient(Context context) {
        if (client == null) {
            client = new ServiceClient(context.getApplicationContext());
        }
        return client;
    }
}
