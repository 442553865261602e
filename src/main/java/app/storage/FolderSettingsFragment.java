/*
 * Builds the CSV export folder screen in code, with a single preference whose summary shows the
 * stored folder. A tap launches the system folder picker through folderPicker. The picker's answer
 * goes to BillingParams, which calls onFolderSelected here so the summary follows the new choice.
 * onCreatePreferences must have run, and so set preferences and the screen, before
 * onFolderSelected can find anything to update.
 */
package app.storage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.mivatec.R;

import app.dispatch.BillingParams;

/**
 * The folder settings: the folder that CSV exports go to. Its folder picker answers through
 * BillingParams (the picker's ActivityResultCallback), which stores the chosen folder under
 * settings_main_filepaths_csvexport_key, keeps the access grant and hands the folder back here.
 */
public class FolderSettingsFragment extends PreferenceFragmentCompat {
    public SharedPreferences preferences;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; registering later, from a click, would throw.
     */
    public final ActivityResultLauncher<Intent> folderPicker = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new BillingParams(this, 0));

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.preferences = getPreferenceManager().getSharedPreferences();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        Preference folder = new Preference(requireContext());
        folder.setKey(getString(R.string.settings_main_filepaths_csvexport_key));
        folder.setTitle(R.string.csv_export_folder);
        // Shows the stored folder, or no summary while none has been chosen, since getString then
        // returns the null default.
        folder.setSummary(this.preferences.getString(folder.getKey(), null));
        folder.setOnPreferenceClickListener(preference -> {
            // ACTION_OPEN_DOCUMENT_TREE lets the user pick a whole folder rather than one file;
            // returning true marks the click as handled.
            this.folderPicker.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
            return true;
        });
        screen.addPreference(folder);
        setPreferenceScreen(screen);
    }

    /** Shows the folder that was chosen. */
    public void onFolderSelected(Uri folder) {
        // findPreference gives null when the screen has not been built, and then nothing is
        // updated; otherwise the summary shows the folder's URI as text.
        Preference preference = findPreference(getString(R.string.settings_main_filepaths_csvexport_key));
        if (preference != null) {
            preference.setSummary(folder.toString());
        }
    }
}
