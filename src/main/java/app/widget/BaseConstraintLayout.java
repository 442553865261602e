package app.widget;

import scrolling.ScrollParent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base layout that plays the scroll parent role for the layouts that extend it.
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements ScrollParent {
	public static final int DEFAULT_VALUE = 0;

	protected BaseConstraintLayout() {
		// Passes a null context and null attributes to ConstraintLayout.
		super(null, null);
	}
}
