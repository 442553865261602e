package app.workout;

/**
 * The screen that a ThumbnailRenderer draws for; ShareActivity sets itself here while it shows
 * and clears the field when it closes.
 */
public interface StatsOwner {
}
