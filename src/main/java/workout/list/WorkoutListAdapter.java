/*
 * Binds workout rows from a database cursor to list item views. newView inflates the layout once
 * per view, looks up its children into a WorkoutViewHolder and stores that holder as the view's
 * tag. bindView later reads the holder back and fills it from the current cursor row. Column 6
 * picks between two layouts. Type 10 shows a card with a photo, an action button and a cancel
 * button. Every other type shows a workout row with a period header, stats and icons. Because
 * views are recycled, every field that a branch does not set keeps its value from the previous row
 * bound to that view.
 */
package workout.list;

import app.chart.ListClickListener;
import app.chart.SportPreferences;
import app.chart.SportType;
import app.chart.UnitFormatter;
import app.workout.WorkoutSegment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.CursorAdapter;

import java.lang.ref.WeakReference;

@SuppressWarnings({"WeakerAccess", "rawtypes"})
public final class WorkoutListAdapter extends CursorAdapter {

    public final Context appContext;
    public final UnitFormatter formatter;
    // Chooses the header label format: 0, 1 or 2 each use a different formatPeriod style, and 2
    // also adds a string prefix. Any other value leaves the label text unchanged.
    public int periodType = 1;
    public WorkoutSegment datapoint;
    public OptionsListener listener;

    // Starts with no cursor and flags 0, so the adapter neither requeries nor observes content by
    // itself; a cursor has to be supplied later.
    public WorkoutListAdapter(Context context) {
        super(context, null, 0);
        appContext = context.getApplicationContext();
        formatter = new UnitFormatter(context);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        Bitmap photo;
        boolean workoutBelongsToPeriod;

        // Column 6 holds the row type that selects the layout branch below.
        int activityType = cursor.getInt(6);

        if (activityType == 10) {

            // The cast relies on newView having stored a WorkoutViewHolder as the tag.
            WorkoutViewHolder holder = (WorkoutViewHolder) view.getTag();
            holder.itemType = activityType;
            holder.detailsGroup.setVisibility(View.GONE);
            holder.dateGroup.setVisibility(View.GONE);

            // A positive value in column 19 (canceled) hides the card's content too, so the row
            // shows nothing; the holder's other fields stay from its previous row.
            if (cursor.getInt(19) > 0) {
                ConstraintLayout constraintLayout = holder.contentLayout;
                constraintLayout.setVisibility(View.GONE);
            } else {

                holder.workoutId = cursor.getLong(17);

                // The content layout is made visible again because an earlier canceled row may
                // have hidden it on this recycled view.
                holder.contentLayout.setVisibility(View.VISIBLE);

                // When column 16 is null, the photo view keeps whatever bitmap the recycled view
                // last showed.
                byte[] imgByte = cursor.getBlob(16);
                if (imgByte != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    holder.photoView.setImageBitmap(bitmap);
                }

                Button btnUpload = holder.actionButton;
                // The text is set even when the button is hidden; INVISIBLE rather than GONE keeps
                // its space in the layout.
                String url = cursor.getString(14);
                btnUpload.setText(url);
                if (url != null && !url.isEmpty()) {
                    btnUpload.setVisibility(View.VISIBLE);
                } else {
                    btnUpload.setVisibility(View.INVISIBLE);
                }

                // The holder keeps this suffix so that its click handler can build the link for
                // the action button.
                holder.shareUrlSuffix = cursor.getString(15);

                cursor.getLong(17);
                // A positive value in column 18 shows the cancel button, whose click starts a
                // background task for holder.workoutId.
                int extParent = cursor.getInt(18);
                ImageButton cancelButton = holder.cancelButton;
                if (extParent > 0) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            // The column 7 icon is decoded up front but is used only for type 3 and unmatched
            // types. decodeByteArray gives null for bytes it cannot decode.
            byte[] typeIcon = cursor.getBlob(7);
            Bitmap bitmap = null;
            if (typeIcon != null) {
                bitmap = BitmapFactory.decodeByteArray(typeIcon, 0, typeIcon.length);
            }

            long workoutStart = cursor.getLong(8);

            String time = UnitFormatter.formatDate(2, workoutStart);

            // Column 9 is the id that is later looked up through SportType for the type icon.
            int workoutId = cursor.getInt(9);
            
            double distance = cursor.getDouble(10);
            String distanceStr = this.formatter.formatDistance(distance, 2, true);

            long duration = cursor.getLong(11);
            String durationStr = UnitFormatter.formatDuration(duration);

            // Column 5 is boxed because the holder stores workoutId as a Long.
            Long rawId = cursor.getLong(5);
            long start = cursor.getLong(1);
            int maxHeight = cursor.getInt(2);
            double ascent = cursor.getDouble(3);
            long descent = cursor.getLong(4);
            // For starts 100, 100 and 200 in column 1, rows 0 and 2 get a header and row 1 does
            // not. Row 0 always gets one.
            int position = cursor.getPosition();
            // A header is shown when this row starts a new period compared to the previous row.
            if (position > 0) {
                long start1 = cursor.getLong(1);
                cursor.moveToPosition(position - 1);
                long start2 = cursor.getLong(1);
                // The cursor must be moved back, because the reads below from columns 12 and 13
                // take the current row.
                cursor.moveToPosition(position);
                if (start1 != start2) {
                    workoutBelongsToPeriod = true;
                } else {
                    workoutBelongsToPeriod = false;
                }
            } else {
                workoutBelongsToPeriod = true;
            }

            WorkoutViewHolder holder = (WorkoutViewHolder) view.getTag();

            ConstraintLayout cl = holder.contentLayout;
            // This branch hides the content layout, which is used only by type 10, in case the
            // recycled view last held such a card.
            cl.setVisibility(View.GONE);

            ViewGroup dateGroup = holder.dateGroup;
            ViewGroup detailsGroup = holder.detailsGroup;
            // The date group is visible either way; only the details group with its click listener
            // depends on the header decision.
            if (workoutBelongsToPeriod) {
                dateGroup.setVisibility(View.VISIBLE);
                detailsGroup.setVisibility(View.VISIBLE);
                detailsGroup.setOnClickListener(new ListClickListener(3));
            } else {
                dateGroup.setVisibility(View.VISIBLE);
                detailsGroup.setVisibility(View.GONE);
            }

            holder.workoutId = rawId;
            holder.itemType = activityType;

            String title = cursor.getString(12);
            holder.nameText.setText(title);

            // Any positive count in column 13 marks the row as having a note.
            int count = cursor.getInt(13);
            boolean newNote = false;
            if (count > 0) {
                newNote = true;
            }
            holder.hasNote = newNote;

            TextView rawSpeedLabel = holder.distanceText;
            rawSpeedLabel.setText(distanceStr);

            String formatted = durationStr;
            TextView distanceLabel = holder.durationText;
            distanceLabel.setText(formatted);

            int periodType = this.periodType;
            TextView timeLabel = holder.speedText;

            // periodType is read for every bind, so a change takes effect on the next rebind.
            switch (periodType) {
                case 0:
                    String period = UnitFormatter.formatPeriod(3, start);
                    timeLabel.setText(period);
                    break;

                case 1:
                    String week = UnitFormatter.formatPeriod(2, start);
                    timeLabel.setText(week);
                    break;

                case 2:
                    String month = UnitFormatter.formatPeriod(1, start);
                    timeLabel.setText(context.getString(2131952459) + " " + month);
                    break;
            }

            // Column 2 is shown as a raw integer, without any formatting.
            String heightTxt = String.valueOf(maxHeight);
            TextView speedTextView = holder.heightText;
            speedTextView.setText(heightTxt);

            // Column 3 is formatted with the distance formatter, and column 4 with the duration
            // formatter.
            String ascentStr = this.formatter.formatDistance(ascent, 2, true);
            TextView heightTextView = holder.ascentText;
            heightTextView.setText(ascentStr);

            String descentStr = UnitFormatter.formatDuration(descent);
            TextView descentTextView = holder.descentText;
            descentTextView.setText(descentStr);

            ImageView imgView = holder.iconView;

            // Types 1, 4 and 5 show a fixed drawable on a fully transparent background and hide
            // the distance when it is not positive. Type 3 and any other type show the decoded
            // bitmap and always show the distance; a null bitmap leaves the view with no picture.
            if (activityType == 1) {
                int color = Color.argb(0,0, 0,0 );
                imgView.setBackgroundColor(color);
                int photoId = 2131231295;
                imgView.setImageResource(photoId);
                if (distance > 0.0D) {
                    rawSpeedLabel.setVisibility(View.VISIBLE);
                } else {
                    rawSpeedLabel.setVisibility(View.INVISIBLE);
                }
            } else if (activityType == 3) {
                photo = bitmap;
                imgView.setImageBitmap(photo);
                rawSpeedLabel.setText(distanceStr);
                rawSpeedLabel.setVisibility(View.VISIBLE);
            } else if (activityType == 4) {
                int color = Color.argb(0,0, 0,0 );
                imgView.setBackgroundColor(color);
                int photoId = 2131231195;
                imgView.setImageResource(photoId);
                if (distance > 0.0D) {
                    rawSpeedLabel.setVisibility(View.VISIBLE);
                } else {
                    rawSpeedLabel.setVisibility(View.INVISIBLE);
                }
            } else if (activityType == 5) {
                int color = Color.argb(0,0, 0,0 );
                imgView.setBackgroundColor(color);
                int photoId = 2131231246;
                imgView.setImageResource(photoId);
                if (distance > 0.0D) {
                    rawSpeedLabel.setVisibility(View.VISIBLE);
                } else {
                    rawSpeedLabel.setVisibility(View.INVISIBLE);
                }
            } else {
                photo = bitmap;
                imgView.setImageBitmap(photo);
                rawSpeedLabel.setVisibility(View.VISIBLE);
            }

            String dateStr = time;
            TextView textView = holder.timeText;
            textView.setText(dateStr);

            // The sportLevel field of the looked-up SportType entry is used as the type icon's
            // drawable resource id.
            SportPreferences type = SportType.fromId(workoutId);
            int resId = type.sportLevel;
            ImageView typeView = holder.typeIcon;
            typeView.setImageResource(resId);
        }
    }

    @Override
    public final void onContentChanged() {
        super.onContentChanged();
    }


    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup view) {
        // Inflating with the parent but without attaching it gives the view the parent's layout
        // params, while leaving the adding of the view to the list.
        View v = LayoutInflater.from(view.getContext())
            .inflate(2131558749, view, false);

        WorkoutViewHolder vh = new WorkoutViewHolder(v);
        vh.rootView = v.findViewById(2131362671);
        vh.dateGroup = v.findViewById(2131363781);
        vh.typeIcon = v.findViewById(2131362672);
        vh.nameText = v.findViewById(2131362674);
        vh.timeText = v.findViewById(2131362663);
        vh.durationText = v.findViewById(2131362664);
        vh.distanceText = v.findViewById(2131362665);
        vh.iconView = v.findViewById(2131362675);

        RelativeLayout viewById = v.findViewById(2131362676);

        vh.detailsGroup = v.findViewById(2131363789);
        vh.speedText = v.findViewById(2131362670);
        vh.heightText = v.findViewById(2131362669);
        vh.ascentText = v.findViewById(2131362667);
        vh.descentText = v.findViewById(2131362668);

        vh.contentLayout = v.findViewById(2131363779);
        vh.photoView = v.findViewById(2131361932);
        Button button = v.findViewById(2131361931);
        vh.actionButton = button;
        // The holder itself listens to both buttons and tells them apart by view id.
        button.setOnClickListener(vh);
        ImageButton cancelButton = v.findViewById(2131361930);
        vh.cancelButton = cancelButton;
        cancelButton.setOnClickListener(vh);

        // The id stays -1 until a type 10 row with content, or any other row, is bound.
        vh.workoutId = - 1L;
        // The holder keeps only a weak reference to the adapter, so it does not keep the adapter
        // alive; the cancel click reads it back.
        vh.adapterRef = new WeakReference(this);
        v.setTag(vh);
        return v;
    }
}
