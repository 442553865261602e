/*
 * Shows equipment rows from a cursor, each with a thumbnail, a name and a checkbox. Check states
 * live in a map keyed by equipment uuid, shared with whoever passed it in. newView builds a row
 * and its CheckableRowHolder, and bindView fills that row from the current cursor position. The
 * holder writes each checkbox click back into the same map, so checks survive scrolling and row
 * reuse.
 */
package app.dialogs2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatec.R;

import java.util.HashMap;

import androidx.cursoradapter.widget.CursorAdapter;
import equipment.EquipmentItem;

public final class CheckableCursorAdapter extends CursorAdapter implements WaypointRecord
{
    public final HashMap checkedStates;


    /**
     * Starts with no cursor, so rows appear only once a cursor is swapped in. The map is kept by
     * reference, so writes from the holders and from outside are seen by bindView.
     */
    public CheckableCursorAdapter(Activity context, HashMap checkedStates)
    {
        super(context, null, 0);
        this.checkedStates = checkedStates;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        CheckableRowHolder holder = (CheckableRowHolder) view.getTag();

        // Columns are read by fixed index 0 to 12, so the cursor must deliver the equipment
        // columns in exactly this order. A new EquipmentItem is built on each bind, so every
        // holder owns its own item.
        final EquipmentItem item = new EquipmentItem();
        item.id = cursor.getLong(0);
        item.name = cursor.getString(1);
        item.setImage(cursor.getBlob(2));
        item.type = cursor.getString(3);
        item.brand = cursor.getString(4);
        item.model = cursor.getString(5);
        item.inUse = cursor.getLong(6);
        item.additional = cursor.getDouble(7);
        item.notify = cursor.getDouble(8);
        item.status = cursor.getInt(9);
        item.version = cursor.getLong(10);
        item.uuid = cursor.getString(11);
        item.retiredDate = cursor.getLong(12);

        // The equipment key is used for the check memory
        final String equipmentId = item.uuid;

        // Default: Unchecked
        holder.checkBox.setChecked(false);

        // Set default if found in memory
        if (checkedStates != null && equipmentId != null && checkedStates.containsKey(equipmentId)) {
            // A key stored with a null value keeps the unchecked default set above.
            Boolean checked = (Boolean) checkedStates.get(equipmentId);
            if (checked != null) {
                holder.checkBox.setChecked(checked);
            }
        }

        holder.item = item;
        holder.nameView.setText(item.name);

        // Items without an image fall back to the default icon, so a recycled row never shows
        // another item's thumbnail.
        Bitmap iconImage = item.image;
        if (iconImage != null) {
            holder.thumbView.setImageBitmap(iconImage);
        }
        else {
            holder.thumbView.setImageResource(R.drawable.icon_default);
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_multiselect_row_1, parent, false);
        CheckableRowHolder holder = new CheckableRowHolder(v);
        // The holder needs the adapter to reach the shared map when its checkbox is clicked. Only
        // the checkbox gets the click listener, so tapping elsewhere on the row changes nothing.
        holder.adapter = this;
        holder.rowView = v.findViewById(R.id.TImageMultiSelectRow1_LinearLayout_RootElement);
        holder.thumbView = (ImageView) v.findViewById(R.id.TImageTextRow1_ImageView_Icon);
        holder.nameView = (TextView) v.findViewById(R.id.TImageTextRow1_TextView_Text);
        holder.checkBox = (CheckBox) v.findViewById(R.id.TImageMultiSelectRow1_CheckBox_Selected);
        holder.checkBox.setOnClickListener(holder);
        v.setTag(holder);
        return v;
    }
}
