/*
 * Binds rows from the offers query to PlanOfferViewHolder. Each holder keeps the offer's id, uuid,
 * JSON and raw image bytes, so its click handler can open the plan configurator without returning
 * to the cursor. PlanOverviewFragment assigns both fields: context in onActivityCreated, and
 * fragment in onStart, which onStop clears again.
 */
package app.planhistory;

import app.chart.CursorRecyclerAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.R;

import java.lang.ref.WeakReference;

public final class PlanOfferAdapter extends CursorRecyclerAdapter {

	public PlanOverviewFragment fragment;
	public Context context;
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		LayoutInflater li = LayoutInflater.from(parent.getContext());
		View view = li.inflate(R.layout.list_item_goal, parent, false);
		PlanOfferViewHolder vh = new PlanOfferViewHolder(view);
		vh.configureButton = (Button) view.findViewById(R.id.configure_plan_button);
		// The holder is its own click listener; onClick reads the attributes stored at bind time.
		vh.configureButton.setOnClickListener(vh);
		vh.iconView = view.findViewById(R.id.image_view);
		// Stays -1 until the holder is first bound.
		vh.planId = -1L;
		// The holder reaches the fragment through this adapter; the weak reference keeps the
		// holder from keeping the adapter alive.
		vh.adapterRef = new WeakReference<PlanOfferAdapter>(this);
		return vh;
	}

	@Override
	public final void bindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
		PlanOfferViewHolder vh = (PlanOfferViewHolder) viewHolder;

		Long id = cursor.getLong(0);
		String uuid = cursor.getString(1);
		int position = cursor.getInt(2);
		long lastChanged = cursor.getLong(3);
		long lastUpdate = cursor.getLong(4);
		int disabled = cursor.getInt(5);
		
		byte[] bitmap_byte_array = cursor.getBlob(6);
		Bitmap bitmap = null;
		if (bitmap_byte_array != null) {
			bitmap = BitmapFactory.decodeByteArray(bitmap_byte_array, 0,
					bitmap_byte_array.length);
		}
		
		String buttonText = cursor.getString(7);
		String headline1 = cursor.getString(8);
		String data = cursor.getString(11);

		// Image
		if (bitmap != null) {
			vh.iconView.setImageBitmap(bitmap);
		}
		
		// Store ad attributes in holder
		vh.planId = id;
		// Column 7 is the button caption, and column 11 the offer JSON that the click handler
		// parses.
		vh.configureButton.setText(buttonText);
		vh.planJson = data;
		vh.adUuid = uuid;
		// The undecoded bytes are kept so they can be passed on as an intent extra.
		vh.bitmapBytes = bitmap_byte_array;
	}
}
