/*
 * Adapter for LabeledCount items: the closed view shows the label in white, or empty text when
 * showText is false. Drop-down rows show labels in black, and any row whose count equals the count
 * of the item at selectedPosition is drawn orange. setSelectedPosition stores the index and
 * redraws.
 */
package app.chart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivatec.R;

import androidx.core.content.ContextCompat;

public final class SelectableArrayAdapter extends ArrayAdapter {
    public final Context context;
    public final boolean showText;
    /**
     * -1 means no selection; any index outside 0..getCount()-1 is treated the same way.
     */
    public int selectedPosition = -1;

    public SelectableArrayAdapter(Context context, int resource, LabeledCount[] objects, boolean showText) {
        super(context, resource, objects);
        this.context = context;
        this.showText = showText;
    }

    public final void setSelectedPosition(int n) {
        selectedPosition = n;
        notifyDataSetChanged();
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view;

        LabeledCount item1 = (LabeledCount) getItem(position);
        if (item1 != null) textView.setText(item1.label);

        // item2 stays null unless selectedPosition is in range, so getItem is never called with a
        // bad index.
        LabeledCount item2 = selectedPosition >= 0 && selectedPosition < getCount()
                ? (LabeledCount) getItem(selectedPosition) : null;

        // Matching is by count, not position: with a selected count of 5, every row with count 5
        // turns orange. The else branch resets recycled views to black.
        if (selectedPosition >= 0 && selectedPosition < getCount() && item1 != null && item2 != null && item1.count == item2.count)
            textView.setTextColor(ContextCompat.getColor(context, R.color.orange));
        else
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));

        return view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The closed view is built from the base adapter's drop-down view and then recoloured
        // white.
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view;

        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        LabeledCount item = (LabeledCount) getItem(position);
        if (showText) {
            if (item != null) textView.setText(item.label);
        } else
            textView.setText("");

        // The item, possibly null, is stored as the view's tag so it can be read back from the
        // view.
        view.setTag(item);
        return view;
    }
}
