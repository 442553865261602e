package app.dialogs2;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder Objekt zum Erzeugen der einzelnen Sport Views im Alert Dialog
 */
public final class SportItemViewHolder {
	public TextView title;
	public ImageView icon;
	public CheckBox checkBox;
}
