/*
 * A final WorkoutOwner subtype that adds nothing to what it inherits.
 */
package view;

import widget.WorkoutOwner;

public final class FooterView extends WorkoutOwner {
}
