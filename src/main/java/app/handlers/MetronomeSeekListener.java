/*
 * Converts the seek bar position into the metronome volume and saves on every progress change.
 * Changes not made by the user also save, since fromUser is not checked.
 */
package app.handlers;

import android.widget.SeekBar;

import com.mivatec.activity.MetronomeActivity;

public final class MetronomeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MetronomeActivity activity;


    public MetronomeSeekListener(MetronomeActivity a) {
        this.activity = a;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MetronomeActivity a = activity;
        // Progress 0 maps to volume 10, and each step adds 10, so progress 4 gives 50.
        a.settings.volume = (progress + 1) * 10;

        a.saveSettings();
    }

    /**
     * Touch start and stop need no work, because each step already saves.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
