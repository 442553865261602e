/*
 * Handles the editor action of a text field by kind. Kind 0 commits the metronome's
 * beats-per-minute entry when the done action arrives. Any other kind treats the target as a
 * SearchView and submits its current query.
 */
package app.handlers;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.mivatec.activity.MetronomeActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final KeyEvent.Callback target;
    public final int kind;


    public EditorActionListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0:
                MetronomeActivity activity = (MetronomeActivity)target;
                // Actions other than done are not consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // A parsed value is clamped to 50..255, the same range the plus and minus
                        // buttons keep: 30 becomes 50 and 300 becomes 255.
                        int beats = Integer.parseInt(activity.beatsEditText.getText().toString());
                        if (beats < 50) beats = 50;
                        if (beats > 255) beats = 255;
                        activity.settings.bpm = beats;
                        
                        // The range hint is hidden and editor focus reset only after a successful
                        // parse; the catch path skips both.
                        activity.rangeHint.setVisibility(View.GONE);
                        activity.resetEditorFocus();
                        activity.saveSettings();
                    } catch (Exception e) {
                        // Unparsable input leaves the beats per minute as they were but still saves.
                        activity.saveSettings();
                    }
                    
                    // Returning true consumes the done action, so the text view does not apply its
                    // own handling to it.
                    return true;
                }
                return false;

            default:
                // Submits the typed query, as the search view's own editor listener does.
                ((SearchView) target).setQuery(((SearchView) target).getQuery(), true);
                return true;
        }
    }
}
