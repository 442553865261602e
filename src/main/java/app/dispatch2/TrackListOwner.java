/*
 * Groups what topic subscription needs: the messaging client, the app metadata, the token store
 * with its pending operations, the Play services connection, the context and a scheduler for
 * delayed work.
 */
package app.dispatch2;

import android.content.Context;

import app.rpc.ContextHolder;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Subscribes the app to messaging topics: it works through the pending operations of its token
 * store, with the messaging client, the app's metadata and its connection to Play services.
 */
public final class TrackListOwner {

    public final FirebaseMessaging messaging;
    public final WaypointRecord metadata;
    public final TokenStore store;
    public final ContextHolder rpc;
    public final Context context;
    public final ScheduledExecutorService scheduler;

    /**
     * Only stores its six arguments. Every collaborator is fixed for the owner's whole life, since
     * the fields are final.
     */
    public TrackListOwner(FirebaseMessaging messaging, WaypointRecord metadata, TokenStore store, ContextHolder rpc,
                          Context context, ScheduledExecutorService scheduler) {
        this.messaging = messaging;
        this.metadata = metadata;
        this.store = store;
        this.rpc = rpc;
        this.context = context;
        this.scheduler = scheduler;
    }
}
