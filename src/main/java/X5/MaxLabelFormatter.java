/*
 * A one-method callback that turns a numeric axis maximum into display text, using a Context.
 */
package X5;

import android.content.Context;

/**
 * Writes the top value of a GlobalGoalHistoryView's axis, in place of the plain number.
 */
public interface MaxLabelFormatter {

    String getMaxLabel(double value, Context context);
}
