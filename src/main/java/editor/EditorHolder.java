/*
 * Serves either as a preference's summary provider or as a popup menu's click listener, depending
 * on where it is installed; the two entry points share only owner, which the menu path casts to
 * the duration dialog.
 */
package editor;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.ralrazo.dialog.DurationPickerDialog;
import strings.ActionType;

/**
 * A small callback whose job depends on kind; owner is what it works for. Kind 2 gives a list
 * preference its summary, the chosen entry. Kind 14 holds the training editor fragment, whose
 * touch helper starts a drag. Kind 15 takes the choice of the duration dialog's mode menu: the
 * items 0 to 2 are the dialog's three extra modes. The consent check keeps the starting activity
 * as owner.
 */
public final class EditorHolder implements Preference.SummaryProvider, PopupMenu.OnMenuItemClickListener {

    public final Object owner;
    public final int kind;

    public EditorHolder(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        // Only a ListPreference may use this; the summary is the entry shown for its current
        // value.
        return ((ListPreference) preference).getEntry();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        DurationPickerDialog dialog = (DurationPickerDialog) this.owner;
        // The item id indexes ActionType.valuesOf(3), so menu ids must run from 0; id 2 picks the
        // third mode.
        dialog.extraMode = ActionType.valuesOf(3)[item.getItemId()];
        dialog.updateMenuText();
        // Returning true marks the click as handled.
        return true;
    }
}
