/*
 * Each callback receives the request of the icon that was asked for.
 */
package app.icons;

/**
 * Told when an icon it asked for is ready to show, or has failed and only the placeholder is left.
 */
public interface IconTarget {
    void onIconPrepared(IconRequest target);

    void onIconFailed(IconRequest target);
}
