/*
 * Caches the views of one list row in the row's tag, so a recycled row is rebound without looking
 * them up again.
 */
package app.laptime;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView amountText;
    public View barView;
    public View bottomDivider;
    public View footerView;
    public ImageView iconView;
    public TextView labelText;
    public TextView percentText;
    public View rowLayout;
    public View topDivider;
    public TextView durationText;
}
