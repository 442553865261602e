/*
 * Binds plan history rows from a cursor to PlanHistoryViewHolder. Each row supplies an image blob
 * (column 7), a status (column 6) and a JSON progress summary (column 8) in the key format that
 * PlanProgress.toJson writes; the date range and the three training counts are shown as text.
 */
package app.planhistory;

import app.chart.CursorRecyclerAdapter;
import app.chart.UnitFormatter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.R;

import org.json.JSONObject;

public final class PlanHistoryAdapter extends CursorRecyclerAdapter {

	public UnitFormatter dateFormatter;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		LayoutInflater li = LayoutInflater.from(parent.getContext());
		View view = li.inflate(R.layout.list_item_plan_history, parent, false);
		PlanHistoryViewHolder vh = new PlanHistoryViewHolder(view);
		vh.iconView = view.findViewById(R.id.image_view);
		vh.dateView = view.findViewById(R.id.date);
		vh.totalView = view.findViewById(R.id.total_trainings);
		vh.doneView = view.findViewById(R.id.done_trainings);
		vh.lostView = view.findViewById(R.id.lost_trainings);
		vh.crownView = view.findViewById(R.id.crown_image);
		return vh;
	}

	@Override
	public final void bindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
		PlanHistoryViewHolder vh = (PlanHistoryViewHolder) viewHolder;

		long id = cursor.getLong(0);
		// The column indexes are fixed positions in the cursor supplied to this adapter.
		String data_str = cursor.getString(8);
		int status = cursor.getInt(6);
		
		long startTime = 0;
		long endTime = 0;
		int totalTrainings = 0;
		int doneTrainings = 0;
		int lostTrainings = 0;
		// Keys are read in order, so one missing key stops the rest; for example, without
		// "endtime", startTime keeps its parsed value, while endTime and all counts stay 0.
		try {
			JSONObject data = new JSONObject(data_str);
			startTime = data.getLong("starttime");
			endTime = data.getLong("endtime");
			totalTrainings = data.getInt("totaltrainings");
			doneTrainings = data.getInt("donetrainings");
			lostTrainings = data.getInt("losttrainings");
			int tzOffsetInMinutes = data.getInt("tzo");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		byte[] bitmap_byte_array = cursor.getBlob(7);
		Bitmap bitmap = null;
		if (bitmap_byte_array != null) {
			bitmap = BitmapFactory.decodeByteArray(bitmap_byte_array, 0,
					bitmap_byte_array.length);
		}
		// When the blob is missing or cannot be decoded, the image view is left as it was.
		if (bitmap != null) {
			vh.iconView.setImageBitmap(bitmap);
		}
		
		// Set the crown?
		if (status == 3) {
			// Status 3 shows the crown; every other status hides it explicitly, which resets
			// recycled holders.
			vh.crownView.setVisibility(View.VISIBLE);
		} else {
			vh.crownView.setVisibility(View.GONE);
		}
		
		// Both ends of the range use date style 3, the same style as the overview header.
		String text = UnitFormatter.formatDate(3, startTime) + " - " + UnitFormatter.formatDate(3, endTime);
		vh.dateView.setText(text);
		
		text = Integer.toString(totalTrainings);
		vh.totalView.setText(text);
		text = Integer.toString(doneTrainings);
		vh.doneView.setText(text);
		text = Integer.toString(lostTrainings);
		vh.lostView.setText(text);
	}
}
