/*
 * An array adapter with two row styles, chosen once by the constructor. The first constructor
 * builds icon rows from a Lap array held in data, inflated through the Activity held in owner; the
 * caller sets both fields after construction. The second uses a standard text row. It then marks
 * the ListView row checked for each position whose flag is set, so an alert dialog's multi-choice
 * list shows its preset choices.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.ListView;

import com.mivatec.R;

import app.chart.Lap;

public final class DialogChoiceAdapter extends ArrayAdapter
{
    /*
     * mode = 0: Icon View
     * mode = 1: Multi choice list of an alert dialog
     */
    public final int viewMode;
    public Object owner;
    public Object data;


    /**
     * Leaves owner and data null, so getView in this mode fails until they hold an Activity and a
     * Lap array.
     */
    public DialogChoiceAdapter(Context activity, int resId, Object[] items)
    {
        super(activity, resId, items);
        this.viewMode = 0;
    }


    /**
     * In mode 1, owner is the checkedItems of appcompat's alert parameters (its AlertController is
     * not public) and data is the list on which rows are marked checked.
     */
    public DialogChoiceAdapter(boolean[] owner, Context activity, int resId, CharSequence[] items, ListView data)
    {
        // text1 tells the base adapter which TextView inside resId receives each item's text.
        super(activity, resId, android.R.id.text1, items);
        this.viewMode = 1;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        switch (viewMode) {

            case 0:
                IconRowHolder holder;
                if (convertView == null) {
                    convertView = ((Activity) owner).getLayoutInflater().inflate(R.layout.image_text_row_1, parent, false);
                    holder = new IconRowHolder();
                    holder.iconView = (ImageView) convertView.findViewById(R.id.TImageTextRow1_ImageView_Icon);
                    holder.labelView = (TextView) convertView.findViewById(R.id.TImageTextRow1_TextView_Text);
                    convertView.setTag(holder);
                }
                else {
                    holder = (IconRowHolder) convertView.getTag();
                }

                // The row count comes from the array given to super, while labels and icons come
                // from data. A position past the end of data leaves the row unfilled.
                final Lap[] items = (Lap[]) data;
                if (position < items.length) {
                    final Lap lap = items[position];
                    if (lap != null) {
                        holder.labelView.setText(lap.name);
                        if (lap.image != null) {
                            holder.iconView.setImageBitmap(lap.image);
                        }
                        else {
                            holder.iconView.setImageResource(R.drawable.icon_default);
                        }
                    }
                }
                break;


            default:    // mode 1
                View view = super.getView(position, convertView, parent);

                // checkedItems is indexed by position with no bound check, so it must be at least
                // as long as the item list. False flags leave the list's own checked state alone.
                boolean[] checkedItems = (boolean[]) owner;
                if (checkedItems != null) {
                    if (checkedItems[position]) {
                        ListView list_view = (ListView) data;
                        list_view.setItemChecked(position, true);
                    }
                }
                return view;
        }
        // Reached only in mode 0, which fills and returns its own row.
        return convertView;
    }
}
