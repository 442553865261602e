/*
 * Ties a TextInputLayout's end icon to a checked flag: updateIcon activates the icon and refreshes
 * its drawable state, and iconChecked caches the last value it pushed.
 */
package app.textinput;

import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The drop-down end icon of a text input layout around an AutoCompleteTextView: the icon is
 * checked while the drop-down list shows; popupShowing keeps the state that was last seen.
 */
public class StatsOwner extends EndIconDelegate {
    public final TextInputLayout layout;
    public final AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;
    public boolean iconChecked;

    public StatsOwner(TextInputLayout layout, AutoCompleteTextView autoCompleteView) {
        this.layout = layout;
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public void updateIcon(boolean checked) {
        // The layout calls are skipped when the flag is unchanged, so repeated updates with the
        // same value do not redraw the icon.
        if (iconChecked != checked) {
            iconChecked = checked;
            layout.setEndIconActivated(checked);
            layout.refreshEndIconDrawableState();
        }
    }
}
