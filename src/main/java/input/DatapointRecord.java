/*
 * A TextWatcher that parses the distance field again after each edit and shows or hides the
 * fragment's distanceHint. parse can also be used on its own as a static helper.
 */
package input;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

/**
 * Watches the distance input of the workout editor (kind 1): while the text is no number, the hint
 * under it shows.
 */
public final class DatapointRecord implements TextWatcher {
    public final WorkoutEditortFragmentV7 fragment;
    public final int kind;

    public DatapointRecord(WorkoutEditortFragmentV7 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    /** The typed distance in display units, 0 for no text, or -1 when the text is no number. */
    public static double parse(String text) {
        // Whitespace-only text counts as no distance, not as an error.
        if (text.trim().isEmpty()) {
            return 0.0D;
        }
        try {
            // The locale keyboard may type a comma as the decimal separator.
            double value = Double.parseDouble(text.trim().replace(',', '.'));
            // Negative numbers count as invalid, so "-3" gives -1 while "5,5" gives 5.5.
            // Double.parseDouble also accepts forms such as "1e3" or "12f".
            return value >= 0.0D ? value : -1.0D;
        } catch (NumberFormatException e) {
            return -1.0D;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so the form does not
        // shift as the text becomes valid.
        this.fragment.distanceHint.setVisibility(parse(s.toString()) < 0.0D ? View.VISIBLE : View.INVISIBLE);
    }
}
