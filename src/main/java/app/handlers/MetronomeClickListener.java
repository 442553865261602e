/*
 * Maps each metronome button, by kind, to one change in the activity's settings followed by
 * saveSettings. The changes are toggling units, picking a scale, stepping the beats per minute, or
 * toggling running while recording.
 */
package app.handlers;

import android.view.View;

import app.workout.model.ScaleFactor;
import com.mivatec.activity.MetronomeActivity;

public final class MetronomeClickListener implements View.OnClickListener {

    public final MetronomeActivity activity;
    public final int kind;
    
    public MetronomeClickListener(MetronomeActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        MetronomeActivity a = activity;
        switch (this.kind) {
            case 0:
                // XOR with true flips the flag.
                a.settings.isMetric ^= true;

                a.saveSettings();
                break;

            case 1:
                // Kinds 1, 2 and 3 select ONE, THREEQUARTERS and FOURQUARTERS.
                a.settings.scale = ScaleFactor.ONE;

                a.saveSettings();
                break;

            case 2:
                a.settings.scale = ScaleFactor.THREEQUARTERS;

                a.saveSettings();
                break;

            case 3:
                a.settings.scale = ScaleFactor.FOURQUARTERS;

                a.saveSettings();
                break;

            case 4:
                // The beats per minute stay within 50..255; at a bound the click neither changes nor saves
                // anything.
                if (a.settings.bpm > 50) {
                    // For example, 51 becomes 50, and later clicks at 50 are ignored.
                    a.settings.bpm = a.settings.bpm - 1;

                    a.saveSettings();
                }
                break;

            case 5:
                if (a.settings.bpm < 255) {
                    // For example, 254 becomes 255, and later clicks at 255 are ignored.
                    a.settings.bpm = a.settings.bpm + 1;

                    a.saveSettings();
                }
                break;

            default:
                // Any kind above 5 or below 0 toggles this flag.
                a.settings.runWhileRecording ^= true;

                a.saveSettings();
                break;
        }
    }
}
