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

/**
 * Cursor adapter for equipment rows that restores each checkbox from a key-to-Boolean map shared
 * with the dialog.
 */
public final class CheckableCursorAdapter extends CursorAdapter implements WaypointRecord
{
    public final HashMap checkedStates;


    public CheckableCursorAdapter(Activity context, HashMap checkedStates)
    {
        super(context, null, 0);
        this.checkedStates = checkedStates;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The holder is attached in newView, which always runs before bindView for a fresh view.
        CheckableRowHolder holder = (CheckableRowHolder) view.getTag();

        // Column indices depend on the provider's projection order; changing that order breaks
        // this mapping.
        final EquipmentItem item = new EquipmentItem();
        item.rowId = cursor.getLong(0);
        item.name = cursor.getString(1);
        item.setImageBytes(cursor.getBlob(2));
        item.description = cursor.getString(3);
        item.model = cursor.getString(4);
        item.serialNumber = cursor.getString(5);
        item.purchaseDate = cursor.getLong(6);
        item.totalDistance = cursor.getDouble(7);
        item.totalTime = cursor.getDouble(8);
        item.sortOrder = cursor.getInt(9);
        item.addedTime = cursor.getLong(10);
        item.key = cursor.getString(11);
        item.updatedTime = cursor.getLong(12);

        // The equipment key is used for the check memory
        final String equipmentId = item.key;

        // Default: Unchecked
        holder.checkBox.setChecked(false);

        // Set default if found in memory
        if (checkedStates != null && equipmentId != null && checkedStates.containsKey(equipmentId)) {
            Boolean checked = (Boolean) checkedStates.get(equipmentId);
            if (checked != null) {
                holder.checkBox.setChecked(checked);
            }
        }

        // The holder's item is replaced on every bind so a click updates the key of the row
        // currently shown.
        holder.item = item;
        holder.nameView.setText(item.name);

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
