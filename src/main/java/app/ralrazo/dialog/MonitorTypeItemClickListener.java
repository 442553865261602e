/*
 * Applies a tapped monitor-type option to the row being edited, then closes the dialog.
 */
package app.ralrazo.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.mivatec.presentation.ui.fragment.ralrazo.RalraZoFragment;

import java.util.List;

import app.training.list.TrainingListAdapter;
import strings.ActionType;
import training.TrainingGroup;

public final class MonitorTypeItemClickListener implements AdapterView.OnItemClickListener {
    public final TrainingListAdapter adapter;
    public final MonitorTypeDialog dialog;

    public MonitorTypeItemClickListener(final MonitorTypeDialog dialog, final TrainingListAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        final MonitorTypeDialog dialog = this.dialog;
        final TrainingListAdapter adapter = this.adapter;
        dialog.getClass();
        // A tap past the adapter's count or on a null item changes nothing, but the dialog still
        // closes.
        if (pos < adapter.getCount()) {
            final MonitorOption item = (MonitorOption) adapter.getItem(pos);
            if (item != null) {
                final SuspendingCallback selectionState = dialog.selectionState;
                final RalraZoFragment fragment = (RalraZoFragment) selectionState.source;
                fragment.getClass();
                ((TrainingGroup) ((List) selectionState.target).get(selectionState.position)).stepType = ActionType.valuesOf(9)[item.value];
                fragment.adapter.notifyItemRangeChanged(selectionState.position, 1, null);
            }
        }
        dialog.dismiss();
    }
}
