/*
 * Handles a checked-state change by the listener's kind, and only kind 0 has a branch. Kind 0
 * records the notification switch on the plan configurator activity. When notifications are turned
 * on under Android 12 or later and exact alarms cannot be scheduled, it replaces any fragment
 * under "DIALOG_TAG" with a message dialog. That dialog's buttons are PlanDialogClickListener
 * kinds 1 and 2. The switch state is then saved to the activity's shared preferences under a key
 * read from a string resource.
 */
package app.handlers;

import app.chart.SportType;
import app.common.AppContext;

import app.dialogs.MessageDialogFragment2;
import com.google.android.material.internal.MaterialCheckable;
import com.google.android.material.internal.CheckableGroup;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.chip.Chip;
import com.mivatec.activity.PlanConfiguratorActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Selects the branch in onCheckedChanged; any value other than 0 does nothing.
     */
    public final int kind;
    /**
     * For kind 0 this must be a PlanConfiguratorActivity, since it is cast to one without a check.
     */
    public final KeyEvent.Callback target;

    public CheckedChangeListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                PlanConfiguratorActivity a = (PlanConfiguratorActivity)target;
                // Set before the permission check, so the preference written below always holds
                // the new switch state, even while the dialog is up.
                a.notification = isChecked;

                // The dialog appears only when the switch is turned on, on API 31 or later, and
                // the exact-alarm check fails; turning it off never shows it.
                if (
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                isChecked &&
                                !SportType.canScheduleExactAlarms(a)
                ) {
                    FragmentManager fm = a.getSupportFragmentManager();
                    Fragment existing = fm.findFragmentByTag("DIALOG_TAG");
                    final MessageDialogFragment2 dialog;

                    FragmentTransaction ft = fm.beginTransaction();
                    // Removing any fragment under the shared tag first keeps two dialogs with that
                    // tag from stacking; this transaction is committed before show adds the new
                    // one.
                    if (existing != null) ft.remove(existing);

                    ft.commit();

                    // Three strings joined with single spaces into one message body.
                    String body =
                            a.getString(2131952205) +
                                    " " + a.getString(2131952207) +
                                    " " + a.getString(2131952209);

                    String title = a.getString(
                            2131951640
                    );

                    String positive = a.getString(
                            2131951732
                    );

                    String negative = a.getString(
                            2131951721
                    );

                    // Positive button: kind 1 opens the exact-alarm settings. Negative button:
                    // kind 2 unchecks the notification box.
                    PlanDialogClickListener pdl2 =
                            new PlanDialogClickListener(a, 1);

                    PlanDialogClickListener pdl1 =
                            new PlanDialogClickListener(a, 2);

                    dialog = new MessageDialogFragment2(title, body, positive, negative, pdl2, pdl1);
                    dialog.show(fm, "DIALOG_TAG");
                }

                String str = a.getString(
                        2131952981
                );

                // apply writes in the background, so this call does not block the click.
                SharedPreferences.Editor ed = a.prefs.edit();
                ed.putBoolean(str, a.notification);
                ed.apply();
                break;

            // The chip-group kind (default branch) reads Chip's private listeners: moved to CheckedChangeListenerParts.java.
        }
    }
}
