/*
 * Binds TrainingGroup entries into TrainingCardHolder cards for a RecyclerView. Each bind sets the
 * visible card sections from groupType, the step label and color strip from stepType and
 * targetMode, and the size as a distance or a duration from monitorType. It also attaches fresh
 * touch listeners to the two handles. Every created holder shares the dispatcher passed to the
 * constructor. swipeHandler and editorRef are assigned from outside after construction and may
 * stay null; the touch listeners check them before starting a drag.
 */
package app.training.list;

import com.mivatec.R;

import editor.EditorHolder;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.chart.UnitFormatter;
import androidx.core.content.ContextCompat;
import app.dispatch2.TaggedDispatcher;
import training.TrainingGroup;
import strings.ActionType;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class TrainingCardAdapter extends RecyclerView.Adapter {
    public final TaggedDispatcher listener;
    public final UnitFormatter formatter;
    /**
     * Holds TrainingGroup entries; a null list counts as empty.
     */
    public final List items;
    /**
     * Drag helper used by the move handle; while null, pressing that handle does nothing.
     */
    public ItemTouchHelper swipeHandler;
    /**
     * When the remove handle is pressed, its owner is cast to RalraZoFragment to reach that
     * fragment's ItemTouchHelper.
     */
    public EditorHolder editorRef;

    @Override public final int getItemCount() {
        return ((this.items == null ? 0 : this.items.size()));
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When groupType is 0, visibility is left as the recycled holder had it.
        final TrainingCardHolder holderCast = (TrainingCardHolder) holder; List group = this.items; TrainingGroup entry = (TrainingGroup) group.get( position ); ActionType.ordinal( (holderCast.item = (TrainingGroup) group.get( position )).monitorType ); if(holderCast.item.groupType != 0){
            // Each listed case sets all five sections, so no visibility carries over from the
            // recycled item. Only case 1 shows contentLayout and fills countText with the group's
            // count.
            switch (ActionType.ordinal( holderCast.item.groupType )) {
                case 0: holderCast.contentLayout.setVisibility( View.GONE ); holderCast.pausedView.setVisibility( View.GONE ); holderCast.editView.setVisibility( View.GONE ); holderCast.cardView.setVisibility( View.VISIBLE ); holderCast.closeView.setVisibility( View.INVISIBLE ); holderCast.closeView.setVisibility( View.GONE ); break;
                case 1: holderCast.contentLayout.setVisibility( View.VISIBLE ); holderCast.pausedView.setVisibility( View.INVISIBLE ); holderCast.editView.setVisibility( View.INVISIBLE ); holderCast.cardView.setVisibility( View.GONE ); holderCast.closeView.setVisibility( View.GONE ); final String countRaw = String.valueOf( holderCast.item.count ); holderCast.countText.setText( countRaw ); break;
                case 2: holderCast.contentLayout.setVisibility( View.GONE ); holderCast.pausedView.setVisibility( View.VISIBLE ); holderCast.editView.setVisibility( View.VISIBLE ); holderCast.cardView.setVisibility( View.VISIBLE ); holderCast.closeView.setVisibility( View.GONE ); break;
                case 3: holderCast.contentLayout.setVisibility( View.GONE ); holderCast.pausedView.setVisibility( View.GONE ); holderCast.editView.setVisibility( View.GONE ); holderCast.cardView.setVisibility( View.GONE ); holderCast.closeView.setVisibility( View.VISIBLE ); break;
            }
        }

        // A stepType of 0 skips both the label and the color strip, so they stay as the recycled
        // holder had them. Mapped values outside 0 to 8 leave the label unchanged.
        int stepType = holderCast.item.stepType; if(stepType != 0){ final TextView typeLabel = holderCast.typeLabel; switch (ActionType.ordinal( stepType )) {
            case 0: typeLabel.setText( R.string.zone1 ); break;
            case 1: typeLabel.setText( R.string.zone2 ); break;
            case 2: typeLabel.setText( R.string.zone3 ); break;
            case 3: typeLabel.setText( R.string.zone4 ); break;
            case 4: typeLabel.setText( R.string.training_step_type_warmup ); break;
            case 5: typeLabel.setText( R.string.general ); break;
            case 6: typeLabel.setText( R.string.training_step_type_cooldown ); break;
            case 7: typeLabel.setText( R.string.training_set_editing ); break;
            case 8: typeLabel.setText( R.string.training_step_type_generic_training ); break;
            default: break;
        } int targetMode = ActionType.ordinal( holderCast.item.targetMode ); View colorView = holderCast.colorView; if(targetMode != 0){
            if(targetMode == 1 || targetMode == 2){
                setBackgroundColor( colorView, 2131100602 );
            }
        }else{
            // Step colors repeat in pairs. For example, mapped values 0 and 5 both give
            // trainingGreen, and 2 and 7 both give trainingOrange.
            switch (ActionType.ordinal( stepType )) {
                case 0: setBackgroundColor( colorView, R.color.trainingGreen ); break;
                case 1: setBackgroundColor( colorView, 2131100604 ); break;
                case 2: setBackgroundColor( colorView, R.color.trainingOrange ); break;
                case 3: setBackgroundColor( colorView, 2131100600 ); break;
                case 4: setBackgroundColor( colorView, 2131100600 ); break;
                case 5: setBackgroundColor( colorView, R.color.trainingGreen ); break;
                case 6: setBackgroundColor( colorView, 2131100604 ); break;
                case 7: setBackgroundColor( colorView, R.color.trainingOrange ); break;
                case 8: setBackgroundColor( colorView, R.color.trainingViolet ); break;
                default: break;
            }
        }
        }

        // entry.monitorType decides how size is shown. Mapped 0 gives a precise distance. Mapped 1
        // gives a duration from size cast to long, so 95.7 becomes 95. Any other value leaves
        // durationText as recycled.
        int goalKind = ActionType.ordinal( entry.monitorType ); final TextView durationText = holderCast.durationText; UnitFormatter formatter = this.formatter; if(goalKind != 0){
            if(goalKind == 1){
                durationText.setText( UnitFormatter.formatDuration( (long) entry.size ) );
            }
        }else{
            durationText.setText( formatter.formatDistancePrecise( entry.size, true ) );
        }

        // New listeners are made on every bind so that they refer to this holder. Mode 0 on the
        // remove button drags through the editor fragment, and mode 1 on the move button drags
        // through swipeHandler.
        holderCast.removeButton.setOnTouchListener( new GroupTouchListener( this, holderCast, 0 ) );
        holderCast.moveButton.setOnTouchListener( new GroupTouchListener( this, holderCast, 1 ) );
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // Every card inflates the same layout whatever viewType is, and gets the adapter's
        // dispatcher.
        return new TrainingCardHolder( LayoutInflater.from( parent.getContext() ).inflate( 2131558723, parent, false ), this.listener );
    }

    /**
     * Only a GradientDrawable background is recolored; any other background is left as it is.
     * colorId is a color resource, resolved against the view's context.
     */
    public static void setBackgroundColor(View view,int colorId) {
        Drawable background = view.getBackground(); if(background instanceof GradientDrawable){
            ((GradientDrawable) background).setColor( ContextCompat.getColor( view.getContext(), colorId ) );
        }
    }

    /**
     * The list is stored rather than copied, so later changes to it are seen by getItemCount and
     * by binding.
     */
    public TrainingCardAdapter(Context context,ArrayList<TrainingGroup> items,TaggedDispatcher listener) {this.formatter = new UnitFormatter( context ); this.items = items; this.listener = listener; }
}
