/*
 * Exercises the Body screen opened from the drawer: a tabbed pager with a chart page and a list
 * page, a floating button that starts the measure editor, and a menu action that deletes all
 * measures. Each test first stores preferences or a measure, then enters values through the
 * editor's row dialogs. It checks the editor, the list, the chart panels and their headers, or the
 * stored row. Most data load asynchronously, so the tests poll with AppHost.waitFor; enterMeasure
 * and openNewMeasure hold the shared path from the button to an open editor or a saved measure.
 */
package app.zalretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.billing.model.MatDbProviderUtils;
import app.dialogs.BodySizeDialogFragment;
import app.workout.BodyMeasurement;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.ZalretecEditorActivity;
import com.mivatec.fragments.zalretec.ZalretecEditorFragment;

import java.time.LocalDate;
import java.time.Period;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZalretecTabsFragmentTest {

    @Test
    public void aMeasureEnteredIsListedChartedAndReset() throws Exception {
        // Birthday and size are stored before the screen opens, so the chart panel's statistics
        // can read them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("global_settings_user_birthday_key", "1980-05-01")
                .putFloat("global_settings_user_size_float_key", 180f).commit();
        ZalretecTabsFragment tabs = (ZalretecTabsFragment) AppHost.openDrawerScreen(R.id.nav_view_bodymessages);
        // The pager's adapter is set after the screen loads; until then pagerAdapter cannot return
        // page fragments.
        AppHost.waitFor(() -> tabs.viewPager.getAdapter() != null);
        assertEquals(2, tabs.tabLayout.getTabCount());
        ZalreTecChartFragment chart = (ZalreTecChartFragment) tabs.pagerAdapter.findPageFragment(0);
        // Each chart panel's data load separately, so the first panel is read only after its data
        // exist.
        AppHost.waitFor(() -> chart.adapter.items.get(0).data != null);
        ChartPanel weightPanel = chart.adapter.items.get(0);
        // The age shown is the whole years between the stored birthday and today, computed here
        // the same way with Period.
        assertEquals(chart.getString(R.string.user_profile_age_min) + ": " + Period.between(LocalDate.of(1980, 5, 1),
                LocalDate.now()).getYears(), weightPanel.thirdStatView.getText().toString());
        assertEquals(chart.getString(R.string.user_profile_gender) + ": " + chart.getString(R.string.Male),
                weightPanel.secondStatView.getText().toString());

        tabs.fab.performClick();
        // The button only starts the editor activity; Robolectric records the intent without
        // launching it, so the test builds the activity from it.
        Intent next = shadowOf(tabs.getActivity()).getNextStartedActivity();
        assertEquals(ZalretecEditorActivity.class.getName(), next.getComponent().getClassName());
        ZalretecEditorActivity editor = Robolectric.buildActivity(ZalretecEditorActivity.class, next).setup().get();
        ZalretecEditorFragment form = (ZalretecEditorFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.zalretec_editor_fragment);
        // The editor's measure object is created after setup, and the rows are clicked only once
        // it exists.
        AppHost.waitFor(() -> form.zalretec != null);
        form.valueRowA.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BodySizeDialogFragment weight = (BodySizeDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DIALOG");
        // The whole part and the tenth sit on separate pickers, so 72 and 5 give 72.5.
        weight.valuePicker.setValue(72);
        weight.decimalPicker.setValue(5);
        ((AlertDialog) weight.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("72.5", form.valueTextA.getText().toString());
        form.saveButton.performClick();
        // Saving finishes the activity once the measure is stored, and the test waits for that.
        AppHost.waitFor(editor::isFinishing);

        // Showing the second tab creates the list page, so findPageFragment can return it.
        tabs.viewPager.setCurrentItem(1);
        ZalretecListFragment list = (ZalretecListFragment) tabs.pagerAdapter.findPageFragment(1);
        AppHost.waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 1);
        // Series 1 of the first panel holds the weight; its last value is compared within 0.01
        // because it is a double.
        AppHost.waitFor(() -> chart.adapter.items.get(0).data != null
                && Math.abs(chart.adapter.items.get(0).data.getLastValue(1)[1] - 72.5) < 0.01);

        // The confirmation is the newest dialog shown; confirming it empties the list.
        shadowOf(tabs.getActivity()).clickMenuItem(R.id.menu_delete_body_measures);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> list.adapter.getItemCount() == 0);
    }

    @Test
    public void anEmptyMeasureAsksForAValue() throws Exception {
        ZalretecEditorFragment form = openNewMeasure((ZalretecTabsFragment) AppHost.openDrawerScreen(R.id.nav_view_bodymessages));
        // Submitting with no value shows a snackbar instead of saving, and its text is read
        // through the snackbar's text view.
        form.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = form.requireActivity().findViewById(R.id.snackbar_text);
        assertEquals(form.getString(R.string.empty_zalretec), message.getText().toString());
    }

    @Test
    public void theEditorShowsTheUnitsOfTheSettings() throws Exception {
        imperialUnits();
        ZalretecEditorFragment form = openNewMeasure((ZalretecTabsFragment) AppHost.openDrawerScreen(R.id.nav_view_bodymessages));
        // After imperialUnits, the weight unit reads lbs and the length unit in.
        assertEquals("lbs", form.weightUnitText.getText().toString());
        assertEquals("in", form.lengthUnitTextA.getText().toString());
    }

    @Test
    public void theChartHeaderShowsTheWeightInItsUnit() throws Exception {
        imperialUnits();
        ZalreTecChartFragment chart = enterMeasure(form -> form.valueRowA, weight -> {
            weight.valuePicker.setValue(176);
            weight.decimalPicker.setValue(0);
        });
        AppHost.waitFor(() -> chart.adapter.items.get(0).data != null
                && Math.abs(chart.adapter.items.get(0).data.getLastValue(1)[1] - 176.0) < 0.05);
        String header = header(chart);
        // The header must start with the weight label and 176.0 lb; the part in parentheses is not
        // checked.
        assertTrue(header, header.startsWith(chart.getString(R.string.body_measures_weight) + ": 176.0 lb ("));
    }

    @Test
    public void theChartHeaderShowsALengthInItsUnit() throws Exception {
        imperialUnits();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("zalreTecChartFragment_selectedChartIndicesKey", "false;false;false;false;false;true").commit();
        // valueRowB opens the arm measure's dialog, where only the whole part is set.
        ZalreTecChartFragment chart = enterMeasure(form -> form.valueRowB, arm -> arm.valuePicker.setValue(20));
        AppHost.waitFor(() -> chart.adapter.items.get(0).data.getLastValue(5)[1] > 0);
        String header = header(chart);
        assertTrue(header, header.startsWith(chart.getString(R.string.measure_specific_activities_about_arm_r) + ": 20 in ("));
    }

    @Test
    public void theLastWeightConfirmedUnchangedIsKeptRoundedToATenth() throws Exception {
        BodyMeasurement last = new BodyMeasurement();
        last.localId = -1;
        last.date = 1714737600000L;
        last.weight = 72.96;
        // A last weight of 72.96 is stored before the editor opens, so the dialog's starting
        // values come from it.
        new MatDbProviderUtils(RuntimeEnvironment.getApplication()).saveZalretec(last, 1);
        enterMeasure(form -> form.valueRowA, weight -> {
            // The picker opens at the last weight rounded to a tenth, 73.0, split into 73 and 0;
            // the consumer changes nothing, so these values are confirmed as they are.
            assertEquals(73, weight.valuePicker.getValue());
            assertEquals(0, weight.decimalPicker.getValue());
        });
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MatDbProvider.rawQueryUri, null,
                "SELECT weight FROM zalretec ORDER BY _id DESC LIMIT 1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(73.0, c.getDouble(0), 0.001);
        }
    }

    /**
     * From the Body screen's chart, the add button's editor: the row opens its dialog, set picks the value, and the
     * measure is saved. Returns the chart.
     */
    private static ZalreTecChartFragment enterMeasure(Function<ZalretecEditorFragment, View> row,
            Consumer<BodySizeDialogFragment> set) throws InterruptedException {
        ZalretecTabsFragment tabs = (ZalretecTabsFragment) AppHost.openDrawerScreen(R.id.nav_view_bodymessages);
        AppHost.waitFor(() -> tabs.viewPager.getAdapter() != null);
        ZalreTecChartFragment chart = (ZalreTecChartFragment) tabs.pagerAdapter.findPageFragment(0);
        // The chart's data are waited for before the new measure is added, so callers can then
        // wait for the new value to appear in the data.
        AppHost.waitFor(() -> chart.adapter.items.get(0).data != null);
        ZalretecEditorFragment form = openNewMeasure(tabs);
        // row picks which editor row is clicked, so the same path serves the weight and the arm.
        row.apply(form).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BodySizeDialogFragment dialog = (BodySizeDialogFragment) form.getParentFragmentManager().findFragmentByTag("DIALOG");
        set.accept(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.saveButton.performClick();
        // When the editor has finished, the measure is stored; the chart may still be reloading,
        // so callers wait on its data.
        AppHost.waitFor(form.requireActivity()::isFinishing);
        return chart;
    }

    /** The header of the chart's first panel. */
    private static String header(ZalreTecChartFragment chart) {
        // Reads the title view of the view holder bound at adapter position 0, the first panel.
        return ((DetailViewHolder) chart.recyclerView.findViewHolderForAdapterPosition(0)).titleView.getText().toString();
    }

    /** Pounds and inches, as the first-run setup stores them for the US. */
    private static void imperialUnits() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("settings_app_unit_length_key", "1").putString("settings_app_unit_weight_key", "1").commit();
    }

    /** The Body screen's add button: the editor of a new measure, once it is made. */
    private static ZalretecEditorFragment openNewMeasure(ZalretecTabsFragment tabs) throws InterruptedException {
        AppHost.waitFor(() -> tabs.viewPager.getAdapter() != null);
        tabs.fab.performClick();
        // The editor is built from the intent the button started, because Robolectric records it
        // without launching it.
        ZalretecEditorActivity editor = Robolectric.buildActivity(ZalretecEditorActivity.class,
                shadowOf(tabs.getActivity()).getNextStartedActivity()).setup().get();
        ZalretecEditorFragment form = (ZalretecEditorFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.zalretec_editor_fragment);
        AppHost.waitFor(() -> form.zalretec != null);
        return form;
    }
}
