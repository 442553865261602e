/*
 * Turns the metronome's sound radio choice into settings.sound 1, 2 or 3 by matching the checked
 * id against the activity's three buttons, then saves.
 */
package app.handlers;

import android.widget.RadioGroup;

import com.mivatec.activity.MetronomeActivity;

public final class MetronomeRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final MetronomeActivity activity;


    public MetronomeRadioListener(MetronomeActivity a) {
        this.activity = a;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        MetronomeActivity a = activity;
        // A cleared group reports -1, which matches none of the buttons.
        if (checkedId == a.radioOne.getId()) {
            a.settings.sound = 1;
        }
        else {
            if (checkedId == a.radioTwo.getId()) {
                a.settings.sound = 2;
            }
            else {
                if (checkedId == a.radioThree.getId()) {
                    a.settings.sound = 3;
                }
            }
        }
        // Saved even when the checked id matches none of the three buttons, leaving the sound
        // unchanged.
        a.saveSettings();
    }
}
