/*
 * Serves as both a view-size callback and a LiveData observer for WorkoutFragment, with its
 * behaviour chosen by kind. Size callbacks store the measured height and rebuild the pager
 * adapter. Observed values are written into the screen or into its seven DatapointRecord fields.
 * State, GPS and sensor-state updates return at once, while workout, heart rate, location and any
 * other value end with every field refreshing.
 */
package app.pager;

import android.location.Location;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.chart.ViewCallback;
import app.workout.Workout;
import app.workout.model.GpsStatusEvent;
import app.workout.model.IntPair;

/**
 * The live-workout screen's listeners, told apart by kind. Kinds 0 and 5 hear the layout of the
 * top and the bottom panel and hand their heights on as the large and the small header height.
 * Kind 6 carries the screen to the plan check, which shows the training choice on it. The other
 * kinds watch the repository's live data: 9 the recording state, 3 the workout being recorded, 8
 * the GPS status, 10 the heart rate sensor's state, 1 the heart rate and the sensor battery, 4 the
 * location; every other update redraws the live fields.
 */
public final class TrainingPlan implements Observer, ViewCallback {
    public final WorkoutFragment owner;
    public final Fragment fragment;
    public final int kind;

    public TrainingPlan(WorkoutFragment owner, int kind) {
        this.owner = owner;
        // fragment is the same object as owner, held as a Fragment.
        this.fragment = owner;
        this.kind = kind;
    }

    @Override
    public void onViewChanged(View view) {
        WorkoutFragment screen = this.owner;
        // Kind 0 sets the large height; every other kind, not only 5, sets the small one.
        if (kind == 0) {
            screen.largeHeaderHeight = view.getHeight();
        } else {
            screen.smallHeaderHeight = view.getHeight();
        }
        // Runs after every height change, so the pages get the new value.
        screen.updatePagerAdapter();
    }

    @Override
    public void onChanged(Object value) {
        WorkoutFragment screen = this.owner;
        // The fields exist only between onCreateView and onDestroy.
        if (screen.bindableView0 == null || value == null) {
            return;
        }
        switch (kind) {
            case 9: {
                // The raw service state is stored, then mapped by getState to the control's
                // display state.
                screen.recordingStateHolder.state = (Integer) value;
                screen.applyRecordingState(screen.recordingStateHolder.getState());
                screen.updateKeepScreenIcons();
                return;
            }
            case 8: {
                GpsStatusEvent event = (GpsStatusEvent) value;
                screen.hasActiveSession = event.isInternetOn;
                screen.warningInputA = event.gpsError;
                screen.warningInputB = event.providerLocationMode;
                screen.warningInputC = event.gpsViewStatus;
                // Only the GPS view is redrawn; the other values are just stored on the screen.
                screen.gpsView.setGpsStatus(event.gpsViewStatus);
                return;
            }
            case 3: {
                for (DatapointRecord field : fields(screen)) {
                    field.workout = (Workout) value;
                }
                // break rather than return, so the fields refresh below with the new workout.
                break;
            }
            case 1: {
                IntPair sensor = (IntPair) value;
                // second is the sensor battery, and first is the heart rate given to every field.
                screen.hrSensorView.setBatteryState(sensor.second);
                for (DatapointRecord field : fields(screen)) {
                    field.heartRate = sensor.first;
                }
                break;
            }
            case 10: {
                screen.hrSensorView.setHrState((Integer) value);
                return;
            }
            case 4: {
                // A value that is not a Location changes no field but still triggers the refresh.
                if (value instanceof Location) {
                    for (DatapointRecord field : fields(screen)) {
                        field.location = (Location) value;
                    }
                }
                break;
            }
            default:
                break;
        }
        for (DatapointRecord field : fields(screen)) {
            field.refresh();
        }
    }

    private static DatapointRecord[] fields(WorkoutFragment screen) {
        // A new array on each call, listing the fields in order 0 to 6.
        return new DatapointRecord[]{screen.bindableView0, screen.bindableView1, screen.bindableView2, screen.bindableView3,
                screen.bindableView4, screen.bindableView5, screen.bindableView6};
    }
}
