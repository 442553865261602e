/*
 * Supplies one shared Callback instance that declares no members of its own.
 */
package app.fcm;

import callbacks.Callback;

public final class NoOpCallback implements Callback {
    public static final NoOpCallback instance = new NoOpCallback();
}
