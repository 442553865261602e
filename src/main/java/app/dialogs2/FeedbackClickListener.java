/*
 * Turns a button click on an HtmlInfoDialog into a rating result on the hosting activity: kind 0
 * passes 4 and any other kind passes 3.
 */
package app.dialogs2;

import android.content.DialogInterface;

import com.mivatec.activity.MainActivity;

public final class FeedbackClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final HtmlInfoDialog dialog;
    public FeedbackClickListener(HtmlInfoDialog d, int k) { this.kind = k; dialog = d; }
    @Override
    public final void onClick(DialogInterface dialog1, int which) {
        // The listener must be a MainActivity or the cast throws a ClassCastException. Neither
        // branch dismisses the dialog here, so closing it is left to the call it makes.
        switch (kind) {
            case 0: {
                HtmlInfoDialog f = dialog;
                ((MainActivity) f.listener).handleRatingDialogResult(f, 4);
                break;
            }
            default: {
                HtmlInfoDialog f = dialog;
                ((MainActivity) f.listener).handleRatingDialogResult(f, 3);
                break;
            }
        }
    }
}
