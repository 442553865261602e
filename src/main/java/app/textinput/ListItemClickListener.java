/*
 * Routes a row tap to one of three dialogs by kind, casting target to match; kinds other than 1 to
 * 3 do nothing. The row position indexes the dialog's static item array, so the rows must be in
 * that array's order. A check changes the ListItem in place, and notifyDataSetChanged then redraws
 * the rows from it.
 */
package app.textinput;

import android.view.View;
import android.widget.AdapterView;

import app.dialogs2.CheckableSportSelectDialog;
import app.dialogs2.ChoiceDialogFragment;
import app.dialogs2.ListItem;
import app.dialogs2.SportSelectDialog;

/**
 * A tap on a row of a dialog's list; the kind picks the dialog:
 * <ul>
 * <li>1: a ChoiceDialogFragment: with checkboxes the row's check flips; without them the row's
 * index is reported to the listener and the dialog closes;</li>
 * <li>2: a CheckableSportSelectDialog: the sport's check flips;</li>
 * <li>3: a SportSelectDialog: the sport's check flips.</li>
 * </ul>
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int kind;

    public ListItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 1: {
                ChoiceDialogFragment dialog = (ChoiceDialogFragment) target;
                if (dialog.checkboxVisible) {
                    toggle(ChoiceDialogFragment.choices[position]);
                    dialog.adapter.notifyDataSetChanged();
                } else {
                    // Without checkboxes, a tap is the final choice: the listener gets the index
                    // and the dialog's tagId before the dialog closes.
                    dialog.listener.onChoiceMade(position, dialog.tagId);
                    dialog.dismiss();
                }
                return;
            }
            case 2: {
                CheckableSportSelectDialog dialog = (CheckableSportSelectDialog) target;
                toggle(CheckableSportSelectDialog.sports[position]);
                dialog.adapter.notifyDataSetChanged();
                return;
            }
            case 3: {
                SportSelectDialog dialog = (SportSelectDialog) target;
                toggle(SportSelectDialog.sports[position]);
                dialog.adapter.notifyDataSetChanged();
                return;
            }
            default:
        }
    }

    public static void toggle(ListItem item) {
        // Flips the flag on the item itself, so every list that reads the same static array sees
        // the change.
        item.checked = !item.checked;
    }
}
