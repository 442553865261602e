/*
 * When the dialog appears, gives its negative button wrap-content layout params with 20-pixel left
 * and right margins. It casts to the androidx AlertDialog and uses the button unchecked, so the
 * dialog must be one and must have that button.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public final class ButtonMarginListener implements DialogInterface.OnShowListener
{
	@Override
	public void onShow(final DialogInterface dialogInterface)
	{
		final AlertDialog alertDialog = (AlertDialog) dialogInterface;

		final View negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 0, 20, 0);
		negativeButton.setLayoutParams(layoutParams);
	}
}
