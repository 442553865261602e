/*
 * Drives the settings screen and the editors it opens under Robolectric: profile rows, unit
 * choices, voice output sliders, heart-rate zones and speed zones. Each value is checked on screen
 * and again after the editor is reopened or the value is read back from preferences. Every test
 * opens the settings from the drawer through AppHost, clicks a row and runs the main looper until
 * the dialog fragment is attached. It then sets the dialog's pickers and presses a button through
 * click. byTitle finds rows by title across nested groups, pick chooses a list entry, and the two
 * open helpers rebuild an editor activity from the intent the settings started, which is how saved
 * values are checked.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import app.billing.model.MatDbProviderUtils;
import app.billing2.UserProfile;
import app.dialogs2.HeartRateZoneDialogFragment;
import app.dialogs2.SpeedPaceDialog;
import app.prefs.dialog.DatePreferenceDialog;
import app.prefs.dialog.NumericPreferenceDialog;
import app.prefs.dialog.SliderPreferenceDialog;
import app.workout.BodyMeasurement;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.HeartRateZoneEditorActivity;
import com.mivatec.activity.SetupActivity;
import com.mivatec.activity.ZalretecEditorActivity;
import com.mivatec.fragments.heartrate.HeartRateZoneEditorFragment;
import com.mivatec.fragments.preferences.InitialXPreferenceFragment;
import com.mivatec.fragments.preferences.VoiceOutputXPreferenceFragment;
import com.mivatec.fragments.sporteditor.Sporteditor2Fragment;
import com.mivatec.fragments.zalretec.ZalretecEditorFragment;

import java.util.ArrayDeque;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void dateOfBirthAndUnitsAreUsedElsewhere() throws Exception {
        // the user weighs 80 kg (a body measure) and, as the setup stores it for the US, in pounds
        BodyMeasurement weighed = new BodyMeasurement();
        // The measure is saved through MatDbProviderUtils before the settings open, so the profile
        // has a weight to read when its weight row is built.
        weighed.date = System.currentTimeMillis();
        weighed.weight = 80;
        new MatDbProviderUtils(RuntimeEnvironment.getApplication()).saveZalretec(weighed, 2);
        // commit writes the unit synchronously, so the screen built next already sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("settings_app_unit_weight_key", "1").commit();
        SettingsFragment settings = (SettingsFragment) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        Preference birth = settings.findPreference(settings.getString(R.string.pref_start_time_date));
        birth.performClick();
        // performClick only queues the dialog fragment's transaction; idling the main looper
        // attaches it so findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePreferenceDialog picker = (DatePreferenceDialog) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        // Month 2 is March for both DatePicker and GregorianCalendar, which count months from
        // zero, so the age computed below matches the stored date.
        picker.datePicker.updateDate(1984, 2, 10);
        click(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);

        int age = UserProfile.calculateAge(new GregorianCalendar(1984, 2, 10).getTime(),
                System.currentTimeMillis());
        Preference maxHr = settings.findPreference(settings.getString(R.string.pref_max_hr));
        // The maximum heart-rate row is expected to show 226 minus the age; for an age of 40 that
        // is 186 followed by the bpm label.
        assertEquals((226 - age) + " " + settings.getString(R.string.label_bpm), maxHr.getSummary().toString());

        settings.findPreference(settings.getString(R.string.pref_maximum_hr)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NumericPreferenceDialog height = (NumericPreferenceDialog) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        // The height picker takes centimetres here; the summary checked below turns 180 into feet
        // and inches.
        height.mainPicker.setValue(180);
        click(height.getDialog(), DialogInterface.BUTTON_POSITIVE);

        byTitle(settings, R.string.settings_profile_units).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InitialXPreferenceFragment profile = (InitialXPreferenceFragment) settings.getParentFragmentManager()
                .findFragmentById(R.id.content_frame);
        // Index 1 of the distance unit list switches the profile to imperial, after which both the
        // height and weight rows are reformatted.
        pick(profile, R.string.pref_key_distance_unit, 1);
        // the profile's rows show the height and the weight in the user's units
        assertEquals("5 '  11 \"", settings.findPreference(settings.getString(R.string.pref_maximum_hr)).getSummary().toString());
        // The profile's weight is loaded asynchronously, so the test waits until UserProfile holds
        // a positive weight before reading the row.
        AppHost.waitFor(() -> UserProfile.getInstance(settings.requireContext()).weight > 0);
        // 80 kg times 2.20462 is 176.37, shown to one decimal as 176.4 lb.
        assertEquals("176.4 lb", settings.findPreference(settings.getString(R.string.pref_body_measurements)).getSummary().toString());

        ZalretecEditorActivity editor = Robolectric.buildActivity(ZalretecEditorActivity.class).setup().get();
        ZalretecEditorFragment form = (ZalretecEditorFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.zalretec_editor_fragment);
        // A freshly built body-measure editor shows the same 180 cm height as whole inches, 71.
        assertEquals(settings.getString(R.string.unit_height_short) + ": 71 in", form.unitLabelA.getText().toString());
    }

    @Test
    public void unitsPickedInTheSetupAreKeptInTheProfile() throws Exception {
        // on an en-US device the setup's profile page offers miles; the user picks km
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetupActivity.class).putExtra("INPUTPARAMETER", new int[]{3})).setup().get();
        // The setup's pages are added asynchronously; idling lets the preference fragment exist in
        // its container before pick looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is the first entry of the length list; the assertion below expects the profile's
        // distance unit to hold "0", so both screens share the stored value.
        pick((PreferenceFragmentCompat) setup.getSupportFragmentManager().findFragmentById(R.id.setup_fragment_container),
                R.string.prefs_unitslength, 0);

        SettingsFragment settings = (SettingsFragment) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        byTitle(settings, R.string.settings_profile_units).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InitialXPreferenceFragment profile = (InitialXPreferenceFragment) settings.getParentFragmentManager()
                .findFragmentById(R.id.content_frame);
        assertEquals("0", ((ListPreference) profile.findPreference(settings.getString(R.string.pref_key_distance_unit))).getValue());
    }

    @Test
    public void voiceOutputSettingsShowAndKeepTheSliders() throws Exception {
        SettingsFragment settings = (SettingsFragment) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        byTitle(settings, R.string.key_voice_output_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceOutputXPreferenceFragment voice = (VoiceOutputXPreferenceFragment) settings.getParentFragmentManager()
                .findFragmentById(R.id.content_frame);
        // With nothing stored, the summaries start at 25% volume and 50% pitch.
        assertEquals("25%", voice.volumeSlider.getSummary().toString());
        assertEquals("50%", voice.pitchSlider.getSummary().toString());

        voice.volumeSlider.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This screen's dialogs are looked up under a different tag from the profile rows, so each
        // lookup must match the fragment that opened the dialog.
        SliderPreferenceDialog slider = (SliderPreferenceDialog) voice.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        ((SeekBar) slider.getDialog().findViewById(R.id.seek_training)).setProgress(2);
        click(slider.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Progress 2 shows as 75%, but the preference stores the raw progress 2, as the next
        // assertion checks.
        assertEquals("75%", voice.volumeSlider.getSummary().toString());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(voice.requireContext())
                .getInt(voice.getString(R.string.key_voice_output_volume), 0));

        // the heart-rate limits: the upper one goes from the lower one (100 bpm) up
        voice.upperLimitPreference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NumericPreferenceDialog limit = (NumericPreferenceDialog) voice.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // The upper limit's picker starts at the lower limit, 100 bpm, so the upper limit cannot
        // be set below it; it ends at 255.
        assertEquals(100, limit.mainPicker.getMinValue());
        assertEquals(255, limit.mainPicker.getMaxValue());
    }

    @Test
    public void heartRateZoneEditedIsSavedAndShownAgain() throws Exception {
        SettingsFragment settings = (SettingsFragment) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        byTitle(settings, R.string.settings_hr_zones).performClick();
        // The zone editor is a separate activity: the test takes the intent the settings started,
        // builds the activity itself and keeps the intent to reopen it later.
        Intent start = shadowOf(settings.getActivity()).getNextStartedActivity();
        HeartRateZoneEditorFragment editor = openHeartRateZones(start);
        // Three above the current hard zone, so the new value differs from the old one and the
        // listener call below can pass hard - 3 as the old value.
        int hard = editor.zones.hardZone + 3;
        editor.requireView().findViewById(R.id.Zone1Change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HeartRateZoneDialogFragment dialog = (HeartRateZoneDialogFragment) editor.getParentFragmentManager()
                .findFragmentByTag("DIALOG");
        dialog.picker.setValue(hard);
        // NumberPicker.setValue does not notify its OnValueChangeListener, so the test calls the
        // listener itself to make the dialog take the new value.
        shadowOf(dialog.picker).getOnValueChangeListener().onValueChange(dialog.picker, hard - 3, hard);
        click(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        String shown = hard + " " + settings.getString(R.string.bpm);
        // The value chosen in the dialog opened from Zone1Change is expected in zoneText3,
        // followed by the bpm label.
        assertEquals(shown, editor.zoneText3.getText().toString());
        editor.requireView().findViewById(R.id.OkButton).performClick();
        // OK finishes the activity; the zones are then checked in a new activity built from the
        // same intent, which shows whether they were saved.
        assertTrue(editor.requireActivity().isFinishing());

        assertEquals(shown, openHeartRateZones(start).zoneText3.getText().toString());
    }

    @Test
    public void sportSpeedZoneEditedIsKept() throws Exception {
        SettingsFragment settings = (SettingsFragment) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        byTitle(settings, R.string.settings_speed_zones).performClick();
        Intent start = shadowOf(settings.getActivity()).getNextStartedActivity();
        Sporteditor2Fragment editor = openSpeedZones(start);
        // running, shown as pace: its steady/fast threshold (5:00 min/km) becomes 4:00 min/km
        editor.requireView().findViewById(R.id.gloss2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SpeedPaceDialog dialog = (SpeedPaceDialog) editor.getParentFragmentManager().findFragmentByTag("DIALOG");
        dialog.wholePicker.setValue(4);
        dialog.fractionPicker.setValue(0);
        // The pace is set as whole minutes plus a fraction picker; because setValue fires no
        // listener, the change from 5 to 4 minutes is reported by hand.
        shadowOf(dialog.wholePicker).getOnValueChangeListener().onValueChange(dialog.wholePicker, 5, 4);
        click(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // The threshold shows as zero-padded minutes and seconds per kilometre.
        assertEquals("04:00 min/km", editor.speedText2.getText().toString());
        editor.requireView().findViewById(R.id.close).performClick();
        assertTrue(editor.requireActivity().isFinishing());

        // Reopened from the same intent, the editor still shows 04:00, so closing it kept the
        // change.
        assertEquals("04:00 min/km", openSpeedZones(start).speedText2.getText().toString());
    }

    private static HeartRateZoneEditorFragment openHeartRateZones(Intent start) {
        // setup takes the activity through create, start and resume, so its fragment is attached
        // when it is looked up.
        HeartRateZoneEditorActivity activity = Robolectric.buildActivity(HeartRateZoneEditorActivity.class, start).setup().get();
        return (HeartRateZoneEditorFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.heartratezone_editor_fragment);
    }

    private static Sporteditor2Fragment openSpeedZones(Intent start) {
        SportEditorActivity activity = Robolectric.buildActivity(SportEditorActivity.class, start).setup().get();
        // The speed editor's fragment sits in android.R.id.content rather than in a layout
        // container.
        return (Sporteditor2Fragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static Preference byTitle(PreferenceFragmentCompat screen, int title) {
        PreferenceGroup group = screen.getPreferenceScreen();
        // Breadth-first: each group's rows are checked in order and nested groups are queued, so
        // rows inside categories and sub-screens are found; the first match wins.
        ArrayDeque<PreferenceGroup> open = new ArrayDeque<>();
        open.add(group);
        while (!open.isEmpty()) {
            PreferenceGroup next = open.poll();
            for (int i = 0; i < next.getPreferenceCount(); i++) {
                Preference p = next.getPreference(i);
                // The title is compared as text, so a row whose title is a styled CharSequence
                // still matches the resource string.
                if (screen.getString(title).contentEquals(p.getTitle())) {
                    return p;
                }
                if (p instanceof PreferenceGroup) {
                    open.add((PreferenceGroup) p);
                }
            }
        }
        // If no row has that title, the test fails and the message names the title.
        throw new AssertionError("no row " + screen.getString(title));
    }

    /** Picks the entry at index in the list row of this key. */
    static void pick(PreferenceFragmentCompat screen, int key, int index) {
        screen.findPreference(screen.getString(key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list dialog belongs to the androidx preference fragment and is found under its fixed
        // tag.
        AlertDialog units = (AlertDialog) ((DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ListView choices = units.getListView();
        // performItemClick needs a row view, so it is taken from the dialog's own adapter for the
        // entry at that index; the same index is passed as the id.
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        // The second idle lets the dialog dismiss and the preference store the choice before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Button clicks post dismissal and listener work to the main looper; idling here means the
        // dialog's result is applied when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
