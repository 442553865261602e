/*
 * Handles the two buttons of SelectTrainingDialog by starting a task on the hosting
 * PlanConfiguratorActivity and then closing the dialog. Kind 0 starts task 1 and any other kind
 * starts task 0.
 */
package app.dialogs2;

import android.content.DialogInterface;

import com.mivatec.activity.PlanConfiguratorActivity;

public final class SelectTrainingClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final SelectTrainingDialog dialog;
    public SelectTrainingClickListener2(SelectTrainingDialog d, int k) { this.kind = k; dialog = d; }
    @Override
    public final void onClick(DialogInterface dialog1, int which) {
        switch (kind) {
            case 0: {
                SelectTrainingDialog f = dialog;
                ((PlanConfiguratorActivity) f.listener).startTask(1);
                dialog1.dismiss();
                break;
            }
            default: {
                SelectTrainingDialog f = dialog;
                ((PlanConfiguratorActivity) f.listener).startTask(0);
                dialog1.dismiss();
                break;
            }
        }
    }
}
