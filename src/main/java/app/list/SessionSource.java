package app.list;

/**
 * The items of a goal history list whose rows can be dragged.
 */
public interface SessionSource {
}
