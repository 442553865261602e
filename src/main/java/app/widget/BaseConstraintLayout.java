package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.NestedScrollingParent3;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base layout that plays the scroll parent role for the layouts that extend it.
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {
	public static final int DEFAULT_VALUE = 0;

	protected BaseConstraintLayout(Context context, AttributeSet attrs) {
		// The context and attributes of the extending layout, as it is inflated.
		super(context, attrs);
	}
}
