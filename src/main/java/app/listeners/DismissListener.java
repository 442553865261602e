/*
 * Dialog button listener whose action code picks what a click does: cancel, dismiss, or nothing
 * beyond reading a constant. Cases 3 to 6, 11 and 12 dismiss. Cases 8, 9 and any code above 12
 * cancel, which also notifies any cancel listener.
 */
package app.listeners;

import app.ui.TrainingStepEditor;

import android.content.DialogInterface;

import com.mivatec.activity.EquipmentEditorActivity;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.ProviderLoginAcivity;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.presentation.healthconnect.HealthConnectSettingsActivity;
import com.mivatec.share.presentation.ShareActivity;

public final class DismissListener implements DialogInterface.OnClickListener {

	public final int action;

	public DismissListener(final int action) {
		this.action = action;
	}

	private final void handleClick(DialogInterface dialogInterface, int id) {
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id) {
		// Cases 0, 1, 2, 7 and 10 do not touch the dialog. Closing relies on the dialog's own
		// button handling, which for AlertDialog buttons dismisses after the click.
		switch (action) {
			case 0:
				return;
			case 1: {
				final int defaultState = ShareActivity.DEFAULT_STATE;
				return;
			}
			case 2: {
				final int defaultMode = TrainingStepEditor.DEFAULT_MODE;
				return;
			}
			case 3: {
				dialogInterface.dismiss();
				return;
			}
			case 4: {
				dialogInterface.dismiss();
				return;
			}
			case 5: {
				dialogInterface.dismiss();
				return;
			}
			case 6: {
				dialogInterface.dismiss();
				return;
			}
			case 7: {
				final int defaultFlag = EquipmentEditorActivity.DEFAULT_FLAG;
				return;
			}
			case 8: {
				final int defaultTab = MainActivity.DEFAULT_TAB;
				// Cancel rather than dismiss, so a cancel listener on the dialog also runs.
				dialogInterface.cancel();
				return;
			}
			case 9: {
				final int stateNone = ProviderLoginAcivity.STATE_NONE;
				dialogInterface.cancel();
				return;
			}
			case 10: {
				final int default_flag = WorkoutDetailsV2Activity.defaultFlag;
				return;
			}
			case 11: {
				final int defaultStatus = HealthConnectSettingsActivity.DEFAULT_STATUS;
				dialogInterface.dismiss();
				return;
			}
			case 12: {
				dialogInterface.dismiss();
				return;
			}
			default: {
				dialogInterface.cancel();
				return;
			}
		}
	}
}
