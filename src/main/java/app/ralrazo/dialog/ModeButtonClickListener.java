/*
 * Handles the three buttons inside DurationPickerDialog, with the branch set by the action code
 * given at construction: 0 switches to time mode, 1 to distance mode, and any other code opens the
 * extra-mode popup. A mode switch changes only monitorType, then re-splits the unchanged
 * totalValue into the wheels and updates the button highlight.
 */
package app.ralrazo.dialog;

import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import editor.EditorHolder;

public final class ModeButtonClickListener implements View.OnClickListener {
    public final int action;
    public final DurationPickerDialog dialog;

    public ModeButtonClickListener(DurationPickerDialog durationPickerDialog, int n) {
        this.action = n;
        this.dialog = durationPickerDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default: {
                final DurationPickerDialog durationPickerDialog = this.dialog;
                durationPickerDialog.getClass();
                // The popup is anchored to the tapped button and themed through a wrapper around
                // the host activity. Its item ids 0 to 2 match the ordinals that updateMenuText
                // labels with the same strings.
                final PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(durationPickerDialog.listener, 2132017507), view);
                ((Menu) popupMenu.getMenu()).add(1, 0, 0, durationPickerDialog.getString(2131951977));
                ((Menu) popupMenu.getMenu()).add(1, 1, 1, durationPickerDialog.getString(2131952443));
                ((Menu) popupMenu.getMenu()).add(1, 2, 2, durationPickerDialog.getString(2131951739));
                popupMenu.setOnMenuItemClickListener(new EditorHolder(durationPickerDialog, 15));
                popupMenu.show();
                return;
            }
            case 1: {
                final DurationPickerDialog durationPickerDialog2 = this.dialog;
                durationPickerDialog2.monitorType = 1;
                durationPickerDialog2.updateDisplay();
                durationPickerDialog2.updateModeButtons();
                return;
            }
            case 0: {
                final DurationPickerDialog durationPickerDialog3 = this.dialog;
                durationPickerDialog3.monitorType = 2;
                durationPickerDialog3.updateDisplay();
                durationPickerDialog3.updateModeButtons();
                return;
            }
        }
    }
}
