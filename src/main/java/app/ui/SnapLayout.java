package app.ui;

/**
 * A layout manager that snaps its list to whole items; SnappyRecyclerView snaps only when its
 * layout manager is one.
 */
public interface SnapLayout {
}
