/*
 * Holds the views of one equipment row plus the item bound to it. On a checkbox click it records
 * the new checked state in the owning adapter's map under the item's uuid. Within these files it
 * is stored as the tag of a ListView row.
 */
package app.dialogs2;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import equipment.EquipmentItem;

public final class CheckableRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public View rowView;
    public ImageView thumbView;
    public TextView nameView;
    public EquipmentItem item;
    public CheckBox checkBox;
    public WaypointRecord adapter;


    public CheckableRowHolder(View view)
    {
        super(view);
    }


    @Override
    public void onClick(View v)
    {
        if (v instanceof CheckBox) {
            CheckBox cb = (CheckBox) v;
            WaypointRecord adapter = this.adapter;
            if (adapter != null) {
                EquipmentItem item = this.item;
                if (item != null) {
                    String key = item.uuid;
                    boolean checked = cb.isChecked();
                    // adapter must be a CheckableCursorAdapter or this cast throws. The box
                    // already holds its new state here, because a CompoundButton toggles before it
                    // calls its click listener.
                    CheckableCursorAdapter adapter2 = (CheckableCursorAdapter) adapter;
                    HashMap checkedStates = adapter2.checkedStates;
                    if (checkedStates != null) {
                        checkedStates.put(key, checked);
                    }
                }
            }
        }
    }
}
