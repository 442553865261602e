/*
 * Button handler for the sport selection dialog: mode 0, used by OK, reports the shared sports
 * array with true; any other mode, used by cancel, reports it with false; both then dismiss the
 * dialog.
 */
package app.dialogs2;

import android.content.DialogInterface;

public final class SportSelectDialogClickListener implements DialogInterface.OnClickListener {

	public final SportSelectDialog owner;
	public final int mode;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(mode){
		  case 0:
			 owner.listener.onItemsSelected(SportSelectDialog.sports, true);
                  owner.dismiss();
					break;
		  default:
			 owner.listener.onItemsSelected(SportSelectDialog.sports, false);
                  owner.dismiss();
					break;
		}
	}

	public SportSelectDialogClickListener(SportSelectDialog owner, int id)
	{
		super();
		mode = id;
		this.owner = owner;
	}
}
