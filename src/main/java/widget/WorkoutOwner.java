package widget;

/**
 * The common base of view.FooterView and view.ContentView, which add nothing to it and exist only as
 * distinct types; no caller uses a member of it.
 */
public abstract class WorkoutOwner {
}
