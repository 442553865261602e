/*
 * Button handler for the checkable sport dialog: on either button it passes the shared sports
 * array to the owner's listener, with false for mode 0 (cancel) and true for any other mode (OK),
 * then dismisses the dialog.
 */
package app.dialogs2;

import android.content.DialogInterface;

public final class CheckableSportSelectClickListener implements DialogInterface.OnClickListener {

	public final CheckableSportSelectDialog owner;
	public final int mode;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(mode){
		  case 0:
			 owner.listener.onItemsSelected(CheckableSportSelectDialog.sports, false);
                  owner.dismiss();
					break;
		  default:
			 owner.listener.onItemsSelected(CheckableSportSelectDialog.sports, true);
                  owner.dismiss();
					break;
		}
	}

	public CheckableSportSelectClickListener(CheckableSportSelectDialog owner, int id)
	{
		super();
		mode = id;
		this.owner = owner;
	}
}
