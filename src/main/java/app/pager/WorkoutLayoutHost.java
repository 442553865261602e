package app.pager;

/**
 * The host of the live-workout pages, which reads its header and footer heights from it.
 */
public interface WorkoutLayoutHost {
}
