/*
 * Turns raw touches on a RecControlView into lock releases and recording commands. A press acts
 * only inside lockRect. A release chooses a command from the state read when the event arrived and
 * from x relative to lockRect, then hands the command to the control's callback.
 */
package app.textinput;

import android.view.MotionEvent;
import android.view.View;

import com.mivatec.widget.reccontrolview.RecControlView;

/**
 * Touches on a RecControlView (kind 1). A tap on the lock knob of a locked control (states 1 and
 * 3) lifts the knob and unlocks it (states 2 and 4). A tap on the pill sends the callback the
 * button that was hit: 1 record while ready to start, and on an unlocked control 2 stop on the
 * left half, 3 pause or 4 continue on the right half. The callback checks the state itself.
 */
public final class TouchListener implements View.OnTouchListener {
    public final RecControlView view;
    public final int kind;

    public TouchListener(RecControlView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RecControlView control = view;
        int state = control.getRecordingState();
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only states 1 and 3 act here, and state + 1 maps them to 2 and 4, so a press on
                // an unlocked knob does nothing.
                if ((state == 1 || state == 3) && control.lockRect.contains(x, event.getY())) {
                    control.animatorSet.start();
                    control.setRecordingState(state + 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (control.callback == null) {
                    return true;
                }
                if (state == RecControlView.STATE_START) {
                    control.callback.handleRecordingCommand(1);
                } else if (state == 2 || state == 4) {
                    // A release inside lockRect's horizontal span sends nothing; for example, with
                    // lockRect spanning x 100 to 200, x 50 sends 2 and x 250 sends 3 or 4.
                    if (x < control.lockRect.left) {
                        control.callback.handleRecordingCommand(2);
                    } else if (x > control.lockRect.right) {
                        control.callback.handleRecordingCommand(state == 2 ? 3 : 4);
                    }
                }
                v.performClick();
                return true;
            default:
                return true;
        }
    }
}
