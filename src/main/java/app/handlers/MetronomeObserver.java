/*
 * Copies LiveData values into MetronomeActivity and redraws. Kind 0 sets the running flag; any
 * other kind sets the display settings.
 */
package app.handlers;

import androidx.lifecycle.Observer;

import app.workout.model.DisplaySettings;
import com.mivatec.activity.MetronomeActivity;

public final class MetronomeObserver implements Observer {

    public final MetronomeActivity activity;
    public final int kind;

    public MetronomeObserver(MetronomeActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                // Unboxing means a null value would throw here.
                activity.active = (Boolean) value;
                activity.updateViews();
                break;

            default:
                DisplaySettings settings = (DisplaySettings) value;
                // A null value is ignored, so the activity keeps its settings and is not redrawn.
                if (settings != null) {
                    activity.settings = settings;
                    activity.updateViews();
                }
                break;
        }
    }
}
