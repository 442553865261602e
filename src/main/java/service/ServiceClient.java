/*
 * Holds only a connected flag next to the context it was built with. connect and disconnect just
 * set that flag, and callers read connected directly.
 */
package service;

import android.content.Context;

/**
 * The main screen's client of the app's services: connected while the screen exists (from its
 * creation to its destruction). Nothing is read through it; it holds the connection state.
 */
public final class ServiceClient {
    public final Context context;
    public boolean connected;

    public ServiceClient(Context context) {
        this.context = context;
    }

    public void connect() {
        this.connected = true;
    }

    public void disconnect() {
        this.connected = false;
    }
}
