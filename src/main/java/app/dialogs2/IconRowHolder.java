package app.dialogs2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the icon and label views of one icon row so they are looked up once.
 */
public final class IconRowHolder
{
    public ImageView iconView;
    public TextView labelView;
}
