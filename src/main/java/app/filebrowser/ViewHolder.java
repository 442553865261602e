/*
 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
 */
package app.filebrowser;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public ImageView iconView;
    public ImageView checkView;
}
