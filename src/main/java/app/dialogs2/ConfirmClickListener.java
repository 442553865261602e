/*
 * Routes a button click on a ChoiceDialogFragment to that fragment's listener as a numeric choice.
 * The kind fixed at construction picks both the value sent and how the dialog is closed.
 */
package app.dialogs2;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChoiceDialogFragment dialog;
    public ConfirmClickListener(ChoiceDialogFragment d, int k) { this.kind = k; dialog = d; }
    @Override
    public final void onClick(DialogInterface dialog1, int which) {
        // Kind 0 reports choice 1 and dismisses through the fragment. Every other kind reports
        // choice 0 and dismisses the DialogInterface passed to the click, so the same instance
        // class serves both buttons.
        switch (kind) {
            case 0: {
                ChoiceDialogFragment f = dialog;
                f.listener.onChoiceMade(1, f.tagId);
                f.dismiss();
                break;
            }
            default: {
                ChoiceDialogFragment f = dialog;
                f.listener.onChoiceMade(0, f.tagId);
                dialog1.dismiss();
                break;
            }
        }
    }
}
