/*
 * Caches one monitor-option row's label and color swatch for reuse.
 */
package app.training.list;

import android.view.View;
import android.widget.TextView;

public final class ColorGroupHolder { public TextView label; public View colorView; }
