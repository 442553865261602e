/*
 * Button handler for the plan configurator's dialogs, chosen by kind. Kind 0 clears the activity's
 * showDialog flag, kind 1 opens the exact-alarm settings, and other kinds uncheck the notification
 * box. Every kind dismisses the dialog afterwards.
 */
package app.handlers;

import app.chart.SportType;

import android.content.DialogInterface;

import com.mivatec.activity.PlanConfiguratorActivity;

public final class PlanDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final PlanConfiguratorActivity activity;

    public PlanDialogClickListener(PlanConfiguratorActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.showDialog = false;
                dialog.dismiss();
                break;

            case 1:
                PlanConfiguratorActivity pca = activity;
                
                SportType.openExactAlarmSettings(pca);
                dialog.dismiss();
                break;

            default:
                activity.notifiyChkBox.setChecked(false);
                dialog.dismiss();
                break;
        }
    }
}
