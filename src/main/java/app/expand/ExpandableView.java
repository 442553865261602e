/*
 * A view that reports whether it is expanded.
 */
package app.expand;

/**
 * A view that can expand and collapse.
 */
public interface ExpandableView {
    boolean isExpanded();
}
