package app.widget;

import androidx.core.view.NestedScrollingParent3;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base layout that plays the scroll parent role for the layouts that extend it.
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {
	public static final int DEFAULT_VALUE = 0;

	protected BaseConstraintLayout() {
		// Passes a null context and null attributes to ConstraintLayout.
		super(null, null);
	}
}
