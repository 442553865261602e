package app.workout2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;
import com.mivatec.fragments.crop.CropFragment;

import androidx.appcompat.app.AlertDialog;

/**
 * Handles two dialogs on the crop screen, chosen by mode. Mode 0 maps the chosen item to a map
 * type, applies it to the map and stores it in preferences. Any other mode closes the confirm
 * dialog and shows a spinner dialog. It then starts CropCompletionTask in mode 0 on the fragment's
 * executor, and that task later dismisses the spinner.
 */
public final class CropDialogClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final CropFragment fragment;

	public CropDialogClickListener(CropFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0: {
				CropFragment e = fragment;
				// Items 0, 1 and 2 map to normal, satellite and terrain. Any other index falls
				// back to normal.
				switch (which) {
					case 0:
						e.mapType = GoogleMap.MAP_TYPE_NORMAL;
						break;
					case 1:
						e.mapType = GoogleMap.MAP_TYPE_SATELLITE;
						break;
					case 2:
						e.mapType = GoogleMap.MAP_TYPE_TERRAIN;
						break;
					default:
						e.mapType = GoogleMap.MAP_TYPE_NORMAL;
						break;
				}
				e.googleMap.setMapType(e.mapType);
				SharedPreferences.Editor ed = e.preferences.edit();
				ed.putInt("CropMapType", e.mapType);
				// apply() writes the choice without blocking the click handler.
				ed.apply();
				break;
			}
			default: {
				// show a progress dialog and save the cropped workout in the background
				CropFragment e = fragment;
				dialog.cancel();
				AlertDialog.Builder builder = new AlertDialog.Builder(e.context);
				View view = new ProgressBar(e.context);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				builder.setView(view);
				(e.progressDialog = builder.create()).show();
				CropCompletionTask task = new CropCompletionTask(e, 0);
				e.executor.execute(task);
				break;
			}
		}

	}
}
