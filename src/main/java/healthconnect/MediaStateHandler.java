/*
 * Two callbacks, one for each media state change: mounted and unmounted.
 */
package healthconnect;

/**
 * Target of the storage-media broadcasts that EventReceiver kind 4 hands on.
 */
public interface MediaStateHandler {

    void onMediaMounted();

    void onMediaUnmounted();
}
