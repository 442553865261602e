/*
 * Binds an array of ListItem rows into a fixed row layout that has a title, an optional icon and a
 * checkbox. Each inflated row is reused through a holder kept in its tag. Items are read straight
 * from the array by position, so a changed checked flag shows on the next getView.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatec.R;

public final class CheckListAdapter extends ArrayAdapter
{
    public final Context context;
    public final int layoutResId;
    public final ListItem[] items;
    public final boolean showCheckBoxes;


    /**
     * The context must be an Activity, because getView casts it to one to reach the layout
     * inflater; the FragmentActivity parameter guarantees this.
     */
    public CheckListAdapter(androidx.fragment.app.FragmentActivity context, ListItem[] items, boolean showCheckBoxes)
    {
        super(context, R.layout.text_row_4, items);
        this.context = context;
        this.items = items;
        this.layoutResId = R.layout.text_row_4;
        this.showCheckBoxes = showCheckBoxes;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SportItemViewHolder holder;
        // A null convertView means no row can be recycled, so the child views are looked up once
        // here and cached. Recycled rows skip findViewById by reading the holder back from the
        // tag.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            holder = new SportItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.TRecyclerDialogRow2_TextView_Text);
            holder.icon = (ImageView) convertView.findViewById(R.id.TRecyclerDialogRow2_Imageview_Icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.TRecyclerDialogRow2_Checkbox_Checked);
            convertView.setTag(holder);
        }
        else {
            holder = (SportItemViewHolder) convertView.getTag();
        }

        ListItem item;
        // A position past the array end, or a null item, leaves the row showing whatever the
        // recycled view already held.
        if (position < items.length) {
            item = items[position];
            if (item != null) {
                boolean checked = item.checked;
                holder.title.setText(item.label);

                // imageResId picks one of three states. A positive id is shown. A negative one
                // hides the icon and frees its space. Zero keeps the space empty, so labels line
                // up with rows that have icons.
                if (item.imageResId > 0) {
                    holder.icon.setImageResource(item.imageResId);
                    holder.icon.setVisibility(View.VISIBLE);
                }
                else if (item.imageResId < 0) {
                    holder.icon.setVisibility(View.GONE);
                }
                else {
                    holder.icon.setVisibility(View.INVISIBLE);
                }

                // The checked state is set in both branches so a recycled row never keeps a
                // previous item's check, even while the box is hidden.
                if (showCheckBoxes) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(checked);
                }
                else {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setChecked(checked);
                }
            }
        }
        return convertView;
    }
}
