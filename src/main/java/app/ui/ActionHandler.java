/*
 * A one-method callback interface with no arguments and no return value.
 */
package app.ui;

/**
 * Target of a broadcast that EventReceiver hands on: onBroadcast runs when the broadcast arrives.
 */
public interface ActionHandler {

    void onBroadcast();
}
