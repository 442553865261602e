/*
 * Button handler for DeleteWarningDialogFragment in which kind selects the action: 0 only
 * dismisses, and any other kind first calls onDeleteConfirmed when the owner's listener is set,
 * then dismisses.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DeleteWarningClickListener implements DialogInterface.OnClickListener
{
	public final int kind;
	public final DeleteWarningDialogFragment owner;

	/**
	 * DeleteWarningDialogFragment uses kind 1 for its positive button and 0 for its negative one.
	 */
	public DeleteWarningClickListener(DeleteWarningDialogFragment owner, int kind)
	{
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (kind)
		{
			case 0:
			{
				DeleteWarningDialogFragment owner = this.owner;

				DeleteWarningListener listener = owner.listener;
				owner.dismiss();
			} break;

			default:
			{
				DeleteWarningDialogFragment owner = this.owner;

				DeleteWarningListener listener = owner.listener;
				if (listener != null)
				{
					listener.onDeleteConfirmed();
				}
				owner.dismiss();
			} break;
		}
	}
}
