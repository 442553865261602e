/*
 * Whatever implements it is also an ActivityHost; the state and the error come as plain ints.
 */
package connection;

import app.ui.ActivityHost;

/**
 * The host of the account connection: told when the connection is made, lost, changes its state or
 * fails.
 */
public interface ConnectionListener extends ActivityHost {
    void onConnected();

    void onDisconnected();

    void onStatusChanged(int state);

    void onError(int error);
}
