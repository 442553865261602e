package app.layout;

import android.view.View;
import android.view.ViewTreeObserver;

import com.mivatec.activity.EquipmentEditorActivity;

/**
 * Waits for the first layout of the equipment editor's view, when the sport row has its size, and
 * then fits the sport icons into it (kind 1). It unregisters itself.
 */
public final class DatapointRecord implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final EquipmentEditorActivity activity;
    public final int kind;

    public DatapointRecord(View view, EquipmentEditorActivity activity, int kind) {
        this.view = view;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.updatePhotoThumbnails();
    }
}
